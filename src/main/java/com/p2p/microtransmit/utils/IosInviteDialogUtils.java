/*
 * Shows the prompt for an invitation from a single peer, identified by udid, and answers it
 * through TransferData. Each answer goes out in two calls: transSelectItem for that udid with the
 * operate text, "1" on agree and "2" on refuse, then transStartSend for the same udid. A single
 * shared instance keeps one Dialog, rebuilt whenever the caller's context changes. A second invite
 * that arrives while the dialog is up is refused at once. Agreeing opens FileTransferActivity for
 * the peer, but only if the peer is still known.
 */
package com.p2p.microtransmit.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.ui.activity.FileTransferActivity;

public class IosInviteDialogUtils {
	private static Context currentContext;
	private static IosInviteDialogUtils mInstance = null;
	private static Context mContext;
	private Dialog mDialog = null;
	/**
	 * Fetched once when the instance is built, with the application context stored by the
	 * getInstance call that built it.
	 */
	private final TransferData mTransferData = TransferData
			.getInstance(mContext);

	private IosInviteDialogUtils() {

	}

	public static IosInviteDialogUtils getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			synchronized (IosInviteDialogUtils.class) {
				if (mInstance == null) {
					mInstance = new IosInviteDialogUtils();
					// Seeding with the application context makes the first getDialog call with an
					// activity context build a new dialog.
					currentContext = mContext;
				}

			}
		}
		return mInstance;
	}

	private Dialog getDialog(Context context) {
		// Any context that does not equal the last one gets a fresh Dialog, and the previous one
		// is no longer tracked here.
		if (mDialog == null || !context.equals(currentContext)) {
			mDialog = new Dialog(context, R.style.Dialog);
			currentContext = context;
		}
		return mDialog;
	}

	public void iosInviteDialogShow(final Activity currentActivity,
			final Context context, final long udid) {
		final Dialog dialog = getDialog(context);
		// Without braces, this condition covers only the setOnKeyListener call; everything after
		// it runs in both cases.
		if (!dialog.isShowing())
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// A non-repeated back press refuses the invite, and returning false leaves the
				// dialog's own back handling in place.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					dialog.cancel();
					int[] index_ret = new int[1];
					String operate = "2";
					// The operate text is passed as bytes, and the select call is followed by
					// transStartSend for the same udid.
					mTransferData.transSelectItem(0L, udid, 4, operate
									.getBytes(), "".getBytes(), 0, 0L, index_ret);
					mTransferData.transStartSend(0L, udid, 0L);

				}
				return false;
			}

		});
		// A dialog on screen means an earlier invite is still unanswered, so this one is refused
		// straight away.
		if (dialog.isShowing()) {
			int[] index_ret = new int[1];
			String operate = "2";
			mTransferData.transSelectItem(0L, udid, 4, operate.getBytes(),
					"".getBytes(), 0, 0L, index_ret);
			mTransferData.transStartSend(0L, udid, 0L);
		} else {
			UserInfoVo invitorInfo = TransferData.getInstance(context)
					.getUserInfoByUdid(udid);
			// Placeholder name, used when no user info is known for the udid.
			String invitorName = "XXXX";
			if (invitorInfo != null) {
				invitorName = invitorInfo.getUserName();
				Log.e("iosInviteDialogShow", "---iosInviteDialogShow-----invitorname = "
						+ invitorName);
			}
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.common_dialog_layout, null);
			dialog.addContentView(layout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
			// The view with id positiveButton gets the refuse label, and the view with id
			// negativeButton below gets the agree label.
			TextView negativeButton = (TextView) layout
					.findViewById(R.id.positiveButton);
			negativeButton.setText(context.getResources().getString(
					R.string.refuse_string));
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.cancel();
					int[] index_ret = new int[1];
					String operate = "2";
					mTransferData.transSelectItem(0L, udid, 4, operate
									.getBytes(), "".getBytes(), 0, 0L, index_ret);
					mTransferData.transStartSend(0L, udid, 0L);

				}
			});
			TextView positiveButton = (TextView) layout
					.findViewById(R.id.negativeButton);
			positiveButton.setText(context.getResources().getString(
					R.string.agree_string));
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The inviter is looked up again at click time. If the peer is no longer
					// known, the invite is refused and a toast is shown instead of opening a
					// transfer.
					boolean isExistInvitor = true;
					UserInfoVo invitorInfo = TransferData.getInstance(context)
							.getUserInfoByUdid(udid);
					if (invitorInfo == null) {
						isExistInvitor = false;
					}
					if (isExistInvitor) {
						int[] index_ret = new int[1];
						String operate = "1";
						mTransferData.transSelectItem(0L, udid, 4, operate
										.getBytes(), "".getBytes(), 0, 0L,
								index_ret);
						mTransferData.transStartSend(0L, udid, 0L);
						Intent intent = new Intent(context,
								FileTransferActivity.class);
						// Single mode with the peer's udid as the id; after the launch, the
						// calling activity, if one was given, is finished.
						intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE, FileTransferActivity.ACTION_TRANSFER_SINGLE);
						intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, udid);
						context.startActivity(intent);
						if (currentActivity != null) {
							currentActivity.finish();
						}

					} else {
						int[] index_ret = new int[1];
						String operate = "2";
						mTransferData.transSelectItem(0L, udid, 4, operate
										.getBytes(), "".getBytes(), 0, 0L,
								index_ret);
						mTransferData.transStartSend(0L, udid, 0L);
						Toast.makeText(context,
								R.string.ios_invitor_leave_tip,
								Toast.LENGTH_SHORT).show();
					}
					dialog.cancel();
				}
			});
			TextView message = (TextView) layout.findViewById(R.id.message);
			message.setText(String.format(
					context.getString(R.string.invite_you_join), invitorName));
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
		}
	}
}
