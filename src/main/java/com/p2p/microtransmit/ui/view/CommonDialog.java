/*
 * The Builder gathers a message or content view and up to two button texts with their listeners,
 * then create() inflates common_dialog_layout and applies them in one pass. Only create() reads
 * the builder's fields, so changes made after it do not reach a dialog already built, and each
 * create() call builds a new dialog.
 */
package com.p2p.microtransmit.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.p2p.microtransmit.R;

/**
 * The app's message dialog, built with common_dialog_layout: a message (or a view given through
 * setContentView in its place) above two buttons. A button with no text set is hidden. A button
 * click calls its listener with this dialog; the listener dismisses it.
 */
public class CommonDialog extends Dialog {

	public CommonDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private final Context context;
		private String message;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Resolves the string resource at once through the builder's context, so it replaces any
		 * message set before.
		 */
		public Builder setMessage(int message) {
			this.message = context.getString(message);
			return this;
		}

		/**
		 * The view replaces the message area.
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * The listener must be non-null whenever a text is given, since the click handler calls it
		 * without a check.
		 */
		public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = context.getString(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = context.getString(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public CommonDialog create() {
			final CommonDialog dialog = new CommonDialog(context, R.style.Dialog);
			View layout = LayoutInflater.from(context).inflate(R.layout.common_dialog_layout, null);
			dialog.setContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			TextView positiveButton = (TextView) layout.findViewById(R.id.positiveButton);
			// A null text is how a button is left out: it is set GONE and gets no click handler,
			// so its listener is never called.
			if (positiveButtonText != null) {
				positiveButton.setText(positiveButtonText);
				positiveButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Gets this dialog and BUTTON_POSITIVE; nothing here closes the dialog, so
						// it stays open unless the listener dismisses it.
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					}
				});
			} else {
				positiveButton.setVisibility(View.GONE);
			}

			TextView negativeButton = (TextView) layout.findViewById(R.id.negativeButton);
			if (negativeButtonText != null) {
				negativeButton.setText(negativeButtonText);
				negativeButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					}
				});
			} else {
				negativeButton.setVisibility(View.GONE);
			}

			// The message wins: when both a message and a content view are set, the view is never
			// added.
			if (message != null) {
				((TextView) layout.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
				// Clears whatever the layout holds in the content container so the caller's view
				// stands alone there.
				content.removeAllViews();
				content.addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			return dialog;
		}
	}
}
