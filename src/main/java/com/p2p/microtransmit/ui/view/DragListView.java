/*
 * Lets a list row be dragged as a floating snapshot. On each touch down the list records the
 * pressed row and copies its child tagged "drag" into a bitmap. setLongClick, called from outside,
 * then shows that bitmap as a translucent overlay window through WindowManager and switches on
 * drag mode. While dragging, onTouchEvent moves the overlay on every MOVE and feeds a
 * VelocityTracker; on UP a fast upward fling goes to startAnimation, and anything else goes to
 * releaseDrag, each removing the overlay and posting a message to the handler from setHandler.
 * setHandler must come before any drag, and setLongClick must follow an ACTION_DOWN that hit a
 * row.
 */
package com.p2p.microtransmit.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

public class DragListView extends ListView {

    //DragListView是否可以拖动的标志
    private boolean isDrag = false;

    private int mDownX;                         //点击时的横坐标
    private int mDownY;                         //点击时的纵坐标
    private int moveX;                          //移动时的横坐标
    private int moveY;                          //移动时的纵坐标
    private int mPoint2ItemTop;                    //按下点与当前项顶部的距离
    private int mPoint2ItemLeft;                //按下点与拖动视图左侧的横向修正值
    private int mOffset2Top;                    //当前视图与屏幕顶部的距离
    private int mOffset2Left;                   //当前视图与屏幕左边的距离
    private int mStatusHeight;                    //状态栏的高度

    private WindowManager mWindowManager;                        //windowManager
    private WindowManager.LayoutParams mWindowLayoutParams;
    private Bitmap mDragBitmap;                        //当前正在拖动item的快照
    private int mDragPosition;                    //点击的列表项位置
    private ImageView mDragImageView;

    private VelocityTracker mVelocityTracker;

    /**
     * Receives what 8888 with the snapshot bitmap when a drag starts, 9999 with the overlay's
     * screen location after a fling, and 10000 with no obj on a plain release.
     */
    private Handler startAnimationHandler;

    /**
     * One array reused for every drag end; startAnimation passes this same array as message.obj,
     * so a later drag end overwrites what an earlier message points to.
     */
    private int[] gridViewItemLocations = new int[2];

    private View mStartDragItemView = null;


    /**
     * getStatusHeight casts the context to Activity, so this view can only be inflated with an
     * Activity context.
     */
    public DragListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mWindowManager = (WindowManager) context.getSystemService(
                Context.WINDOW_SERVICE);                                        //获取WM，以备后用
        mStatusHeight = getStatusHeight(context);                                //获取状态栏高度
    }

    public DragListView(Context context) {
        this(context, null);
    }

    public DragListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * Runs before onTouchEvent and only records state on ACTION_DOWN; it always passes the event
     * to super, so normal list clicks and long clicks still happen.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {


        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();

                //根据按下的屏幕位置获取列表项的位置
                mDragPosition = this.pointToPosition(mDownX, mDownY);
                // A press outside any row records nothing, and mDragBitmap keeps the previous
                // snapshot.
                if (mDragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(ev);
                }

                // getChildAt indexes visible children only, so the adapter position is shifted;
                // position 12 with first visible 10 gives child 2.
                mStartDragItemView = getChildAt(mDragPosition - getFirstVisiblePosition());

                // The row must contain a view tagged "drag"; only that view, not the whole row, is
                // snapshotted and floated.
                View dragView = mStartDragItemView.findViewWithTag("drag");

                //求所选列表项距离父控件的距离（上下）,注意单位换算
                mPoint2ItemTop = mDownY - mStartDragItemView.getTop();

                // Used as the horizontal amount subtracted from the finger x when placing the
                // overlay.
                mPoint2ItemLeft = dragView.getWidth();

                //求当前视图与屏幕上下左右的距离
                mOffset2Top = (int) (ev.getRawY() - mDownY);
                mOffset2Left = (int) (ev.getRawX() - mDownX);

                //重置getDrawingCache()中的缓存
                dragView.setDrawingCacheEnabled(true);
                // The cache bitmap is copied so the snapshot survives destroyDrawingCache on the
                // next line.
                mDragBitmap = Bitmap.createBitmap(dragView.getDrawingCache());
                dragView.destroyDrawingCache();

                // One tracker per gesture: cleared on each DOWN so old samples don't skew
                // velocity, and recycled and nulled after UP.
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                } else {
                    mVelocityTracker.clear();
                }

                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }


    /**
     * Keeps the grip point under the finger. With moveY 300, mPoint2ItemTop 40, mOffset2Top 200
     * and status bar 50, y = 300 - 40 + 200 - 50 = 410.
     */
    private void onDragItem(int moveX, int moveY) {

        // Same enlargement check as in createDragImage, applied to the current window width.
        if (mWindowLayoutParams.width < (mDragBitmap.getWidth() + mDragBitmap.getWidth()))    //左右两侧各增大一个图标的宽度
        {
            mWindowLayoutParams.width = mWindowLayoutParams.width + mDragBitmap.getWidth();    //不断增大层大小
            mWindowLayoutParams.height = mWindowLayoutParams.height + mDragBitmap.getHeight();    //不断增大层大小
            mPoint2ItemLeft += mDragBitmap.getHeight() / 2;        //相对距离进行修正
            mPoint2ItemTop += mDragBitmap.getHeight() / 2;        //相对距离进行修正
        }

        //修正位置
        mWindowLayoutParams.x = moveX - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = moveY - mPoint2ItemTop + mOffset2Top - mStatusHeight;

        mWindowManager.updateViewLayout(mDragImageView, mWindowLayoutParams);

    }


    /**
     * Nulling the overlay makes later calls no-ops and ends the onTouchEvent drag branch even if
     * isDrag were still set.
     */
    private void releaseDrag() {
        if (mDragImageView != null) {
            mDragImageView.getLocationOnScreen(gridViewItemLocations);

            Message message = new Message();
            message.what = 10000;
            startAnimationHandler.sendMessage(message);

            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }

    }


    /**
     * Uses the top of the window's visible display frame; when that is 0, falls back to reading
     * status_bar_height by reflection from the platform's internal dimension class and resolving
     * it to pixels, and any exception leaves 0.
     */
    private static int getStatusHeight(Context context) {
        Rect rect = new Rect();                                        //取系统状态栏的高度
        ((Activity) context).getWindow().getDecorView().
                getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top;                                    //获取状态栏高度
        if (statusHeight == 0) {
            try {
                Class c = Class.forName("com.android.internal.R$dimen");
                Object object = c.newInstance();
                @SuppressWarnings("all")
                int height = Integer.parseInt(c.getField("status_bar_height").
                        get(object).toString());
                statusHeight = context.getResources().getDimensionPixelSize(height);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusHeight;
    }

    public void setHandler(Handler handler) {
        this.startAnimationHandler = handler;
    }

    /**
     * The screen location must be read before removeView, because it is taken from the overlay
     * itself.
     */
    private void startAnimation() {
        if (mDragImageView != null 	) {
            mDragImageView.getLocationOnScreen(gridViewItemLocations);

            Message message = new Message();
            message.what = 9999;
            message.obj = gridViewItemLocations;
            startAnimationHandler.sendMessage(message);

            mWindowManager.removeView(mDragImageView);
            mDragImageView = null;
        }
    }

    /**
     * Returning true for every event while dragging stops the list from scrolling under the
     * overlay.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (isDrag && mDragImageView != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_UP:
                    //向上快速滑动时开始移动动画，否则释放拖动

                    mVelocityTracker.computeCurrentVelocity(1000);
                    float yVelocity = mVelocityTracker.getYVelocity();

                    if (yVelocity < -500) {
                        startAnimation();
                    } else {
                        releaseDrag();
                    }

                    // After recycle the tracker can't be reused, so it is nulled and obtained
                    // again on the next DOWN.
                    try {
                        mVelocityTracker.clear();
                        mVelocityTracker.recycle();
                        mVelocityTracker = null;
                    } catch (Exception e) {

                    }

                    isDrag = false;

                    break;
                case MotionEvent.ACTION_CANCEL:
                    releaseDrag();
                    isDrag = false;
                    break;
                case MotionEvent.ACTION_MOVE:

                    mVelocityTracker.addMovement(ev);

                    moveX = (int) ev.getX();
                    moveY = (int) ev.getY();

                    onDragItem(moveX, moveY);

                    break;
                default:
                    break;
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }


    /**
     * 生成拖动时的快照
     */
    private void createDragImage(Bitmap bm, int x, int y) {
        mWindowLayoutParams = new WindowManager.LayoutParams();
        mWindowLayoutParams.format = PixelFormat.TRANSLUCENT;        //图片之外其他地方透明
        mWindowLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mWindowLayoutParams.alpha = 0.55f;        //透明度
        mWindowLayoutParams.width = bm.getWidth() + 20;
        mWindowLayoutParams.height = bm.getHeight() + 20;
        if (mWindowLayoutParams.width < (mDragBitmap.getWidth() + mDragBitmap.getWidth()))    //左右两侧各增大一个图标的宽度
        {
            mWindowLayoutParams.width = mWindowLayoutParams.width + mDragBitmap.getWidth();    //不断增大层大小
            mWindowLayoutParams.height = mWindowLayoutParams.height + mDragBitmap.getHeight();    //不断增大层大小
            mPoint2ItemLeft += mDragBitmap.getHeight() / 2;        //相对距离进行修正
            mPoint2ItemTop += mDragBitmap.getHeight() / 2;        //相对距离进行修正
        }

        mWindowLayoutParams.x = x - mPoint2ItemLeft + mOffset2Left;
        mWindowLayoutParams.y = y - mPoint2ItemTop + mOffset2Top - mStatusHeight;

        mWindowLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

        mDragImageView = new ImageView(getContext());
        mDragImageView.setImageBitmap(bm);
        mWindowManager.addView(mDragImageView, mWindowLayoutParams);
    }


    /**
     * Relies on mDownX, mDownY and mDragBitmap from the last ACTION_DOWN, and on a handler from
     * setHandler.
     */
    public void setLongClick() {

        isDrag = true;

        createDragImage(mDragBitmap, mDownX, mDownY);

        Message message = new Message();
        message.what = 8888;
        message.obj = mDragBitmap;
        startAnimationHandler.sendMessage(message);
    }
}
