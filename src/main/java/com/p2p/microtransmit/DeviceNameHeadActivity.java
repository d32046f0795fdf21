/*
 * Screen for choosing an avatar and nickname, stored under "headindex" and "nickname" in the
 * shared preferences. The saved values are loaded in onCreate. Choosing from the avatar grid
 * dialog changes only curPhotoIndex and the preview. Editing the name toggles a clear button. Only
 * Save checks the name with validateEditText and then commits both values, hides the keyboard,
 * records an event and finishes. When Util.isNetworkConnected reports false, onCreate calls
 * Util.openWifi.
 */
package com.p2p.microtransmit;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.view.dialog.CommonDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The class DeviceNameHeadActivity set avatar and username
 */
public class DeviceNameHeadActivity extends BaseActivity implements
		View.OnClickListener {
	private Activity mActivity;
	private Context mContext;
	private LayoutInflater inflater;
	/**
	 * Built on the first avatar tap and reused by later taps.
	 */
	private Dialog dialog;
	private ImageView photoIv = null;
	private EditText userNameEt = null;
	private Button textDel = null;
	/**
	 * Index into KeyConstant.AVATAR_PHOTOS_ARRAY, loaded from preferences and persisted only when
	 * Save succeeds.
	 */
	private int curPhotoIndex = 0;
	private String curUserName = null;
	private RelativeLayout editTextLayout = null;
	private PageEventUtils pageEvent;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.device_name_head);
		initTitle(R.string.device_name_head, BACK_ICON, NO_ICON);
		mContext = this;
		mActivity = this;
		pageEvent = PageEventUtils.getInstance(this);
		inflater = getLayoutInflater();
		// With no saved values, the first avatar and an empty name are shown.
		curPhotoIndex = spf.getInt("headindex", 0);
		curUserName = spf.getString("nickname", "");
		initView();
		if (!Util.isNetworkConnected(mContext)) {
			Util.openWifi(mContext);
		}
	}

	private void initView() {
		editTextLayout = (RelativeLayout) findViewById(R.id.layout_edittext);
		photoIv = (ImageView) findViewById(R.id.user_photo_iv);
		// The stored index must lie within the array, or this lookup throws.
		photoIv.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[curPhotoIndex]);
		photoIv.setOnClickListener(this);

		textDel = (Button) findViewById(R.id.user_name_delete);
		textDel.setOnClickListener(this);

		Button saveBtn = (Button) findViewById(R.id.btn_save);
		saveBtn.setOnClickListener(this);

		userNameEt = (EditText) findViewById(R.id.et_user_name);
		userNameEt.setText(curUserName);
		// On focus the hint is moved into the view's tag and cleared; on blur it is restored from
		// the tag. Blur therefore relies on an earlier focus gain having stored it.
		userNameEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {// 为不同情况下的显示添加不同的效果
					public void onFocusChange(View v, boolean hasFocus) {
						EditText textView = (EditText) v;
						if (hasFocus) {
							String hint = textView.getHint().toString();
							textView.setTag(hint);
							textView.setHint("");
							editTextLayout
									.setBackgroundResource(R.drawable.code_layout_press);

						} else {
							String hint = textView.getTag().toString();
							textView.setHint(hint);
							editTextLayout
									.setBackgroundResource(R.drawable.code_layout_normal);
						}
					}
				});
		
		userNameEt.addTextChangedListener(new TextWatcher() {//添加监听，当长度>0时可见
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// INVISIBLE rather than GONE keeps the button's space, so the layout does
						// not shift as text appears.
						if (userNameEt.length() == 0) {
							textDel.setVisibility(View.INVISIBLE);
						} else {
							textDel.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

					}
				});
	}

	/**
	 * 检测用户输入是否合法
	 * 
	 * @param text
	 *            用户输入的字符串
	 * @return 合法就返回true，否则false
	 */
	public Boolean validateEditText(String text) {
		// Returns false for null or empty text, for trimmed text under 4 bytes in the default
		// charset, or for text with characters other than ASCII letters, digits, underscore and
		// the CJK range in the pattern. Every failure shows a toast. Example: "abc" is 3 bytes and
		// rejected; "ab c" passes the length check but fails the pattern because of the space; two
		// CJK characters encode as 6 bytes in UTF-8 and pass. Trimming applies only inside this
		// check.
		Boolean valid;
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, R.string.name_illegal, Toast.LENGTH_SHORT)
					.show();
			valid = false;
		} else {
			text = text.trim();
			if (text.getBytes().length < 4) {
				Toast.makeText(this, R.string.name_illegal, Toast.LENGTH_SHORT)
						.show();
				valid = false;
			} else {
				Pattern p = Pattern.compile("[_a-zA-Z0-9\u4e00-\u9fa5]+");
				Matcher m = p.matcher(text);
				if (!m.matches()) {
					Toast.makeText(this, R.string.name_inllegality,
							Toast.LENGTH_SHORT).show();
				}
				valid = m.matches();
			}
		}
		return valid;
	}

	/**
	 * 隐藏输入法键盘
	 */
	public void hideInputKeyboard() {
		// hidden input keyboard
		InputMethodManager inputMethodManager = null;
		// A failing service lookup is only logged, and the null check below then skips hiding.
		try {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (inputMethodManager != null) {
			// The window token comes from the focused view; with no focused view nothing is
			// hidden.
			View view = getCurrentFocus();
			if (view != null) {
				inputMethodManager.hideSoftInputFromWindow(
						view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back finishes the screen and consumes the key without saving; other keys go to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.user_name_delete) {
			userNameEt.setText("");
		} else if (v.getId() == R.id.btn_save) {
			// Concatenating with an empty string turns the Editable into a String; the untrimmed
			// text is what gets saved.
			String userName = "" + userNameEt.getText();
			if (validateEditText(userName)) {
				SharedPreferences.Editor editor = spf.edit();
				editor.putInt("headindex", curPhotoIndex);
				editor.putString("nickname", userName);
				editor.commit();
				hideInputKeyboard();
				Toast.makeText(mContext, R.string.save_success,
						Toast.LENGTH_SHORT).show();
				pageEvent.onEvent("501");
				this.finish();
			}
		} else if (v.getId() == R.id.user_photo_iv) {//显示头像选择界面
			if (dialog == null) {
				View view = inflater.inflate(R.layout.dialog_user_photos, null);
				dialog = new CommonDialog.Builder(this).setContentView(view)
						.create();
				GridView gridview = (GridView) view
						.findViewById(R.id.user_photo_dialog_gv);
				gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
				gridview.setAdapter(new UserPhotoAdapter());
				gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						dialog.dismiss();
						// An index of -1 is mapped to the first avatar so the array lookup below
						// stays in range.
						if (position == -1) {
							curPhotoIndex = 0;
						} else {
							curPhotoIndex = position;
						}
						photoIv.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[curPhotoIndex]);
					}
				});
			}
			dialog.show();
		}
	}

	/**
	 * The Class UserPhotoAdapter.
	 */
	class UserPhotoAdapter extends BaseAdapter {	
		/**
		 * Darkens an avatar while pressed and restores it on release or cancel. Returning false
		 * lets the event continue, so the grid's item click still fires.
		 */
		private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					changeLight((ImageView) view, -80);
					break;
				case MotionEvent.ACTION_CANCEL:
					changeLight((ImageView) view, 0);
					break;
				case MotionEvent.ACTION_UP:
					changeLight((ImageView) view, 0);
					break;
				}
				return false;
			}
		};
		public int getCount() {
			return KeyConstant.AVATAR_PHOTOS_ARRAY.length;
		}

		public Integer getItem(int position) {
			return KeyConstant.AVATAR_PHOTOS_ARRAY[position];
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows keep their ImageView in the tag. Brightness is reset to 0 because a
		 * recycled view may still be darkened from an earlier press.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageview;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_user_photo_dialog,
						null);
				imageview = (ImageView) convertView
						.findViewById(R.id.user_photo_item_dialog_iv);
				convertView.setTag(imageview);
			} else {
				imageview = (ImageView) convertView.getTag();
			}
			imageview.setImageResource(getItem(position));
			changeLight(imageview, 0);
			imageview.setOnTouchListener(onTouchListener);
			return convertView;
		}

		/**
		 * Builds a 4x5 colour matrix that keeps each channel and adds brightness to red, green and
		 * blue, leaving alpha alone. Example: with -80, a pixel (200, 150, 50) becomes (120, 70,
		 * 0), since results below 0 are clamped.
		 */
		private void changeLight(ImageView imageview, int brightness) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
					brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		pageEvent.onEvent("500");
	}

	@Override
	protected void onStop() {
		// Called before super.onStop, so it runs ahead of the base class's duration report.
		pageEvent.storeToDatabase();
		super.onStop();
	}
}
