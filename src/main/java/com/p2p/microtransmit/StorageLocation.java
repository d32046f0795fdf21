/*
 * Shows total and free space for the SD card and internal storage and lets the user pick one with
 * two radio buttons. The stored "key_storage_location" value, defaulting to the SD card, decides
 * which button starts checked. Checking a button unchecks the other, logs event 405 or 406, and
 * saves the matching location constant.
 */
package com.p2p.microtransmit;

import android.os.Bundle;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Util;

public class StorageLocation extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener 
	{

	private RadioButton sdcardRadio;
	private RadioButton systemRadio;
	private TextView sdcardTv;
	private TextView systemTv;
	private TextView sdcardSizeTv;
	private TextView systemSizeTv;
	private PageEventUtils pageEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.storage_location_layout);
		pageEvent=PageEventUtils.getInstance(this);
		initTitle(R.string.storage_location_title, 0, -1);
		sdcardTv = (TextView) findViewById(R.id.storage_location_sdcard_size);
		sdcardSizeTv = (TextView) findViewById(R.id.storage_location_sdcard_detail);
		systemTv = (TextView) findViewById(R.id.storage_location_system_size);
		systemSizeTv = (TextView) findViewById(R.id.storage_location_system_detail);
		sdcardTv.setText(String.format(
				getString(R.string.storage_location_sdcard_size),
				Util.getSDTotalSize(this)));
		// The detail line is the free size, two tabs, then the storage root path.
		sdcardSizeTv.setText(new StringBuilder(String.valueOf(Util
				.getSDAvailableSize(this))).append("\t\t")
				.append(KeyConstant.STORAGE_LOCATION_SDCARD).toString());
		// The internal total reuses the SD-card size format string.
		systemTv.setText(String.format(
				getString(R.string.storage_location_sdcard_size),
				Util.getRomTotalSize(this)));
		systemSizeTv.setText(new StringBuilder(String.valueOf(Util
				.getRomAvailableSize(this))).append("\t\t")
				.append(KeyConstant.STORAGE_LOCATION_SYSTEM).toString());
		sdcardRadio = (RadioButton) findViewById(R.id.storage_location_sdcard_id);
		systemRadio = (RadioButton) findViewById(R.id.storage_location_system_id);
		sdcardRadio.setOnCheckedChangeListener(this);
		systemRadio.setOnCheckedChangeListener(this);
		// The listeners are attached above, so these initial setChecked calls can already run the
		// handler, which logs the event and rewrites the same stored value.
		String storageLocation = spf.getString("key_storage_location",
				KeyConstant.STORAGE_LOCATION_SDCARD);
		// Any stored value other than the SD-card constant checks the system button.
		sdcardRadio.setChecked(storageLocation
				.equals(KeyConstant.STORAGE_LOCATION_SDCARD));
		systemRadio.setChecked(!storageLocation
				.equals(KeyConstant.STORAGE_LOCATION_SDCARD));

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the checked side is acted on. Tapping the system button calls this with (system,
		// true); that unchecks the SD-card button, which calls back with (sdcard, false) and
		// returns here, so there is no loop.
		if (!isChecked) {
			return;
		}
		if (buttonView.getId() == R.id.storage_location_sdcard_id) {
			pageEvent.onEvent("405");
			sdcardRadio.setChecked(isChecked);
			systemRadio.setChecked(!isChecked);
			spf.edit().putString("key_storage_location",
					KeyConstant.STORAGE_LOCATION_SDCARD).commit();
		} else if (buttonView.getId() == R.id.storage_location_system_id) {
			pageEvent.onEvent("406");
			sdcardRadio.setChecked(!isChecked);
			systemRadio.setChecked(isChecked);
			spf.edit().putString("key_storage_location",
					KeyConstant.STORAGE_LOCATION_SYSTEM).commit();
		}
	}

}
