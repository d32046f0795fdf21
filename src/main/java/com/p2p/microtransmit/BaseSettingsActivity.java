/*
 * Settings screen with switches for ringtone and vibration and a row showing the chosen storage
 * location. Each switch shows its stored state on open and writes every change back to the shared
 * preferences. Each change also records a page event. Tapping the storage row opens
 * StorageLocation, and onResume re-reads the stored location so the free and total sizes shown
 * match the current choice. onStop calls storeToDatabase on the page event helper before the base
 * class reports time on screen.
 */
package com.p2p.microtransmit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.view.SwitchButton;

/**
 * The Class BaseSettingsActivity is to set some settings of app.
 * 
 */
public class BaseSettingsActivity extends BaseActivity implements
		View.OnClickListener {
	private SwitchButton ringtone, vibrator;
	private TextView ringtoneStatus, vibratorStatus, storageLocationTv;
	private RelativeLayout storageLayout;
	private PageEventUtils pageEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, which the platform enforces with
		// an exception.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_activity_settings);
		pageEvent = PageEventUtils.getInstance(this);
		initTitle(R.string.base_settings, BACK_ICON, NO_ICON);
		ringtone = (SwitchButton) findViewById(R.id.settings_ringtone_btn);
		vibrator = (SwitchButton) findViewById(R.id.settings_vibrator_btn);
		ringtoneStatus = (TextView) findViewById(R.id.settings_ringtone_status);
		vibratorStatus = (TextView) findViewById(R.id.settings_vibrator_status);
		ringtone.setOnClickListener(this);
		vibrator.setOnClickListener(this);
		boolean ringtoneChecked = spf.getBoolean("key_ringtone",
				true);
		// The state is set before the listener is attached, so loading it does not write the
		// preference back or record an event.
		ringtone.setChecked(ringtoneChecked);
		ringtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				ringtoneStatus.setText(isChecked ? R.string.open
						: R.string.close);
				// commit writes synchronously, so the value is stored before the event is
				// recorded.
				spf.edit().putBoolean("key_ringtone", isChecked)
						.commit();
				pageEvent.onEvent(isChecked ? "401"
						: "402");
			}
		});
		boolean vibratorChecked = spf.getBoolean("key_vibrator",
				false);
		vibrator.setChecked(vibratorChecked);
		vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				vibratorStatus.setText(isChecked ? R.string.open
						: R.string.close);
				spf.edit().putBoolean("key_vibrator", isChecked)
						.commit();
				pageEvent.onEvent(isChecked ? "403"
						: "404");
			}
		});
		// The labels are set here for the loaded state because the change listeners did not run
		// for it.
		ringtoneStatus.setText(ringtoneChecked ? R.string.open : R.string.close);
		vibratorStatus.setText(vibratorChecked ? R.string.open : R.string.close);
		storageLayout = (RelativeLayout) findViewById(R.id.settings_storage_layout);
		storageLayout.setOnClickListener(this);
		storageLocationTv = (TextView) findViewById(R.id.settings_storage_location_tv);
	}

	@Override
	public void onClick(View v) {
		// Only the storage row starts an activity; switch clicks fall to the default case because
		// their state is handled by the check listeners.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settings_storage_layout:
			intent = new Intent(this, StorageLocation.class);
			break;

		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		pageEvent.onEvent("400");
		// Read in onResume rather than onCreate so that returning from StorageLocation shows the
		// new choice. A missing key counts as the SD card.
		String stroargeLocation = spf.getString("key_storage_location",KeyConstant.STORAGE_LOCATION_SDCARD);
		if (stroargeLocation.equals(KeyConstant.STORAGE_LOCATION_SDCARD)) {
			storageLocationTv.setText(String.format(getString(R.string.sdcard_superscript),
					Util.getSDAvailableSize(BaseSettingsActivity.this),Util.getSDTotalSize(this)));
		} else {
			storageLocationTv.setText(String.format(getString(R.string.internalmemory_superscript),
					Util.getRomAvailableSize(BaseSettingsActivity.this),Util.getRomTotalSize(this)));
		}
	}

	@Override
	protected void onStop() {
		// Runs before super.onStop, so it comes ahead of the base class's duration report.
		pageEvent.storeToDatabase();
		super.onStop();
	}

}
