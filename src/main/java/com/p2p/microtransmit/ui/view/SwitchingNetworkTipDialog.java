/*
 * A translucent, title-less dialog that shows one line of text from a layout. The text must be
 * given with setMessage before the first show, because it is applied only in onCreate.
 */
package com.p2p.microtransmit.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.p2p.microtransmit.R;

public class SwitchingNetworkTipDialog extends Dialog {
	private TextView textView;
	private String text;
	public SwitchingNetworkTipDialog(Context context) {
		super(context,android.R.style.Theme_Translucent_NoTitleBar);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_tip_dialog);
		textView=(TextView)findViewById(R.id.network_tip);
		// Alpha 0 makes the label's background fully transparent.
		textView.setBackgroundColor(Color.argb(0, 0, 255,0));
		if(text!=null){
			textView.setText(text);
		}
	}
	/**
	 * Returns this so the call can be chained.
	 */
	public SwitchingNetworkTipDialog setMessage(String text){
		this.text=text;
		return this;
	}
}
