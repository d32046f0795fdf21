/*
 * Collects free-text feedback and posts it to a remote server, with a progress dialog while it
 * waits and a result dialog afterwards. A submit click checks for text and a network, then shows
 * the dialog and starts a 3-second timer. It then sends the Base64-encoded text through an
 * AsyncTask; the parsed reply becomes handler message 100, and the timer, if it fires first,
 * becomes message 200. Both paths meet in finishRequest, which sets isfeedPro so that the slower
 * of the two is dropped. The activity also receives group invitations from TransferData and shows
 * an invite dialog for them while it is not stopped.
 */
package com.p2p.microtransmit.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.ui.view.CommonDialog;
import com.p2p.microtransmit.ui.view.SwitchingNetworkTipDialog;
import com.p2p.microtransmit.utils.InviteSameDialogUtils;
import com.p2p.microtransmit.utils.NetWorkUtils;
import com.p2p.microtransmit.utils.http.WebUtils;
import com.p2p.microtransmit.utils.log.Log;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class FeedBackActivity extends BaseActivity implements IObserver {

	private Context context;

	private EditText feedbackEdt;

	private Button submitBtn;

	/**
	 * Set in onStop and cleared in onResume; while it is true, the handler still ends requests but
	 * shows no result dialogs.
	 */
	private boolean isOnStop = false;

	private SwitchingNetworkTipDialog feedbackDialog = null;

	private InviteSameDialogUtils mInviteSameDialogUtils;

	/**
	 * False while a request is pending and true once finishRequest has run. It is reset on each
	 * submit and read both by the handler and by the timer thread.
	 */
	private boolean isfeedPro = false;
	/**
	 * Changes together with isOnStop, but gates only the group invite dialog.
	 */
	private boolean isActivityStop = false;

	private Timer mfeedbackTimer;

	/**
	 * Runs on the main thread, so the AsyncTask callback, the timer thread and observer updates
	 * all reach the UI through it: 100 carries a server result in arg1, 103 a group id in obj, and
	 * 200 the timeout.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				int feedback_suc = msg.arg1;
				// A reply for a request that is already finished (for example by the timeout) is
				// ignored.
				if (isfeedPro) {
					break;
				}
				// While the activity is stopped no result dialog is shown, but the request is
				// still finished.
				finishRequest();
				if (!isOnStop) {
					// Only 0 counts as failure; any other value, such as 1 or -1, takes the
					// success branch and clears the input.
					if (feedback_suc == 0) {
						new CommonDialog.Builder(context).setMessage(R.string.feedback_send_fail)
								.setNegativeButton(R.string.feedback_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					} else {
						feedbackEdt.setText("");
						new CommonDialog.Builder(context).setMessage(R.string.feedback_send_success)
								.setNegativeButton(R.string.feedback_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				}
				break;

			case 103:
				groupInviteInCallBack(msg);
				break;

			case 200:
				// Timeout path: the timer fired before any reply, so the request is ended and a
				// failure dialog is shown. A reply that arrives later finds isfeedPro set and is
				// dropped.
				if (isfeedPro) {
					break;
				}
				finishRequest();
				if (!isOnStop) {
					new CommonDialog.Builder(context).setMessage(R.string.feedback_send_fail)
							.setNegativeButton(R.string.feedback_ok, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
				}

				break;

			default:
				break;
			}
		};
	};

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.submit_idea:
				MobclickAgent.onEvent(context, "303");
				String feed = feedbackEdt.getText().toString();
				// Empty text is rejected with a toast before any network check. Text made only of
				// spaces passes, because isEmpty checks length alone.
				if (!TextUtils.isEmpty(feed)) {

					boolean hasNetwork = NetWorkUtils.isNetworkConnected(context);
					if (hasNetwork) {
						Log.e("FeedBack", "----------------------");
						// Reset before feedBackDialogTip, so that the new timer and a reply for
						// this request are not ignored.
						isfeedPro = false;
						feedBackDialogTip(getResources().getString(R.string.is_sending_feedback));

						Map<String, String> requestMap = new HashMap<String, String>();
						requestMap.put("r", "comment");
						requestMap.put("userid", "0");
						requestMap.put("comment", baseEncode(feed));
						requestMap.put("timestamp", "" + System.currentTimeMillis());
						requestMap.put("plat_type", "1");

						submitFeedbackAsyncTask(requestMap, new ResponseCallBackListener() {

							@Override
							public void responseCallBack(Object result) {
								// Called on the main thread from onPostExecute; a null result
								// covers an empty reply, a network exception and a body Gson could
								// not parse.
								if (result != null) {
									FeedbackResponse response = (FeedbackResponse) result;
									Message msg = new Message();
									msg.what = 100;
									// A missing or non-numeric ret is reported as 0, that is,
									// failure.
									try {
										msg.arg1 = Integer.valueOf(response.getRet());
									} catch (NumberFormatException e) {
										msg.arg1 = 0;
									}
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.what = 100;
									msg.arg1 = 0;
									mHandler.sendMessage(msg);
								}
							}
						});
					} else {
						Toast.makeText(context, R.string.available_network, Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, R.string.feedback_content_isempty, Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.microtransmit_left_icon:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		initTitle(R.string.feedback_title, 0, -1);
		context = this;
		TransferData.getInstance(context).registerObserver(this);
		initView();
		addListener();
		mInviteSameDialogUtils = InviteSameDialogUtils.getInstance(context);
	}

	@Override
	protected void initView() {

		submitBtn = (Button) findViewById(R.id.submit_idea);
		feedbackEdt = (EditText) findViewById(R.id.edt_feedback);
		// Swaps the hint out while the field is focused and back in when focus leaves.
		feedbackEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText textView = (EditText) v;
				if (hasFocus) {
					// tag用来保存原来的hint
					String hint = textView.getHint().toString();
					textView.setTag(hint);
					textView.setHint("");
				} else {
					String hint = textView.getTag().toString();
					textView.setHint(hint);
				}
			}
		});

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onStop() {
		// Both flags are set here and cleared in onResume, so no result or invite dialog is built
		// between onStop and the next onResume.
		isOnStop = true;
		isActivityStop = true;
		super.onStop();
	}

	@Override
	protected void onResume() {
		isOnStop = false;
		isActivityStop = false;
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerObserver in onCreate, so update stops receiving events once the
		// activity is destroyed.
		TransferData.getInstance(context).removeObserver(this);
		super.onDestroy();
	}

	private void addListener() {
		submitBtn.setOnClickListener(listener);
	}

	/**
	 * Ends the request under way: the timer and progress dialog go, and isfeedPro marks it
	 * finished so a later reply or timeout is ignored.
	 */
	private void finishRequest() {
		if (mfeedbackTimer != null) {
			mfeedbackTimer.cancel();
			mfeedbackTimer = null;
		}
		if (feedbackDialog != null) {
			if (feedbackDialog.isShowing()) {
				feedbackDialog.dismiss();
			}
			feedbackDialog = null;
		}
		// The timer task checks this flag before posting 200, and the handler checks it before
		// acting on 100 or 200.
		isfeedPro = true;
	}

	private void feedBackDialogTip(String text) {
		// A dialog and timer are created only when no dialog exists; finishRequest clears the
		// field, so each finished request lets the next submit create a fresh pair.
		if (feedbackDialog == null) {
			feedbackDialog = new SwitchingNetworkTipDialog(context);
			feedbackDialog.setMessage(text);
			feedbackDialog.show();
			feedbackDialog.setCanceledOnTouchOutside(false);

			// The task runs once after 3000 ms on the Timer's own thread, which is why it reports
			// through mHandler instead of touching views.
			mfeedbackTimer = new Timer();
			mfeedbackTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!isfeedPro) {
						Message msg = new Message();
						msg.what = 200;
						mHandler.sendMessage(msg);
					}
				}
			}, 3000);

		}
	}

	private String baseEncode(String text) {
		// getBytes uses the platform default charset, and Base64.DEFAULT ends the output with a
		// newline; for example, "hi" encodes to "aGk=" followed by a newline.
		return Base64.encodeToString(text.getBytes(), Base64.DEFAULT);
	}

	public class FeedbackResponse {

		/**
		 * Gson fills this field by name from the reply JSON and leaves it null when the key is
		 * absent.
		 */
		private String ret;

		public String getRet() {
			return ret;
		}

	}

	public interface ResponseCallBackListener {
		void responseCallBack(Object result);
	}

	/**
	 * Posts requestMap on a worker thread and hands the parsed FeedbackResponse, or null, to the
	 * listener on the main thread.
	 */
	public void submitFeedbackAsyncTask(final Map<String, String> requestMap,
			final ResponseCallBackListener responseCallBackListener) {

		AsyncTask<Object, Object, String> asyncTask = new AsyncTask<Object, Object, String>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected String doInBackground(Object... params) {
				String response = null;
				try {
					response = WebUtils.getInstance().doPost("http://feedback-server.example:8090/weichuan/index.php", (Map<String, String>) params[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return response;
			}

			@Override
			protected void onPostExecute(String result) {

				Log.d("submitFeedbackAsyncTask", "result   =" + result);
				if (!TextUtils.isEmpty(result)) {
					FeedbackResponse response = null;
					try {
						Gson gson = new Gson();
						// Malformed JSON makes fromJson throw; the catch leaves response null, so
						// the listener sees the same null as for an empty body.
						response = gson.fromJson(result, new TypeToken<FeedbackResponse>() {
						}.getType());
					} catch (Exception e) {
						e.printStackTrace();
					}

					responseCallBackListener.responseCallBack(response);
				} else {
					responseCallBackListener.responseCallBack(null);
				}
			}
		};
		asyncTask.execute(requestMap);
	}

	@Override
	public void update(int tag, Object params) {
		// Tag 20 brings a group id as a Long, which goes to the handler as message 103 so the
		// invite dialog is built in handleMessage.
		if (tag == 20 && params != null) {
			// 群邀请新人
			long gid = (Long) params;
			Message _msg = new Message();
			_msg.what = 103;
			_msg.obj = gid;
			Log.e("FeedBackActivity", "group invite in ----gid : " + gid);
			mHandler.sendMessage(_msg);
		}

	}

	private void groupInviteInCallBack(Message msg) {
		// Invitations that arrive while the activity is stopped are dropped, not queued; ids of 0
		// or less are ignored too.
		if (isActivityStop) {
			return;
		}
		long gid = Long.valueOf(msg.obj.toString());
		if (gid > 0) {
			mInviteSameDialogUtils.InviteSameDialogShow(this, context, gid);
		}
	}

}
