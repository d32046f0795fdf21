/*
 * Home tab of the transfer screen. It shows the user's nickname and avatar, plays entrance
 * animations for the top area, the bottom area and the send and receive buttons, and opens other
 * activities on clicks. initWidget starts all four entrance animations together each time the view
 * is built. When the top animation ends, its listener posts MSG_START_ANIM_END to mHandler, which
 * spins a ring image over the avatar once. Nickname and avatar are reloaded from default shared
 * preferences in every onResume, so changes made in another activity show on return.
 */
package com.p2p.microtransmit.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.p2p.microtransmit.DeviceNameHeadActivity;
import com.p2p.microtransmit.FindReceiverActivity;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.ReceiverSelectActivity;
import com.p2p.microtransmit.RecommendMicroTransmitActivity;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.Log;

public class TransmitTabFragment extends Fragment implements View.OnClickListener{
    
    /**
     * Message codes for mHandler; MSG_START_CIRCLE_ANIM_END is sent after the avatar ring stops,
     * but its handler case does nothing.
     */
    private final static int MSG_START_ANIM_END = 0;
    private final static int MSG_START_CIRCLE_ANIM_END = 1;
    
    private TextView userNameTv = null;
    private ImageView userImageTV = null;
    /**
     * Ring image drawn over the avatar; it is hidden except while the one-turn rotation runs.
     */
    private ImageView userImageProgressTv = null;
    private LinearLayout fileReceiveBtn = null;
    private LinearLayout fileSendBtn = null;
    private RelativeLayout sendBottomTip = null;
    private RelativeLayout transmitBottomRellayout = null;
    private FrameLayout transmitTopFramelayout = null;
    
    /**
     * Default shared preferences, read for the keys headindex and nickname in onResume.
     */
    private SharedPreferences spf;
    private Context mCtx;
    private PageEventUtils pageEvent;
    
    private static String TAG = "TransmitTabFragment";
    
    @Override
    public void onAttach(Activity activity){
	super.onAttach(activity);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
	super.onCreate(savedInstanceState);
	// The fragment must be attached here, because the context, preferences and event helper all
	// come from the host activity; initWidget, onResume and onClick use them later.
	mCtx = getActivity();
	spf = PreferenceManager.getDefaultSharedPreferences(mCtx);
	pageEvent = PageEventUtils.getInstance(mCtx);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
	    Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab_item_transmit,
		container, false);
        // initWidget also starts the entrance animations, so they replay whenever the view is
        // recreated.
        initWidget(view);
        return view;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
	super.onActivityCreated(savedInstanceState);
    }
    
    /**
     * 初始化控件
     */
    public void initWidget(View view){
	userNameTv = (TextView)view.findViewById(R.id.username_tv);
	
	userImageTV = (ImageView)view.findViewById(R.id.user_photo_iv);
	userImageTV.setOnClickListener(this);
	
	userImageProgressTv = (ImageView) view.findViewById(R.id.user_photo_iv_progress);
	// Stays hidden until showHeadCircleAnimation shows it for the spin.
	userImageProgressTv.setVisibility(View.GONE);
	
	fileSendBtn = (LinearLayout)view.findViewById(R.id.file_send_l_btn);
	fileSendBtn.setOnClickListener(this);
	
	fileReceiveBtn = (LinearLayout)view.findViewById(R.id.file_receive_r_btn);
	fileReceiveBtn.setOnClickListener(this);
	
	sendBottomTip = (RelativeLayout)view.findViewById(R.id.send_bottom_tip_rellayout);
	sendBottomTip.setOnClickListener(this);
	
	transmitBottomRellayout = (RelativeLayout)view.findViewById(R.id.transmit_bottom_rellayout);
	transmitTopFramelayout = (FrameLayout)view.findViewById(R.id.transmit_top_framelayout);
	
	// The four animations start together; only the top one leads to a further step, the avatar
	// spin, through its end listener.
	showUpLayout();
	showUnderLayout();
	showSendBtnFromLeft();
	showReceiveBtnFromRight();

    }
    
    
    @Override
    public void onStart(){
	super.onStart();
    }
    
    
    @Override
    public void onResume(){
	
	// headindex indexes AVATAR_PHOTOS_ARRAY directly, so a stored value must lie within that
	// array's bounds; with nothing stored, index 0 and an empty nickname are used.
	int curPhotoIndex = spf.getInt("headindex", 0);
	String curUserName = spf.getString("nickname", "");
	
	userNameTv.setText(curUserName);
	userImageTV.setImageResource(KeyConstant.AVATAR_PHOTOS_ARRAY[curPhotoIndex]);
	
	super.onResume();
    }
    
    /**
     * 顶部layout动画
     */
    private void showUpLayout() {
	Log.d(TAG, "--------showFootLayout---------");
	Animation showAnim = AnimationUtils.loadAnimation(mCtx, R.anim.slide_down_in);
	showAnim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
		transmitTopFramelayout.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation){
	    }
	    @Override
	    public void onAnimationEnd(Animation animation) {
		// The spin is started from mHandler's handleMessage, which runs after this callback has
		// returned, not from inside the callback.
		mHandler.sendEmptyMessage(MSG_START_ANIM_END);
	    }
	});
	transmitTopFramelayout.startAnimation(showAnim);
    }
    
    /**
     * A Handler made with the no-argument constructor is bound to the looper of the thread that
     * constructs this fragment, and its messages run there.
     */
    private Handler mHandler = new Handler(){
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case MSG_START_ANIM_END:
		    showHeadCircleAnimation();
		    break;
		case MSG_START_CIRCLE_ANIM_END:
		    
		    break;
	    }
	}
    };
    
    /**
     * 用户头像转圈
     */
    private void showHeadCircleAnimation(){
	Log.d(TAG, "--------showHeadCircleAnimation---------");
	final float start = 0.0f;
	final float end = 359.0f;
	userImageProgressTv.setVisibility(View.VISIBLE);
	// Rotates from 0 to 359 degrees around the image's centre (0.5 of its own width and height).
	// With a 1000 ms duration and a linear interpolator, that is about 0.36 degrees per
	// millisecond.
	RotateAnimation rotateAnimation = new RotateAnimation(start,end,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
	rotateAnimation.setRepeatCount(0);//重复次数，这里只转一圈
	rotateAnimation.setRepeatMode(Animation.RESTART);
	rotateAnimation.setInterpolator(new LinearInterpolator());
	rotateAnimation.setDuration(1000);
	rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
		userImageProgressTv.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
		// Hides the ring again so it shows only during the spin, then reports the end to mHandler.
		userImageProgressTv.setVisibility(View.GONE);
		mHandler.sendEmptyMessage(MSG_START_CIRCLE_ANIM_END);
	    }
	});
	userImageProgressTv.startAnimation(rotateAnimation);
    }
    
    /**
     * 发送按钮向右动画
     */
    private void showSendBtnFromLeft(){
	Log.d(TAG, "--------showSendBtnFromLeft---------");
	Animation showAnim = AnimationUtils.loadAnimation(mCtx, R.anim.btn_push_left_in);
	showAnim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
		// Visibility is set when the animation starts; the end listener does nothing, so the
		// button stays visible after it slides in.
		fileSendBtn.setVisibility(View.VISIBLE);
	    }
	    
	    @Override
	    public void onAnimationRepeat(Animation animation) {
	    }

	    @Override
	    public void onAnimationEnd(Animation animation) {
	    }
	});
	fileSendBtn.startAnimation(showAnim);
    }

    /**
     * 接收按钮向左动画
     */
    private void showReceiveBtnFromRight() {
	Log.d(TAG, "--------showReceiveBtnFromRight---------");
	Animation showAnim = AnimationUtils.loadAnimation(mCtx, R.anim.btn_push_right_in);
	showAnim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
		fileReceiveBtn.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation){
	    }
	    @Override
	    public void onAnimationEnd(Animation animation){
	    }
	});
	fileReceiveBtn.startAnimation(showAnim);
    }
    
    /**
     * 底部layout动画
     */
    private void showUnderLayout(){
	Log.d(TAG, "--------showUnderLayout---------");
	// Uses the slide_down_out animation for the bottom area; like the listeners of both buttons,
	// its end listener does nothing.
	Animation showAnim = AnimationUtils.loadAnimation(mCtx, R.anim.slide_down_out);
	showAnim.setAnimationListener(new Animation.AnimationListener() {
	    @Override
	    public void onAnimationStart(Animation animation) {
		transmitBottomRellayout.setVisibility(View.VISIBLE);
	    }
	    @Override
	    public void onAnimationRepeat(Animation animation){
	    }
	    @Override
	    public void onAnimationEnd(Animation animation) {
	    }
	});
	transmitBottomRellayout.startAnimation(showAnim);
    }
    
    @Override
    public void onPause(){
	
	super.onPause();
    }
    
    @Override
    public void onStop(){
	
	super.onStop();
    }
    
    @Override
    public void onDestroyView(){
	super.onDestroyView();
    }
    
    @Override
    public void onDestroy(){
	super.onDestroy();
    }
    
    @Override
    public void onDetach(){
	super.onDetach();
    }

    @Override
    public void onClick(View v) {
	// Routes clicks by view id, and each branch opens a different activity. The analytics helper
	// records event 102 or 103, for the avatar and the bottom tip only.
	if (v.getId() == R.id.user_photo_iv){
	    pageEvent.onEvent("102");
	    Intent intent = new Intent(mCtx, DeviceNameHeadActivity.class);
	    startActivity(intent);
	} else if (v.getId() == R.id.file_send_l_btn){
	    Intent intent = new Intent(mCtx, FindReceiverActivity.class);
	    startActivity(intent);
	    // Replaces the default transition with a push-left pair; it has to follow startActivity to
	    // apply to that launch.
	    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
	} else if (v.getId() == R.id.file_receive_r_btn){
	    Intent intent = new Intent(mCtx, ReceiverSelectActivity.class);
	    // This target alone is launched with FLAG_ACTIVITY_NEW_TASK.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    startActivity(intent);
	    getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);  
	} else if (v.getId() == R.id.send_bottom_tip_rellayout){
	    pageEvent.onEvent("103");
	    Intent intent = new Intent(mCtx, RecommendMicroTransmitActivity.class);
	    // The extra type_id is set to 0 for this launch.
	    intent.putExtra("type_id", 0);
	    startActivity(intent);
	}
    }

}
