/*
 * Base screen for the app's activities: onCreate routes the volume keys to the music stream and
 * fetches the shared preferences helper, initTitle or initTitleByString binds a common title bar
 * whose side icons are picked by resource id or by the BACK_ICON and NO_ICON codes, and subclasses
 * supply initView and initData. A view passed to setTouchView feeds onTouch, which measures
 * horizontal drag distance and speed and finishes the activity on a fast rightward swipe. The
 * VelocityTracker lives from the first touch event until ACTION_UP, ACTION_CANCEL or onDestroy.
 */
package com.p2p.microtransmit.ui.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.p2p.microtransmit.R;
import com.p2p.microtransmit.utils.SharedPreferencesUtil;

public abstract class BaseActivity extends Activity implements View.OnTouchListener {
    protected TextView titleTv;
    protected ImageView leftIconImg;
    protected ImageView rightIconImg;
    protected SharedPreferencesUtil spf;
    /**
     * A leftIcon of 0 shows a back arrow that finishes the activity, and -1 hides the icon. Any
     * other value is used as a drawable resource id.
     */
    protected static final int BACK_ICON = 0;
    protected static final int NO_ICON = -1;
    private float xDown, xMove;
    /**
     * Swipe-back thresholds: the speed is in pixels per second and the distance is in raw screen
     * pixels.
     */
    private static final int XSPEED_MIN = 200;
    private static final int XDISTANCE_MIN = 350;
    private VelocityTracker mVelocityTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        spf = SharedPreferencesUtil.getInstance(this);
    }

    protected void initTitle(int title, int leftIcon, int rightIcon) {
        titleTv = (TextView) findViewById(R.id.microtransmit_title);
        leftIconImg = (ImageView) findViewById(R.id.microtransmit_left_icon);
        rightIconImg = (ImageView) findViewById(R.id.microtransmit_right_icon);
        // Resource ids are positive, so 0 or a negative value clears the title text.
        if(title > 0) {
            titleTv.setText(title);
        } else {
            titleTv.setText("");
        }

        if(leftIcon == 0) {
            leftIconImg.setVisibility(View.VISIBLE);
            leftIconImg.setImageResource(R.drawable.ic_back_selector);
            leftIconImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if(leftIcon == -1) {
            leftIconImg.setVisibility(View.GONE);
        } else {
            leftIconImg.setVisibility(View.VISIBLE);
            leftIconImg.setImageResource(leftIcon);
        }
        // The right icon has no back-arrow code. Only -1 hides it, and every other value is set as
        // an image resource.
        if(rightIcon == -1) {
            rightIconImg.setVisibility(View.GONE);
        } else {
            rightIconImg.setVisibility(View.VISIBLE);
            rightIconImg.setImageResource(rightIcon);
        }
    }

    protected void initTitleByString(String title, int leftIcon, int rightIcon) {
        titleTv = (TextView) findViewById(R.id.microtransmit_title);
        leftIconImg = (ImageView) findViewById(R.id.microtransmit_left_icon);
        rightIconImg = (ImageView) findViewById(R.id.microtransmit_right_icon);
        // A null or empty title leaves the text the layout already holds.
        if(!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if(leftIcon == 0) {
            leftIconImg.setImageResource(R.drawable.ic_back_selector);
            leftIconImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if(leftIcon == -1) {
            leftIconImg.setVisibility(View.GONE);
        } else {
            leftIconImg.setImageResource(leftIcon);
        }
        if(rightIcon == -1) {
            rightIconImg.setVisibility(View.GONE);
        } else {
            rightIconImg.setImageResource(rightIcon);
        }
    }

    protected abstract void initView();

    protected abstract void initData();

    @Override
    protected void onDestroy() {
        // The tracker is non-null only while a gesture is open, so this releases one left over
        // when the activity is destroyed mid-touch.
        if (mVelocityTracker != null) {
            recycleVelocityTracker();
        }
        super.onDestroy();
    }

    protected void setTouchView(View view) {
        try {
            view.setOnTouchListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every event, the first included, goes into the tracker so the velocity reflects the
        // whole gesture.
        createVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDown = event.getRawX();
                break;
            case MotionEvent.ACTION_MOVE:
                xMove = event.getRawX();
                // Only a rightward drag gives a positive distance. For example, down at x=100 and
                // a move to x=500 gives 400, which is above 350, so the activity closes if the
                // speed is also above 200.
                int distanceX = (int) (xMove - xDown);
                int xSpeed = getScrollVelocity();
                if (distanceX > XDISTANCE_MIN
                        && xSpeed > XSPEED_MIN) {
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
        }
        // Returning true consumes the event, so the later MOVE and UP events of the same gesture
        // keep arriving here.
        return true;
    }

    private void createVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    /**
     * The caller must make sure the tracker exists. In onTouch, createVelocityTracker has always
     * run for the same event first.
     */
    private void recycleVelocityTracker() {
        mVelocityTracker.recycle();
        mVelocityTracker = null;
    }

    private int getScrollVelocity() {
        // 1000 gives pixels per second. The absolute value makes a leftward flick count as fast
        // too, but the distance check still requires a rightward drag.
        mVelocityTracker.computeCurrentVelocity(1000);
        int velocity = (int) mVelocityTracker.getXVelocity();
        return Math.abs(velocity);
    }

}
