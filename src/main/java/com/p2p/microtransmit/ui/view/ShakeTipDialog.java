package com.p2p.microtransmit.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.p2p.microtransmit.R;

/**
 * Dialog shown while a shake looks for a match: a spinning circle and one line of text. It comes
 * and goes with the shake dialog animations.
 */
public class ShakeTipDialog extends Dialog {
	private TextView textView;
	private String message;

	public ShakeTipDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shake_tip_dialog);
		getWindow().setWindowAnimations(R.style.dialogShakeAnim);
		textView = (TextView) findViewById(R.id.text);
		if (message != null) {
			textView.setText(message);
		}
	}

	/**
	 * May be called before the first show; the text is applied when the dialog is created.
	 */
	public void setMessage(String message) {
		this.message = message;
		if (textView != null) {
			textView.setText(message);
		}
	}
}
