/*
 * Presents two tiles: face-to-face sharing and QR code sharing. Each click logs an analytics event
 * ("202" or "203") and opens RecommendMicroTransmitActivity with type_id 0 or 1, which selects
 * that screen's mode.
 */
package com.p2p.microtransmit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;

public class ShareMicroTransmitActivity extends BaseActivity implements
		View.OnClickListener {

	private PageEventUtils pageEvent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_main_layout);
		initTitle(R.string.title_share, 0, -1);
		pageEvent = PageEventUtils.getInstance(this);
		RelativeLayout faceTofaceLayout = (RelativeLayout) findViewById(R.id.face_to_face_layout);
		faceTofaceLayout.setOnClickListener(this);
		RelativeLayout qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_layout);
		qrcodeLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays null for any other view id, so the check below starts nothing.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.face_to_face_layout:
			pageEvent.onEvent("202");
			intent = new Intent(this, RecommendMicroTransmitActivity.class);
			intent.putExtra("type_id", 0);
			break;
		case R.id.qrcode_layout:
			pageEvent.onEvent("203");
			intent = new Intent(this, RecommendMicroTransmitActivity.class);
			intent.putExtra("type_id", 1);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

}
