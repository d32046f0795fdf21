/*
 * Shows the prompt for a group invitation and sends the user's answer back through TransferData. A
 * single shared instance keeps one Dialog and builds a new one whenever the caller's context
 * differs from the last one used. If the dialog is already on screen when another invite arrives,
 * that invite is refused at once. Otherwise the group creator's name is looked up and shown, and
 * the agree button, refuse button and back key each send an answer and close the dialog. Agreeing
 * opens FileTransferActivity for the group.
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

public class InviteSameDialogUtils {
	private static Context currentContext;
	private static InviteSameDialogUtils mInstance = null;
	private static Context mContext;
	private Dialog mDialog = null;
	/**
	 * Fetched once when the instance is built, using the application context stored by the
	 * getInstance call that built it.
	 */
	private final TransferData mTransferData = TransferData.getInstance(mContext);

	private InviteSameDialogUtils() {

	}

	public static InviteSameDialogUtils getInstance(Context context) {
		// Overwritten on every call, but only the first call's value reaches mTransferData.
		mContext = context.getApplicationContext();
		if (mInstance == null) {
			synchronized (InviteSameDialogUtils.class) {
				if (mInstance == null) {
					mInstance = new InviteSameDialogUtils();
					// Seeding with the application context means the first getDialog call with an
					// activity context builds a fresh dialog.
					currentContext = mContext;
				}

			}
		}
		return mInstance;
	}

	private Dialog getDialog(Context context) {
		// Compared with equals, so a different context gets a new Dialog, and the previous one is
		// no longer tracked here.
		if (mDialog == null || !context.equals(currentContext)) {
			mDialog = new Dialog(context, R.style.Dialog);
			currentContext = context;
		}
		return mDialog;
	}
	
	public Dialog getCurrentDialog() {
		return mDialog;
	}

	public void InviteSameDialogShow(final Activity currentActivity,
			final Context context, final long gid) {
		final Dialog dialog = getDialog(context);
		// The key listener is set only when the dialog is not on screen, so a second invite leaves
		// the listener of the one already shown in place.
		if (!dialog.isShowing()) {
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInterface, int keyCode,
						KeyEvent event) {
					// Only a non-repeated back press sends the refusal; returning false still lets
					// the dialog apply its own back handling.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getRepeatCount() == 0) {
						dialog.cancel();
						int[] response = new int[1];
						mTransferData.transGroupInviteOp(gid, 2, response);
					}
					return false;
				}

			});
		}
		// A dialog on screen means an earlier invite is still unanswered, so this newer one is
		// refused with the same call the refuse button makes.
		if (dialog.isShowing()) {
			int[] response = new int[1];
			mTransferData.transGroupInviteOp(gid, 2, response);
		} else {
			final long creatorUdid;
			long[] creatorUdidArray = new long[1];
			int[] response = new int[1];
			// The creator id is read back from element 0 of the one-slot array.
			mTransferData.transGroupCreator(gid, 1, creatorUdidArray, response);
			creatorUdid = creatorUdidArray[0];
			UserInfoVo creatorInfo = TransferData.getInstance(context)
					.getUserInfoByUdid(creatorUdid);
			Log.e("InviteSameDialogShow", "---InviteSameDialogShow-----creatorInfo = "
					+ creatorInfo);
			// Placeholder name, used when no user info is known for the creator.
			String creatorName = "XXXX";
			if (creatorInfo != null) {
				creatorName = creatorInfo.getUserName();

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
					int[] response = new int[1];
					mTransferData.transGroupInviteOp(gid, 2, response);
				}
			});

			TextView agreeButton = (TextView) layout
					.findViewById(R.id.negativeButton);
			agreeButton.setText(context.getResources().getString(
					R.string.agree_string));
			agreeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					boolean isExistCreator = false;
					long[] userArray = new long[8];
					// The member list is read into eight slots, and every slot is scanned. The
					// invite is accepted only if the creator is still listed; otherwise it is
					// refused and a toast is shown.
					mTransferData.transGroupMembers(gid, 1, userArray);
					for (int i = 0; i < userArray.length; i++) {
						Log.e("InviteSameDialogShow",
								"--------- --------userArray[" + i + "] = "
										+ userArray[i]);
						if (creatorUdid == userArray[i]) {
							isExistCreator = true;
							break;
						}
					}
					int[] response = new int[1];
					if (isExistCreator) {
						mTransferData.transGroupInviteOp(gid, 1, response);
						Intent intent = new Intent(context,
								FileTransferActivity.class);
						// The extras select group mode and pass gid; after the launch, the calling
						// activity, if one was given, is finished.
						intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_TYPE, FileTransferActivity.ACTION_TRANSFER_MULIT);
						intent.putExtra(FileTransferActivity.ACTION_TRANSFER_EXTRAS_ID, gid);
						context.startActivity(intent);
						if (currentActivity != null) {
							currentActivity.finish();
						}

					} else {
						mTransferData.transGroupInviteOp(gid, 2, response);
						Toast.makeText(context,
								R.string.invitegroup_creator_leave_tip,
								Toast.LENGTH_SHORT).show();
					}
					dialog.cancel();
				}
			});
			TextView message = (TextView) layout.findViewById(R.id.message);
			message.setText(String.format(
					context.getString(R.string.invite_you_join), creatorName));
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(false);

			dialog.show();
		}
	}
}
