/*
 * A full-screen translucent dialog that shows a tip in the dialog_setnetwork_tip layout. Text
 * given to setMessage before the dialog is shown is copied into the view by onCreate. A null text
 * leaves the layout's own text in place.
 */
package com.p2p.microtransmit.dialogwindows;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.p2p.microtransmit.R;

public class SwitchingNetworkTipDialog extends Dialog {
    
    private TextView textView;
    private String text;
    
    public SwitchingNetworkTipDialog(Context context){
	super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.dialog_setnetwork_tip);
	textView = (TextView)findViewById(R.id.tvsetnetwork);
	textView.setBackgroundColor(Color.argb(0, 0, 255, 0));//设置背景透明
	
	if(text != null){
	    textView.setText(text);
	}
    }

    /**
     * Returns this so the call can be chained when the dialog is built.
     */
    public SwitchingNetworkTipDialog setMessage(String text) {
        this.text = text;
        return this;
    }
    
}
