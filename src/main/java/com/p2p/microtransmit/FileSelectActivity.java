/*
 * Lets the user pick photos, picture folders, videos, music, apps and contacts across six
 * ViewPager tabs, then hands the picked items to the TransCenter singleton and follows their
 * delivery to the receivers passed in the starting Intent. Each tab's scan task starts the first
 * time its page becomes primary and feeds items back one at a time through mHandler, which builds
 * or rebuilds that tab's adapter. Taps, long-press drags, the select-all bar, the send button and
 * a phone shake move items between the unselected (1001), selected (1002) and sent (1003) states,
 * and keep transFileList and sendFileTotalSize in step. Sending runs startSendFiles, then
 * addSendFiles, then TransCenter; TransCenter's MsgHandler callbacks come back as Messages on
 * mHandler, whose H_ methods update byte counters, the progress bar, the per-receiver list on the
 * second flipper page and the timers. All these paths share the counters and lists held in fields,
 * so a batch must be queued before transFileList is cleared.
 */
package com.p2p.microtransmit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talvetro.trans.MsgHandler;
import com.talvetro.trans.TransCenter;
import com.nhaarman.listviewanimations.appearance.AnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;
import com.nhaarman.listviewanimations.appearance.simple.SwingRightInAnimationAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.adapter.AppGridAdapter;
import com.p2p.microtransmit.adapter.ContactListAdapter;
import com.p2p.microtransmit.adapter.MusicListAdapter;
import com.p2p.microtransmit.adapter.PictureFolderGridAdapter;
import com.p2p.microtransmit.adapter.SendFilesExpendableAdapter;
import com.p2p.microtransmit.adapter.VideoListAdapter;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.analytics.vo.SendAppInfoVo;
import com.p2p.microtransmit.analytics.vo.SendCountVo;
import com.p2p.microtransmit.asynctask.QueryHistoryAsyncTask;
import com.p2p.microtransmit.asynctask.ScanAppAsyncTask;
import com.p2p.microtransmit.asynctask.ScanContactsAsyncTask;
import com.p2p.microtransmit.asynctask.ScanImageAsyncTask;
import com.p2p.microtransmit.asynctask.ScanImageFolderAsyncTask;
import com.p2p.microtransmit.asynctask.ScanMusicAsyncTask;
import com.p2p.microtransmit.asynctask.ScanVideoAsyncTask;
import com.p2p.microtransmit.dialogwindows.MyViewFlipper;
import com.p2p.microtransmit.settings.KeyConstant;
import com.p2p.microtransmit.utils.AndroidUtils;
import com.p2p.microtransmit.utils.ContactManager;
import com.p2p.microtransmit.utils.Log;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.view.ArcTranslateAnimation;
import com.p2p.microtransmit.view.DragGridView;
import com.p2p.microtransmit.view.DragListView;
import com.p2p.microtransmit.view.MyCircle;
import com.p2p.microtransmit.view.SideBar;
import com.p2p.microtransmit.view.UnResizeLayout;
import com.p2p.microtransmit.view.dialog.CommonDialog;
import com.p2p.microtransmit.vo.PictureFolderVo;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.p2p.microtransmit.vo.UserInfoVo;
import com.p2p.microtransmit.vo.contact.ContactVo;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SectionIndexer serves the contacts tab's sticky letter title and side bar, using character codes
 * as sections. MsgHandler receives transfer events from TransCenter, and OnClickListener handles
 * the title icons, the select-all bar and the send button.
 */
@SuppressLint("NewApi")
public class FileSelectActivity extends BaseActivity implements OnClickListener, SectionIndexer,
		MsgHandler {
	private static String TAG = "FileSelectActivity";

	private StickyGridHeadersGridView photo_gridview = null;
	private DragListView music_listview = null;
	private DragGridView app_gridview = null;
	private DragListView video_listview = null;
	private DragListView contactsListView = null;

	/**
	 * Disabled until the first selection change and disabled again when a send is triggered or a
	 * batch is queued; every selection handler enables it.
	 */
	private TextView sendBtn;

	// data
	private StickyPhotoGridAdapter photogriddapter = null;
	private MusicListAdapter musiclistadapter = null;
	private VideoListAdapter videolistadapter = null;
	private AppGridAdapter applistadapter = null;
	private ContactListAdapter contactListAdapter = null;
	private PictureFolderListAdapter pictureFolderListAdapter;
	private PictureFolderGridAdapter pictureFolderGridAdapter;
	private List<PictureFolderVo> pictureFolderList;
	

	// ui
	private LayoutInflater mInflater = null;

	/**
	 * Holds the first visible contact row from the previous scroll event, so the sticky title text
	 * is only rewritten when the top row changes. The starting value -1 forces the first update.
	 */
	private int lastFirstVisibleItem = -1;

	private TextView continue_to_send = null;
	private TextView finish_send = null;

	// send layout
	private MyViewFlipper mySendViewFlipper;
	private ExpandableListView expendableListView;
	private SendFilesExpendableAdapter expendableAdapter;

	private TextView sendFileCountTv;
	private TextView sendFileSizeTv;
	private TextView sendFileFailCountTv;

	private TextView sendFileUserCountTv;

	private ImageView selectAllTagIv;
	private TextView sendFileTimesTv;
	private TextView sendFileTotalSizeTv;
	private LinearLayout mSendReceiveStateLayout;
	private FrameLayout mHeaderProgressLayout;
	private LinearLayout mHeaderTimeLayout;
	private TextView avatarAnimIv;
	private TextView sendFileSizePercentTv;
	private LinearLayout fileSelectFootLayout;

	// data
	private List<UserInfoVo> expendableGroupList;
	private List<List<TransFileInfoVo>> expendableChildList;
	private List<TransFileInfoVo> photoList;
	private List<TransFileInfoVo> audioList;
	private List<TransFileInfoVo> videoList;
	private List<TransFileInfoVo> appList;
	Map<String, List<TransFileInfoVo>> pictureFolderMap;
	private List<TransFileInfoVo> transFileList;

	// contact
	private ScanContactsAsyncTask scanContactAsyncTask = null;

	private TransCenter transCenter;
	private PageEventUtils eventUtils;

	/**
	 * Holds the dialog most recently built by showNoReceiverDialog, so its own button and dismiss
	 * listeners can reach it.
	 */
	private Dialog showNoReceiverDialog = null;
	private AndroidUtils androidutil = null;

	/**
	 * True between onStop and the next onResume. While true, H_Send_Finished posts a notification
	 * and showNoReceiverDialog skips showing its dialog.
	 */
	private Boolean isActivityBackstage = false;

	private Context context;

	/**
	 * The elapsed-time timer, created by the first startSendFiles and never reset to null. A
	 * non-null value is what the back key, the title icons and the error and finish handlers test
	 * to mean that a send has started.
	 */
	private Timer timer = null;
	/**
	 * Drives the ring progress on the detail page. initArcProgressBar replaces it each time the
	 * detail page opens, and onDestroy cancels it.
	 */
	private Timer arcTimer = null;
	/**
	 * sendFileCurrentSize counts the bytes delivered so far to all receivers, and
	 * oneFileCurrentSize is the position already counted for the file in progress. They are
	 * volatile because arcTimer reads sendFileCurrentSize on its timer thread while mHandler
	 * writes it on the main thread.
	 */
	private volatile long sendFileCurrentSize, oneFileCurrentSize;
	/**
	 * Expected bytes, per receiver, for the batches queued since the progress bar last emptied. It
	 * is the denominator of the bar width and is reset to 0 once everything is delivered.
	 */
	private long currentSendTotalSize;
	/**
	 * Expected bytes for every batch queued since the screen opened, multiplied by the number of
	 * receivers still present. It is the denominator of the percentage, the ring and the
	 * completion test.
	 */
	private long allSendFileTotalSize;
	/**
	 * Time of the last MSG_SEND_PROGRESS. H_File_Send_Process uses it to send no more than one
	 * redraw per second.
	 */
	private long mLastTime = 0;
	/**
	 * Stops the elapsed-time timer from counting. It is set when everything is delivered, on a
	 * send error, when all receivers leave and when the send finishes, and cleared when another
	 * batch starts.
	 */
	private boolean isPause = false;
	/**
	 * Blocks repeated shake triggers from one gesture. The sensor listener sets it and
	 * initialSelectStatus clears it at the end of startSendFiles.
	 */
	private boolean sending = false;

	/**
	 * Count of send errors shown on the detail page. While it is above zero, H_Send_Finished does
	 * not force the percent to 100.
	 */
	private int sendFileFailCount = 0;

	/**
	 * Number of receivers that have left. It is subtracted from the receiver count when expected
	 * bytes are computed, so with 3 receivers and one gone a 10 MB batch counts as 20 MB.
	 */
	private volatile int userLeaveCount = 0;

	// 标识各个Tab页面是否已加载过;0-相册;1-图片;2-视频;3-音乐;4-应用;5-联系人
	private final boolean[] selection = new boolean[] { false, false, false, false, false, false,
			false };

	/**
	 * The tag pop-in animation, loaded once and replayed on tapped item tags and on photo section
	 * headers.
	 */
	private Animation showAnim;
	/**
	 * The exit confirmation, built on the first showTipsDialog call and reused after that.
	 */
	private Dialog dialog;
	/**
	 * Makes the transTips bounce-and-pulse hint play only for the first batch sent from this
	 * screen.
	 */
	private boolean transTipsIsShow = false;

	private AnimationSet animSet;
	private LinearLayout transTips;

	private TabPageIndicator indicator;
	private ViewPager mViewPager;
	private String[] tabTitles;
	private int[] tabTitleIcons;
	private List<View> mViews;

	private FrameLayout pictureListViewLayout;
	private FrameLayout pictureGridViewLayout;
	private DragListView pictureListView;
	private DragGridView pictureGridView;
	private View pictureEmpty, photoEmpty, vedioEmpty, musicEmpty, appEmpty, contactsEmpty;

	/**
	 * Screen position of the receivers' avatar icon in the title bar, filled in by
	 * onWindowFocusChanged. startSendAnim and startAnimation aim the flying snapshots at it.
	 */
	int[] rightIconLocations = new int[2];
	/**
	 * Screen position where a dragged item was released. MSG_POSITION supplies it, and
	 * startAnimation flies dragAnimIv from there.
	 */
	int[] gridViewItemLocations = new int[2];
	private ImageView dragAnimIv;
	private AbsoluteLayout addAnimLayout;
	private int screenWidth;
	private int screenHeight;
	private TextView contactTitleTv;
	private SideBar contactSideBar;

	private TextView contactSortTips;
	private LinearLayout contactTitleLayout;
	private Vibrator vibrator;
	/**
	 * Name of the folder whose images are shown in the picture grid. It is used to find that
	 * folder's PictureFolderVo when selections inside the grid change.
	 */
	private String showingPictureFolder;

	/**
	 * Scratch value reused by getActionBarHeight when it resolves the theme's action bar size.
	 */
	private final TypedValue mTypedValue = new TypedValue();
	/**
	 * Scratch rectangle reused by interpolate on every scroll event, so scrolling creates no new
	 * objects.
	 */
	private final RectF mRect1 = new RectF();

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// The icon has its final screen position only after the window is laid out and
			// focused. Recording it here gives the fly-to-icon animations a valid target.
			rightIconImg.getLocationOnScreen(rightIconLocations);
		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which comes a few lines
		// later.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Sets up the collapsing header on the detail page. mMinHeaderTranslation is the most
		// negative offset the header may take. getActionBarHeight returns 0 on its first call, so
		// the value here is -mHeaderHeight; for example, a 300 px header can slide up by 300 px.
		mSmoothInterpolator = new AccelerateDecelerateInterpolator();
		mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.parallax_list_header_height);
		mMinHeaderTranslation = -mHeaderHeight + getActionBarHeight();

		// Must run before any findViewById call below, because all the views come from this
		// layout.
		setContentView(R.layout.activity_file_select);
		context = FileSelectActivity.this;
		mInflater = getLayoutInflater();

		androidutil = AndroidUtils.getInstance(context);
		eventUtils = PageEventUtils.getInstance(context);

		// Receivers chosen on the previous screen. Each one becomes a group on the detail page and
		// a tile in the title avatar.
		expendableGroupList = getIntent().getParcelableArrayListExtra("selectuserlist");

		if (expendableGroupList == null) {
			expendableGroupList = new ArrayList<UserInfoVo>();
		} else {
			// 去掉列表中的空项
			Iterator<UserInfoVo> userIterator = expendableGroupList.iterator();
			// Dropping nulls keeps every index lined up with expendableChildList, avatarIds and
			// the detail adapter's groups, which are all built from this list's positions.
			while (userIterator.hasNext()) {
				if (userIterator.next() == null) {
					userIterator.remove();
				}
			}
		}

		showAnim = AnimationUtils.loadAnimation(this, R.anim.tag_show);

		/***************************** 选择文件页面控件 *********************************/
		initTitle(R.string.choose_transmit_file, 0, -1);
		leftIconImg.setOnClickListener(this);
		// The right icon shows the receivers' combined avatar. Tapping it opens the detail page
		// once a send has begun.
		rightIconImg.setVisibility(View.VISIBLE);
		rightIconImg.setOnClickListener(this);
		avatarAnimIv = (TextView) findViewById(R.id.avatarAnimIv);

		mHeader = findViewById(R.id.header);
		mHeaderProgressLayout = (FrameLayout) findViewById(R.id.header_progress_layout);
		mHeaderTimeLayout = (LinearLayout) findViewById(R.id.header_time_layout);
		dragAnimIv = (ImageView) findViewById(R.id.dragAnimIv);
		addAnimLayout = (AbsoluteLayout) findViewById(R.id.addAnimLayout);
		mStatusHeight = getStatusHeight(FileSelectActivity.this);

		// Each receiver's avatar index selects a drawable from KeyConstant.AVATAR_PHOTOS_ARRAY.
		// getAvatarIconBitmap then draws at most the first four as a 2x2 tile.
		int[] avatarIds = new int[expendableGroupList.size()];

		for (int i = 0; i < avatarIds.length; i++) {
			avatarIds[i] = KeyConstant.AVATAR_PHOTOS_ARRAY[expendableGroupList.get(i)
					.getAvatarPhotos()];
		}

		rightIconImg.setImageBitmap(getAvatarIconBitmap(avatarIds));

		sendBtn = (TextView) findViewById(R.id.sendBtn);
		// Nothing is selected yet. Any selection handler enables the button.
		sendBtn.setEnabled(false);
		sendBtn.setOnClickListener(this);

		LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.selectAllLayout);
		selectAllLayout.setOnClickListener(this);
		sendFileCountTv = (TextView) findViewById(R.id.sendFileCountTv);
		sendFileSizeTv = (TextView) findViewById(R.id.sendFileSizeTv);
		selectAllTagIv = (ImageView) findViewById(R.id.selectAllTagIv);

		// The footer starts at zero files and zero bytes. addSendFiles and initialSelectStatus
		// rewrite the same two texts later.
		sendFileCountTv.setText(String.format(getString(R.string.select_send_file_count), 0));

		sendFileSizeTv.setText(String.format(getString(R.string.select_send_file_size),
				Formatter.formatFileSize(FileSelectActivity.this, 0)));

		myCircle = (MyCircle) findViewById(R.id.arcProgressBar);
		transTips = (LinearLayout) findViewById(R.id.transTips);
		mSendReceiveStateLayout = (LinearLayout) findViewById(R.id.sendReceiveStateLayout);

		// Builds the tabs before TransCenter is hooked up. Scans start only when the pager lays
		// out its first primary page.
		initViewPage();

		transCenter = TransCenter.getInstance();
		// Registering the activity lets TransCenter deliver transfer callbacks. onDestroy undoes
		// this with removeMsgHandler.
		transCenter.setMsgHandler(this);

		// Must come after the receiver list is cleaned, because it builds one child list per
		// receiver and expands group 0.
		InitializeSendLayout();

		// The current batch of selected items. Selection handlers add to it and remove from it;
		// startSendFiles empties it after queueing.
		transFileList = new ArrayList<TransFileInfoVo>();
		// The shake listener is registered in onResume and unregistered in onPause, so shakes only
		// count while the screen is in front.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * Inflates the six tab pages, keeps their list and grid views in fields, adds an empty-state
	 * view to each page, and wires the click, long-click, side bar and page-change listeners. The
	 * order of mViews must match the tab titles, the icons and the setPrimaryItem cases.
	 */
	private void initViewPage() {
		tabTitles = getResources().getStringArray(R.array.viewPageTitles);
		tabTitleIcons = new int[] { R.drawable.icon_btn_photo_normal,
				R.drawable.icon_btn_picture_normal, R.drawable.icon_btn_video_normal,
				R.drawable.icon_btn_music_normal, R.drawable.icon_btn_application_normal,
				R.drawable.icon_btn_contact_normal };

		// Video and audio inflate the same drag_listview layout separately, so each tab gets its
		// own view tree.
		View photoView = mInflater.inflate(R.layout.photo_sticky_grid_layout, null);
		View pictureView = mInflater.inflate(R.layout.picture_drag_gridview, null);
		View videoView = mInflater.inflate(R.layout.drag_listview, null);
		View audioView = mInflater.inflate(R.layout.drag_listview, null);
		View appView = mInflater.inflate(R.layout.app_drag_gridview, null);
		View contactView = mInflater.inflate(R.layout.contact_drag_listview, null);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		mViews = new ArrayList<View>();
		mViews.add(photoView);
		mViews.add(pictureView);
		mViews.add(videoView);
		mViews.add(audioView);
		mViews.add(appView);
		mViews.add(contactView);

		// The picture tab stacks a folder list and a folder grid in one page. Exactly one of them
		// is visible at a time, and several handlers branch on which one it is.
		pictureListViewLayout = (FrameLayout) pictureView.findViewById(R.id.pictureFolderListView);
		pictureGridViewLayout = (FrameLayout) pictureView.findViewById(R.id.pictureFolderGridView);
		photo_gridview = (StickyGridHeadersGridView) photoView
				.findViewById(R.id.photo_drag_gridview);
		// A transparent selector keeps the grid's default press highlight off the photo cells.
		photo_gridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		pictureListView = (DragListView) pictureView.findViewById(R.id.drag_listview);
		pictureGridView = (DragGridView) pictureView.findViewById(R.id.photo_drag_gridview);
		video_listview = (DragListView) videoView.findViewById(R.id.drag_listview);
		music_listview = (DragListView) audioView.findViewById(R.id.drag_listview);
		app_gridview = (DragGridView) appView.findViewById(R.id.app_drag_gridview);
		contactsListView = (DragListView) contactView.findViewById(R.id.drag_listview);

		contactTitleLayout = (LinearLayout) contactView.findViewById(R.id.contactTitleLayout);
		contactTitleTv = (TextView) contactView.findViewById(R.id.contactTitleTv);
		contactSideBar = (SideBar) contactView.findViewById(R.id.contactSideBar);
		contactSortTips = (TextView) contactView.findViewById(R.id.contactSortTips);
		// The side bar shows the touched letter in contactSortTips while the finger moves along
		// it.
		contactSideBar.setTextView(contactSortTips);
		contactSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			// Jumps to the first contact whose sort letter matches the touched letter. A result of
			// -1 means no contact starts with that letter, so the list does not move. The catch
			// also covers touches made before the contacts adapter exists.
			@Override
			public void onTouchingLetterChanged(String s) {
				try {
					int position = contactListAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						contactsListView.setSelection(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		contactsListView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Works only once contacts are loaded. The title layout sits over the list and
				// shows the letter of the top row.
				if (contactListAdapter != null && contactListAdapter.getCount() > 0) {
					// Sections are the character code of each contact's sort letter, not indexes
					// into a section array.
					int section = getSectionForPosition(firstVisibleItem);
					// 当联系人只有一个时
					if (contactListAdapter.getCount() == 1) {
						MarginLayoutParams params = (MarginLayoutParams) contactTitleLayout
								.getLayoutParams();
						// With a single row nothing can push the title, so it stays pinned at
						// margin 0 and shows that row's letter.
						params.topMargin = 0;
						contactTitleLayout.setLayoutParams(params);
						contactTitleTv.setText(ContactManager.getAlpha(contactListAdapter.getItem(
								getPositionForSection(section)).getSortKey()));
					} else {
						// If the row just below the top one is where the next letter's section
						// starts, that row's header is about to reach the title.
						int nextSection = getSectionForPosition(firstVisibleItem + 1);
						int nextSecPosition = getPositionForSection(+nextSection);
						// The title text and margin are reset only when the top row changes. This
						// stops flicker during small scrolls.
						if (firstVisibleItem != lastFirstVisibleItem) {
							MarginLayoutParams params = (MarginLayoutParams) contactTitleLayout
									.getLayoutParams();
							params.topMargin = 0;
							contactTitleLayout.setLayoutParams(params);
							contactTitleTv.setText(ContactManager.getAlpha(contactListAdapter.getItem(
									getPositionForSection(section)).getSortKey()));
						}
						// Pushes the title out of the way. If the top row's bottom has moved above
						// the title's height, the title shifts up by the gap; for example, a 40 px
						// title and a bottom at 25 px give a top margin of -15.
						if (nextSecPosition == firstVisibleItem + 1) {
							View childView = view.getChildAt(0);

							if (childView != null) {
								int titleHeight = contactTitleLayout.getHeight();
								int bottom = childView.getBottom();
								MarginLayoutParams params = (MarginLayoutParams) contactTitleLayout
										.getLayoutParams();
								if (bottom < titleHeight) {
									float pushedDistance = bottom - titleHeight;
									params.topMargin = (int) pushedDistance;
									contactTitleLayout.setLayoutParams(params);
								} else {
									// Once the top row is tall enough again, the title is put back
									// at margin 0. The check skips the relayout when it is already
									// there.
									if (params.topMargin != 0) {
										params.topMargin = 0;
										contactTitleLayout.setLayoutParams(params);
									}
								}
							}
						}
						lastFirstVisibleItem = firstVisibleItem;
					}
				}

			}
		});

		// One empty-state view for each tab. Photos and pictures share the same message. Each view
		// is added as child 1 of its list's parent and attached with setEmptyView when a scan
		// reports no items.
		photoEmpty = getEmptyView(R.string.empty_photo);
		pictureEmpty = getEmptyView(R.string.empty_photo);
		vedioEmpty = getEmptyView(R.string.empty_vedio);
		musicEmpty = getEmptyView(R.string.empty_music);
		appEmpty = getEmptyView(R.string.empty_application);
		contactsEmpty = getEmptyView(R.string.empty_contact);

		((ViewGroup) photo_gridview.getParent()).addView(photoEmpty, 1);
		((ViewGroup) pictureListView.getParent()).addView(pictureEmpty, 1);
		((ViewGroup) video_listview.getParent()).addView(vedioEmpty, 1);
		((ViewGroup) music_listview.getParent()).addView(musicEmpty, 1);
		((ViewGroup) app_gridview.getParent()).addView(appEmpty, 1);
		((ViewGroup) contactsListView.getParent()).addView(contactsEmpty, 1);

		// One ItemClickListener serves all six views and tells them apart by the parent it
		// receives.
		ItemClickListener onItemClickListener = new ItemClickListener();
		pictureListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped folder in the grid. A new grid adapter wraps that folder's
				// image list from pictureFolderMap, the grid replaces the list, and the select-all
				// icon is recomputed against the grid's items.
				showingPictureFolder = pictureFolderListAdapter.getItem(position).getFolderName();
				pictureFolderGridAdapter = new PictureFolderGridAdapter(context,
						pictureFolderMap.get(showingPictureFolder));
				setGridAdapter(pictureFolderGridAdapter, pictureGridView);
				pictureFolderGridAdapter.notifyDataSetChanged();
				pictureGridViewLayout.setVisibility(View.VISIBLE);
				pictureListViewLayout.setVisibility(View.GONE);
				updateAllSelectState();
			}
		});

		photo_gridview.setOnItemClickListener(onItemClickListener);
		pictureGridView.setOnItemClickListener(onItemClickListener);
		music_listview.setOnItemClickListener(onItemClickListener);
		video_listview.setOnItemClickListener(onItemClickListener);
		app_gridview.setOnItemClickListener(onItemClickListener);
		contactsListView.setOnItemClickListener(onItemClickListener);

		ItemLongClickListener onItemLongClickListener = new ItemLongClickListener();
		// Each drag view is given mHandler. The drag cases in mHandler then finish the drag:
		// MSG_DRAG_BITMAP sets the image, MSG_POSITION flies it to the avatar, and MSG_CANCEL_DRAG
		// only re-enables paging.
		pictureListView.setHandler(mHandler);
		pictureListView.setOnItemLongClickListener(onItemLongClickListener);
		photo_gridview.setHandler(mHandler);
		photo_gridview.setOnItemLongClickListener(onItemLongClickListener);

		pictureGridView.setHandler(mHandler);
		pictureGridView.setOnItemLongClickListener(onItemLongClickListener);

		music_listview.setHandler(mHandler);
		music_listview.setOnItemLongClickListener(onItemLongClickListener);
		video_listview.setHandler(mHandler);
		video_listview.setOnItemLongClickListener(onItemLongClickListener);
		app_gridview.setHandler(mHandler);
		app_gridview.setOnItemLongClickListener(onItemLongClickListener);
		contactsListView.setHandler(mHandler);
		contactsListView.setOnItemLongClickListener(onItemLongClickListener);

		// The adapter must be set before the indicator is bound to the pager, because the
		// indicator builds its tabs from the adapter's titles and icons.
		mViewPager.setAdapter(new MyViewPageAdapter());
		mViewPager.setCurrentItem(0);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(mViewPager);
		indicator.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Each tab keeps its own selection, so the select-all icon is recomputed for the
				// page just selected.
				updateAllSelectState();
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Builds a full-size empty-state view showing the given message resource.
	 */
	private View getEmptyView(int msgId) {
		View emptyView = mInflater.inflate(R.layout.empty_view, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.emptyText);
		emptyText.setText(msgId);
		return emptyView;
	}

	/**
	 * Serves the prebuilt pages in mViews by position and starts each tab's content scan the first
	 * time the tab becomes primary.
	 */
	private class MyViewPageAdapter extends PagerAdapter implements IconPagerAdapter {

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the title lookup inside the array for any position the indicator
			// asks about.
			return tabTitles[position % tabTitles.length];
		}

		@Override
		public int getCount() {
			// The page count follows the icons array, which has six entries matching the six views
			// in mViews.
			return tabTitleIcons.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages live for the whole activity in mViews. Instantiating only attaches the same
			// view again, and destroyItem only detaches it, so scrolled positions and adapters
			// survive paging.
			container.addView(mViews.get(position), 0);

			return mViews.get(position);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			Log.i(TAG, "setPrimaryItem Position = " + position);
			// The pager calls this whenever it settles on a page. The selection flag for that
			// position makes each scan task run once per activity, even when the user comes back
			// to the tab. Each task is given mHandler, whose MSG_SCAN_* and MSG_UPDATE_CONTACTS
			// cases take in the results.
			switch (position) {
			case 0:
				if (selection[position] == false) {
					selection[position] = true;
					new ScanImageAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
				break;
			case 1:
				if (selection[position] == false) {
					selection[position] = true;
					new ScanImageFolderAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
				break;
			case 2:
				if (selection[position] == false) {
					selection[position] = true;
					new ScanVideoAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
				break;
			case 3:
				if (selection[position] == false) {
					selection[position] = true;
					new ScanMusicAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
				break;
			case 4:
				if (selection[position] == false) {
					selection[position] = true;
					new ScanAppAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
				break;
			case 5:
				if (selection[position] == false) {
					selection[position] = true;
					// The contacts task is kept in a field because MSG_UPDATE_CONTACTS reads the
					// finished list from it, then drops the reference.
					scanContactAsyncTask = new ScanContactsAsyncTask(FileSelectActivity.this, mHandler);
					scanContactAsyncTask.execute();
				}
				break;
			case 6:
				if (selection[position] == false) {
					selection[position] = true;
					new QueryHistoryAsyncTask(FileSelectActivity.this, mHandler).execute();
				}
			default:
				break;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are the views themselves, so identity is the match.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public int getIconResId(int index) {
			return tabTitleIcons[index];
		}

	}

	/**
	 * Queues every item in transFileList with TransCenter, marks each one sent (1003) with the
	 * queue index TransCenter returns, counts items by type for analytics, and marks fully
	 * selected picture folders as sent. It must run before startSendFiles clears transFileList,
	 * and it creates allTransFileList, which startSendFiles appends to.
	 */
	private void addSendFiles() {
		Gson gosn = new Gson();
		SendCountVo sendCountVo = new SendCountVo();
		sendCountVo.setSendDate(AndroidUtils.getCurrentDate());
		List<SendAppInfoVo> sendAppInfoList = new ArrayList<SendAppInfoVo>();
		for (int i = 0; i < transFileList.size(); i++) {
			TransFileInfoVo transFileInfoVo = transFileList.get(i);
			int fileType = transFileInfoVo.getFileType();
			// TransCenter writes the item's index into index[0]. sendCallBack and
			// H_File_Send_Process later match callbacks to items by this value.
			int[] index = new int[2];
			// Type 4 items are contacts. Each is sent as its Gson JSON text, and the JSON's byte
			// length is added to both delivered-byte counters at once.
			if (fileType == 4) {
				String content = gosn.toJson(transFileList.get(i));
				transCenter.AddContact(content.getBytes(), content.getBytes().length, index);
				sendFileCurrentSize += content.getBytes().length;
				currentSendSize += content.getBytes().length;
			} else {
				// All other types are queued by path, with the part after the last '/' as the
				// name. Types 0 to 3 are tallied as pictures, audio, video and apps.
				String filePath = transFileInfoVo.getFilePath();
				transCenter.AddFile(filePath.getBytes(), GetName(filePath).getBytes(), fileType,
						index);
				if (fileType == 0) {
					sendCountVo.setPictureCount(sendCountVo.getPictureCount() + 1);
				} else if (fileType == 1) {
					sendCountVo.setAudioCount(sendCountVo.getAudioCount() + 1);
				} else if (fileType == 2) {
					sendCountVo.setVedioCount(sendCountVo.getVedioCount() + 1);
				} else if (fileType == 3) {
					sendCountVo.setAppCount(sendCountVo.getAppCount() + 1);
					//统计应用信息数据库
					SendAppInfoVo sendAppInfoVo = AndroidUtils.getInstance(context)
							.getAppInfoByFile(filePath);
					if (sendAppInfoVo != null) {
						sendAppInfoList.add(sendAppInfoVo);
					}
				}
			}
			// Taps and long presses ignore items in state 1003, and the adapters draw them dimmed.
			transFileInfoVo.setFileState(1003);
			transFileInfoVo.setFileIndex(index[0]);
		}

		// 已全选的文件夹标记为已发送
		if (pictureFolderListAdapter != null && !pictureFolderListAdapter.isEmpty()) {
			for (int i = 0; i < pictureFolderListAdapter.getCount(); i++) {
				PictureFolderVo folderVo = pictureFolderListAdapter.getItem(i);
				// A folder whose images were all selected (state 2) becomes state 3.
				// PictureFolderListAdapter then hides its tag and treats its tag as inert.
				if (folderVo.getSelectState() == 2) {
					folderVo.setSelectState(3);
				}
			}
		}

		if (allTransFileList == null) {
			allTransFileList = new ArrayList<TransFileInfoVo>();
		}

		// Shows the count and size of the batch just queued. initialSelectStatus, run at the end
		// of startSendFiles, puts both back to zero.
		sendFileCountTv.setText(String.format(getString(R.string.select_send_file_count),
				transFileList.size()));
		sendFileSizeTv
				.setText(String.format(getString(R.string.select_send_file_size),
						Formatter.formatFileSize(FileSelectActivity.this, sendFileTotalSize)));
		sendBtn.setEnabled(false);
		// Reports this batch's per-type counts. Only batches containing at least one matched app
		// also report app details.
		eventUtils.onSend(sendCountVo);

		if (sendAppInfoList != null && !sendAppInfoList.isEmpty()) {
			eventUtils.onSendApp(sendAppInfoList);
		}
	}

	/**
	 * Elapsed send time in milliseconds. It grows by 1000 per timer tick while not paused and is
	 * shown as mm:ss.
	 */
	private long sendFileTimes;
	/**
	 * Latest progress for each file index, stored as {user, size, position}, recorded while the
	 * detail page is hidden. Opening the detail page copies it into the list items and clears the
	 * map.
	 */
	private Map<Integer, Integer[]> transProgressMap;
	/**
	 * Bytes of every batch queued so far, counted once and not per receiver.
	 */
	private long allTransFileSize;
	/**
	 * Bytes of the current selection. It goes up and down with each select and unselect and is
	 * reset to 0 after queueing.
	 */
	private long sendFileTotalSize;
	/**
	 * Every item queued since the screen opened. sendCallBack searches it by queue index to attach
	 * receivers.
	 */
	private List<TransFileInfoVo> allTransFileList;
	private WifiManager mWifimanager;
	private MyCircle myCircle;
	/**
	 * Bytes delivered since the progress bar last emptied. It is the numerator of the bar width.
	 */
	private long currentSendSize;

	private SensorManager sensorManager;

	/**
	 * 摇动手机发送已选文件
	 */
	private final SensorEventListener sensorEventListener = new SensorEventListener() {

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			// Accelerometer values are in m/s², so 17 is well above the roughly 9.8 of gravity
			// alone. Any single axis past it counts as a shake.
			int medumValue = 17;
			// Fires only when no send is in flight and something is selected. The sending flag
			// then blocks further triggers until initialSelectStatus clears it.
			if ((Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue)
					&& !sending && transFileList != null && !transFileList.isEmpty()) {
				sending = true;
				vibrator.vibrate(200);
				// Follows the same path as the send button, so a shake and a tap share the
				// receiver check, the animations and startSendFiles.
				mHandler.sendEmptyMessage(MSG_SHAKE);
			}
		}
	};

	/**
	 * Adds the bytes delivered in this session to the running total stored in preferences under
	 * key_trans_file_total_size, then zeroes the counters, the detail page readouts and the
	 * pending selection. removeLeaveCount also forgets receivers that left; every call here passes
	 * true.
	 */
	private void deleteSendFiles(boolean removeLeaveCount) {
		long oldSize = spf.getLong("key_trans_file_total_size", 0);
		spf.edit().putLong("key_trans_file_total_size", sendFileCurrentSize + oldSize)
				.commit();

		sendFileTotalSize = 0;
		sendFileTotalSizeTv.setText("0 M");
		sendFileCurrentSize = 0;
		oneFileCurrentSize = 0;
		sendFileSizePercentTv.setText("0");
		sendFileTimes = 0;
		sendFileTimesTv.setText("00:00");
		if (removeLeaveCount) {
			userLeaveCount = 0;
		}
		if (transFileList != null) {
			transFileList.clear();
		}
	}

	/**
	 * Redraws every loaded tab so items just marked 1003 show as sent, resets the footer counts
	 * and the select-all icon, and clears the sending flag so a shake can start the next batch.
	 */
	private void initialSelectStatus() {
		if (musiclistadapter != null && musiclistadapter.getCount() > 0) {
			musiclistadapter.notifyDataSetChanged();
		}

		if (photogriddapter != null && photogriddapter.getCount() > 0) {
			photogriddapter.notifyDataSetChanged();
		}

		if (videolistadapter != null && videolistadapter.getCount() > 0) {
			videolistadapter.notifyDataSetChanged();
		}

		if (applistadapter != null && !applistadapter.isEmpty()) {
			applistadapter.notifyDataSetChanged();
		}

		if (contactListAdapter != null && !contactListAdapter.isEmpty()) {
			contactListAdapter.notifyDataSetChanged();
		}

		if (pictureFolderListAdapter != null && !pictureFolderListAdapter.isEmpty()) {
			pictureFolderListAdapter.notifyDataSetChanged();
		}

		if (pictureFolderMap != null && pictureFolderGridAdapter != null) {
			pictureFolderGridAdapter.notifyDataSetChanged();
		}

		sendFileCountTv.setText(String.format(getString(R.string.select_send_file_count), 0));
		sendFileSizeTv.setText(String.format(getString(R.string.select_send_file_size),
				Formatter.formatFileSize(FileSelectActivity.this, 0)));
		selectAllTagIv.setImageResource(R.drawable.select_all_no);

		sending = false;
	}

	/**
	 * Flies a snapshot of a selected cell into the receivers' avatar icon. The view's drawing
	 * cache is copied onto an ImageView placed in addAnimLayout at the view's screen position;
	 * then an arc move and a shrink to zero run together for 500 ms.
	 */
	private void startSendAnim(View view) {
		int[] viewLocation = new int[2];
		view.getLocationOnScreen(viewLocation);
		ImageView iv = new ImageView(this);
		iv.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		view.setDrawingCacheEnabled(true);
		// The cache is copied because it is destroyed two lines later, and the snapshot must
		// outlive it.
		Bitmap vbm = Bitmap.createBitmap(view.getDrawingCache());
		iv.setImageBitmap(vbm);
		view.destroyDrawingCache();
		AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(view.getWidth(),
				view.getHeight(), viewLocation[0], viewLocation[1] - mStatusHeight);
		addAnimLayout.addView(iv, absParams);
		// Moves the snapshot's origin onto the icon, corrected by half the size difference so the
		// centres meet. For example, an icon at x 900, a view at x 100, a 200 px snapshot and a 60
		// px icon give toX = 900 - 100 - (100 - 30) = 730.
		int toX = rightIconLocations[0] - viewLocation[0]
				- (iv.getWidth() / 2 - rightIconImg.getWidth() / 2);
		int toY = -(viewLocation[1] - mStatusHeight - rightIconLocations[1] + iv.getHeight() / 2);
		ArcTranslateAnimation arca = new ArcTranslateAnimation(0, toX, 0, toY, 500);
		AnimationSet anim = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.addAnimation(sa);
		anim.addAnimation(arca);
		anim.setDuration(500);
		anim.setFillAfter(true);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				androidutil.ringVibrator(4);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Every animation end restarts the delayed message. When several snapshots fly at
				// once this yields a single MSG_INVOLVING_ANIM, and so a single startSendFiles,
				// 300 ms after the last one lands.
				mHandler.removeMessages(MSG_INVOLVING_ANIM);
				mHandler.sendEmptyMessageDelayed(MSG_INVOLVING_ANIM, 300);
			}
		});
		iv.startAnimation(anim);
	}

	/**
	 * Finishes a drag. dragAnimIv flies from the drop point in gridViewItemLocations to the avatar
	 * icon with the same arc and shrink as startSendAnim, and the send starts when the animation
	 * ends.
	 */
	private void startAnimation() {
		int toX = rightIconLocations[0] - gridViewItemLocations[0]
				- (dragAnimIv.getWidth() / 2 - rightIconImg.getWidth() / 2);
		int toY = -(gridViewItemLocations[1] - rightIconLocations[1] + dragAnimIv.getHeight() / 2);
		ArcTranslateAnimation arca = new ArcTranslateAnimation(0, toX, 0, toY, 500);
		AnimationSet anim = new AnimationSet(true);
		ScaleAnimation sa = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.addAnimation(sa);
		anim.addAnimation(arca);
		anim.setDuration(500);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				androidutil.ringVibrator(4);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The drop itself sends the batch, without going through the MSG_SHAKE receiver
				// check.
				startSendFiles();
			}
		});
		dragAnimIv.startAnimation(anim);
		dragAnimIv.setVisibility(View.GONE);
	}

	/**
	 * Builds the detail page, the second flipper child. It contains one expandable group per
	 * receiver with the items sent to them, a collapsing header with byte, percent and time
	 * readouts, and the continue and finish buttons.
	 */
	private void InitializeSendLayout() {
		mySendViewFlipper = (MyViewFlipper) findViewById(R.id.mySendViewFlipper);

		continue_to_send = (TextView) findViewById(R.id.continue_to_send);
		finish_send = (TextView) findViewById(R.id.finish_send);

		expendableListView = (ExpandableListView) findViewById(R.id.expendableListView);
		// One child list per receiver, index-aligned with expendableGroupList. sendCallBack
		// appends to these lists as TransCenter reports each item going to a receiver.
		expendableChildList = new ArrayList<List<TransFileInfoVo>>();
		for (int i = 0; i < expendableGroupList.size(); i++) {
			expendableChildList.add(new ArrayList<TransFileInfoVo>());
		}

		sendFileTotalSizeTv = (TextView) findViewById(R.id.sendFileTotalSizeTv);
		sendFileSizePercentTv = (TextView) findViewById(R.id.sendFileSizePercentTv);
		sendFileTimesTv = (TextView) findViewById(R.id.sendFileTimesTv);
		sendFileUserCountTv = (TextView) findViewById(R.id.sendFileUserCountTv);
		// Shows how many receivers were chosen; this count is not updated when receivers leave.
		sendFileUserCountTv.setText(String.format(
				getString(R.string.receiver_count_prompt_text_recent_send),
				expendableGroupList.size()));

		sendFileFailCountTv = (TextView) findViewById(R.id.sendFileFailCountTv);
		sendFileFailCountTv.setText(String.format(getString(R.string.fail_send_prompt_text_recent),
				sendFileFailCount));

		fileSelectFootLayout = (LinearLayout) findViewById(R.id.fileSelectFootLayout);

		finish_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				eventUtils.onEvent("802");
				// Asks for confirmation with a cancel button. Only the OK button stops the
				// transfer and leaves the screen.
				showNoReceiverDialog(R.string.cancle_send_prompt_text_recent_send, true);
			}
		});

		continue_to_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to the selection page so more items can be picked while the send
				// continues.
				if (mySendViewFlipper.getDisplayedChild() == 1) {
					eventUtils.onEvent("801");
					mySendViewFlipper.showPrevious();
					titleTv.setText(R.string.choose_transmit_file);
					rightIconImg.setVisibility(View.VISIBLE);
					avatarAnimIv.setVisibility(View.VISIBLE);
				}
			}
		});

		expendableAdapter = new SendFilesExpendableAdapter(this, expendableGroupList,
				expendableChildList);
		// A placeholder as tall as the collapsing header, so the first rows start below the
		// header. getScrollY adds its height once it scrolls off.
		mPlaceHolderView = getLayoutInflater().inflate(R.layout.fragment_header, expendableListView,
				false);
		expendableListView.addHeaderView(mPlaceHolderView);
		expendableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Moves the header up with the list, but never past mMinHeaderTranslation. The
				// ratio is how far it has collapsed: a 300 px header at scrollY 100 gives a
				// translation of -100 and a ratio of about 0.33. The title switches to the summary
				// text once the header is fully collapsed.
				int scrollY = getScrollY();
				mHeader.setTranslationY(Math.max(-scrollY, mMinHeaderTranslation));
				float ratio = clamp(mHeader.getTranslationY() / mMinHeaderTranslation, 0.0f, 1.0f);
				interpolate(mSendReceiveStateLayout, getActionBarIconView(),
						mSmoothInterpolator.getInterpolation(ratio));
				setTitleAlpha(clamp(5.0F * ratio - 4.0F, 0.0F, 1.0F));
				if (mHeader.getTranslationY() <= mMinHeaderTranslation) {
					setTitleText(true);
				} else {
					setTitleText(false);
				}
			}
		});

		expendableListView.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
					int childPosition, long id) {
				// Opens the tapped item with Util.openFile only when the indexes are in range and
				// the item is neither an app (type 3) nor a contact (type 4).
				if (expendableChildList != null
						&& expendableChildList.size() > groupPosition
						&& expendableChildList.get(groupPosition).size() > childPosition
						&& expendableChildList.get(groupPosition).get(childPosition).getFileType() != 3
						&& expendableChildList.get(groupPosition).get(childPosition).getFileType() != 4) {
					// 打开文件
					Util.openFile(
							context,
							expendableChildList.get(groupPosition).get(childPosition)
									.getFilePath());
				}
				return false;
			}
		});

		expendableListView.setAdapter(expendableAdapter);

		// Expands the first receiver's group, so items sent to them are visible as soon as the
		// page opens.
		expendableListView.expandGroup(0);
	}

	private void setTitleAlpha(float alpha) {
	}

	/**
	 * Used only on the detail page. Once the header has fully collapsed, the title shows the total
	 * expected bytes and the percent delivered; for example, 50 MB of 200 MB gives 25%. Otherwise
	 * it shows the plain details title.
	 */
	private void setTitleText(boolean isHide) {
		if (mySendViewFlipper.getDisplayedChild() == 1) {
			if (isHide) {
				String titleString = getResources().getString(R.string.totalSend)
						+ Formatter.formatFileSize(FileSelectActivity.this, allSendFileTotalSize)
						+ "    "
						+ String.format(getString(R.string.title_bar_bottom_text),
								(sendFileCurrentSize * 100 / allSendFileTotalSize) + "%");
				titleTv.setText(titleString);
			} else {
				titleTv.setText(R.string.send_details);
			}
		}
	}

	/**
	 * Limits value to a range. Despite the parameter names, the second argument is the lower bound
	 * and the third the upper, so clamp(1.3f, 0f, 1f) returns 1 and clamp(-0.2f, 0f, 1f) returns
	 * 0.
	 */
	public static float clamp(float value, float max, float min) {
		return Math.max(Math.min(value, min), max);
	}

	@SuppressLint("NewApi")
	private void interpolate(View target, View iconView, float interpolation) {
		getOnScreenRect(mRect1, target);
		final float scaleX = 1.0F + interpolation * (0 / mRect1.width() - 1.0F);
		final float scaleY = 1.0F + interpolation * (0 / mRect1.height() - 1.0F);
		final float translationX = 0.5F * (interpolation * 0);
		final float translationY = 0.5F * (interpolation * (0 - mRect1.top - mRect1.bottom));
		target.setTranslationX(translationX);
		target.setTranslationY(translationY - mHeader.getTranslationY());
		mHeaderProgressLayout.setScaleX(scaleX);
		mHeaderTimeLayout.setScaleX(scaleX);
		target.setScaleY(scaleY);
	}

	private RectF getOnScreenRect(RectF rect, View view) {
		// Uses the view's bounds relative to its parent, not its screen position.
		rect.set(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
		return rect;
	}

	public int getScrollY() {
		// Estimates how far the list has scrolled, assuming rows of equal height, and adds the
		// placeholder height once it is off screen. For example, with the first visible position
		// 3, rows 100 px tall, the top row at -20 and a 300 px header: 20 + 300 + 300 = 620. An
		// empty list gives 0.
		View child = expendableListView.getChildAt(0);
		if (child != null) {
			int firstVisiblePosition = expendableListView.getFirstVisiblePosition();
			int top = child.getTop();
			int headerHeight = 0;
			if (firstVisiblePosition >= 1) {
				headerHeight = mPlaceHolderView.getHeight();
			}
			return -top + firstVisiblePosition * child.getHeight() + headerHeight;
		}
		return 0;
	}

	private String GetName(String path) {
		// With no '/' in the path, lastIndexOf gives -1 and the whole path becomes the name.
		int index = path.lastIndexOf("/");
		String fileName = path.substring(index + 1);
		return fileName;
	}

	/**
	 * Decodes each avatar resource to a bitmap and passes them to the Bitmap overload.
	 */
	private Bitmap getAvatarIconBitmap(int[] mIconIds) {
		Bitmap[] mIcons = new Bitmap[mIconIds.length];
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		for (int i = 0; i < mIconIds.length; i++) {
			Bitmap b = BitmapFactory.decodeResource(getResources(), mIconIds[i]);
			mIcons[i] = b;
		}
		return getAvatarIconBitmap(mIcons);
	}

	/**
	 * Draws up to four icons, each scaled to 60x60, into a 128x128 tile at (0,0), (64,0), (0,64)
	 * and (64,64). This forms a 2x2 grid with a 4 px gap. Null bitmaps leave their cell empty, and
	 * icons beyond the fourth are not drawn.
	 */
	private Bitmap getAvatarIconBitmap(Bitmap[] mIcons) {
		Bitmap bitmap = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(bitmap);
		mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		int newWidth = 60;
		int newHeight = 60;
		for (int i = 0; i < mIcons.length && i < 4; i++) {
			Bitmap b = mIcons[i];
			if (b != null) {
				Matrix matrix = new Matrix();
				int curWidth = b.getWidth();
				int curHeight = b.getHeight();
				float scaleWidth = ((float) newWidth) / curWidth;
				float scaleHeight = ((float) newHeight) / curHeight;
				matrix.postScale(scaleWidth, scaleHeight);
				if (i == 0) {
					matrix.postTranslate(0, 0);
				} else if (i == 1) {
					matrix.postTranslate(64, 0);
				} else if (i == 2) {
					matrix.postTranslate(0, 64);
				} else if (i == 3) {
					matrix.postTranslate(64, 64);
				}
				mCanvas.drawBitmap(b, matrix, null);
			}
		}
		return bitmap;
	}

	public int getActionBarHeight() {
		// Once a height has been cached, later calls return it directly.
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		getTheme().resolveAttribute(android.R.attr.actionBarSize, mTypedValue, true);
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(mTypedValue.data,
				getResources().getDisplayMetrics());

		// 首次调用只缓存高度，返回0
		return 0;
	}

	private int mMinHeaderTranslation;
	private int mActionBarHeight;
	private View mHeader;
	private View mPlaceHolderView;
	private AccelerateDecelerateInterpolator mSmoothInterpolator;
	private int mHeaderHeight;
	private int mStatusHeight;

	/**
	 * The view at android.R.id.home is passed to interpolate for each scroll event.
	 */
	private ImageView getActionBarIconView() {
		return (ImageView) findViewById(android.R.id.home);
	}

	@Override
	protected void onResume() {
		// The shake listener is active only while the activity is in the foreground; onPause
		// removes it.
		super.onResume();
		if (sensorManager != null) {
			sensorManager.registerListener(sensorEventListener,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_NORMAL);
		}

		isActivityBackstage = false;
		// Also clears the background flag, so dialogs show again and a finished send no longer
		// posts a notification.
		eventUtils.onEvent("700");
	}

	@Override
	protected void onStop() {
		// Set before stopping, so callbacks arriving while the activity is hidden post a
		// notification and skip dialogs.
		isActivityBackstage = true;
		eventUtils.storeToDatabase();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is handled in this order: first leave the detail page, then go from the
		// folder grid back to the folder list, then ask for confirmation if a send has started,
		// and only then finish.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (mySendViewFlipper.getDisplayedChild() == 1) {
				mySendViewFlipper.showPrevious();
				titleTv.setText(R.string.choose_transmit_file);
				rightIconImg.setVisibility(View.VISIBLE);
				avatarAnimIv.setVisibility(View.VISIBLE);
				return true;
			}
			if (mViewPager.getCurrentItem() == 1
					&& pictureListViewLayout.getVisibility() == View.GONE) {
				pictureGridViewLayout.setVisibility(View.GONE);
				pictureListViewLayout.setVisibility(View.VISIBLE);
				updateAllSelectState();
				// The grid adapter is refreshed so its cells match selection changes made from the
				// folder list.
				pictureFolderGridAdapter.notifyDataSetChanged();
				return true;
			}
			if (timer != null) {
				showTipsDialog(R.string.exit_prompt_text);
				return true;
			}
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy ----------------------------- ");
		// Stores the bytes delivered and clears state before the transfer stops, then cancels both
		// timers and unregisters from TransCenter so no callback reaches a destroyed activity.
		deleteSendFiles(true);
		transCenter.StopSend();
		if (timer != null) {
			timer.cancel();
		}
		if (arcTimer != null) {
			arcTimer.cancel();
		}
		transCenter.removeMsgHandler(this);
		// Frees the image loader's memory cache used by the photo and folder adapters.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}

	@Override
	public void user_in(M_UserIn msg) {
		// Each TransCenter callback wraps its payload in a Message for mHandler. The handling then
		// runs in order on the thread that owns the handler.
		Message _msg = new Message();
		_msg.what = MSG_USER_IN;
		_msg.obj = msg;
		Log.e("weichuan", "new user:" + msg.name + " index:" + msg.index);
		mHandler.sendMessage(_msg);
	}

	@Override
	public void user_leave(M_UserLeave msg) {
		Message _msg = new Message();
		_msg.what = MSG_USER_LEAVE;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_send(M_FileSend msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_SEND;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_send_process(M_FileSendProcess msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_SEND_PROCESS;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_send_error(M_FileSendError msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_SEND_ERROR;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void wifi_conn_ok(M_WifiConnOk msg) {
		Message _msg = new Message();
		_msg.what = MSG_WIFI_CONN_OK;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void wifi_dissed() {
		Message _msg = new Message();
		_msg.what = MSG_WIFI_DISSED;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv(M_FileRecv msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_RECV;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv_process(M_FileRecvProcess msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_RECV_PROCESS;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_recv_error(M_FileRecvError msg) {
		Message _msg = new Message();
		_msg.what = MSG_FILE_RECV_ERROR;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void file_stop_send() {
	}

	@Override
	public void recv_finished() {
	}

	@Override
	public void send_finished(M_FileSendFinish msg) {
		Log.i(TAG, "send_finished");
		Message _msg = new Message();
		_msg.what = MSG_SEND_FINISH;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	@Override
	public void recv_needconfirm(M_RecvNeedConfirm msg) {
	}

	@Override
	public void recv_confirmfail(M_RecvConfirmfail msg) {
		Log.i(TAG, "recv_confirmfail");
		Message _msg = new Message();
		_msg.what = MSG_RECV_CONFIRM_FAIL;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	public void H_User_In(Message msg) {
		// 用户进入
	}

	/**
	 * Marks the departed receiver offline by matching its user id to the message index, and shows
	 * a toast. If no receiver is still online, it shows the no-receiver dialog, collapses the
	 * progress bar, pauses the timer and shows the footer.
	 */
	public void H_User_Leave(Message msg) {
		// 用户离开
		userLeaveCount++;
		Log.i(TAG, "H_User_Leave: leaveCount=" + userLeaveCount);
		M_UserLeave _msg = (M_UserLeave) msg.obj;
		for (UserInfoVo userInfo : expendableGroupList) {
			if (userInfo.getUserId() == _msg.index) {
				userInfo.setIsOnLine(0);
				Toast.makeText(
						context,
						String.format(
								getResources()
										.getString(R.string.userleaved_and_send_defeated),
								userInfo.getUserName())
								+ getResources().getString(
										R.string.have_not_use_for_long_time),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

		Log.e(TAG, "------------------expendableGroupList.size()---"
				+ expendableGroupList.size());
		// Any single receiver still marked online (1) keeps the screen going.
		boolean allUserIsLeaver = true;
		for (UserInfoVo userInfo : expendableGroupList) {
			if (userInfo.getIsOnLine() == 1) {
				allUserIsLeaver = false;
				break;
			}
		}
		if (allUserIsLeaver) {
			showNoReceiverDialog(R.string.no_receiver_prompt_text, false);
			// A width of 0 hides the progress strip; requestLayout applies the change.
			avatarAnimIv.getLayoutParams().width = 0;
			avatarAnimIv.requestLayout();
			isPause = true;
			showFootLayout();
		}
	}

	public void H_File_Send(Message msg) {
		// A file has started towards one receiver. sendCallBack attaches that receiver to the
		// queued item and files it under their group.
		sendCallBack(msg, -1);
	}

	public void H_File_Send_Process(Message msg) {
		// Adds only the new bytes for the current file. For a 1000-byte file reported at 300, then
		// 700, then 1000, it adds 300, 400 and 300, and resets to 0 at the end, so the total grows
		// by exactly 1000.
		M_FileSendProcess _msg_f_s_process = (M_FileSendProcess) msg.obj;
		if (_msg_f_s_process.pos == _msg_f_s_process.size) {
			sendFileCurrentSize += (_msg_f_s_process.size - oneFileCurrentSize);
			currentSendSize += (_msg_f_s_process.size - oneFileCurrentSize);
			oneFileCurrentSize = 0;
		} else {
			sendFileCurrentSize += (_msg_f_s_process.pos - oneFileCurrentSize);
			currentSendSize += (_msg_f_s_process.pos - oneFileCurrentSize);
			oneFileCurrentSize = _msg_f_s_process.pos;
		}

		// The percent readout only matters on the detail page, and a zero total would leave
		// nothing to divide.
		if (mySendViewFlipper.getDisplayedChild() == 1 && allSendFileTotalSize > 0) {
			int newPercent = (int) (sendFileCurrentSize * 100 / allSendFileTotalSize);
			int curPercent = -1;
			try {
				// The percent shown on screen is read back as the last value. If parsing fails, -1
				// remains and the new value is shown.
				curPercent = Integer.parseInt(sendFileSizePercentTv.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (curPercent < newPercent) {
				// 只在百分比增大时更新显示
				sendFileSizePercentTv.setText(newPercent + "");
			}
		}
		if (mySendViewFlipper.getDisplayedChild() == 0) {
			// 第一页时先记录进度，打开详情页时再写入文件
			if (transProgressMap == null) {
				transProgressMap = new HashMap<Integer, Integer[]>();
			}
			// Keyed by file index, so a newer report for the same file replaces the older one and
			// only the latest position is kept.
			Integer[] progress = new Integer[] { _msg_f_s_process.user, _msg_f_s_process.size,
					_msg_f_s_process.pos };
			transProgressMap.put(_msg_f_s_process.file, progress);
			// The strip width is the screen width scaled by the batch's delivered share. For
			// example, 5 MB of 20 MB on a 1080 px screen gives 270 px.
			avatarAnimIv.getLayoutParams().width = (int) (screenWidth * currentSendSize / currentSendTotalSize);
			long currenttime = System.currentTimeMillis();
			// Limits redraws to one MSG_SEND_PROGRESS per second, however often progress arrives.
			if (currenttime - mLastTime > 1000) {
				mLastTime = currenttime;
				mHandler.sendEmptyMessage(MSG_SEND_PROGRESS);
			}
		} else {
			int childIndex = -1;
			// Finds the receiver's group by user id. With no match, the item cannot be located, so
			// the method stops early.
			for (int i = 0; i < expendableAdapter.getGroupCount(); i++) {
				UserInfoVo groupItem = expendableAdapter.getGroup(i);
				if (groupItem.getUserId() == _msg_f_s_process.user) {
					childIndex = i;
				}
			}
			if (childIndex < 0) {
				return;
			}
			// 如果在第二页 那么就需要获取当前正在发送的Child
			for (int i = 0; i < expendableAdapter.getChildrenCount(childIndex); i++) {
				TransFileInfoVo file = expendableAdapter.getChild(childIndex, i);
				// 进度是针对文件的,所以不想等就继续循环,直至找到
				if (file.getFileType() != 4
						&& file.getFileIndex() == _msg_f_s_process.file) {
					file.setFilepos(_msg_f_s_process.pos);
					break;
				}
			}
			long currenttime = System.currentTimeMillis();
			if (currenttime - mLastTime > 1000) {
				mLastTime = currenttime;
				mHandler.sendEmptyMessage(MSG_SEND_PROGRESS);
			}
		}

		// When everything expected has been delivered, the batch counters and the strip reset, the
		// phone vibrates and the timer pauses until the next batch.
		if (sendFileCurrentSize == allSendFileTotalSize) {
			currentSendSize = 0;
			currentSendTotalSize = 0;
			avatarAnimIv.getLayoutParams().width = 0;
			avatarAnimIv.requestLayout();
			mHandler.sendEmptyMessage(MSG_SEND_PROGRESS);
			androidutil.ringVibrator(2);
			isPause = true;
		}
	}

	/**
	 * Counts the failure, lets the detail adapter mark that receiver's file by user and queue
	 * index, and pauses the timer if a send had started.
	 */
	public void H_File_Send_Error(Message msg) {
		sendFileFailCount++;
		Log.i(TAG, "H_File_Send_Error: sendFileFailCount=" + sendFileFailCount);
		M_FileSendError _msg_f_s_err = (M_FileSendError) msg.obj;
		expendableAdapter.refreshFileStatus(_msg_f_s_err.user, _msg_f_s_err.file, 1);
		sendFileFailCountTv.setText(String.format(
				getString(R.string.fail_send_prompt_text_recent), sendFileFailCount));
		if (timer != null) {
			isPause = true;
		}
	}

	public void H_Wifi_Conn_Ok(Message msg) {
		// wifi连接OK
	}

	public void H_Wifi_Dissed() {
		// wifi已断
	}

	public void H_File_Recv(Message msg) {
		// 接收文件
	}

	public void H_File_Recv_Process(Message msg) {
		// 接收文件进度
	}

	public void H_File_Recv_Error(Message msg) {
		// 接收文件出错
	}

	public void H_Recv_Finished() {
	}

	/**
	 * Runs when TransCenter reports the send finished. It notifies when the screen is hidden,
	 * pauses the timer, shows the footer and hides the strip. Only a run with no failures and no
	 * departed receivers is forced to show 100 percent and the no-failure text.
	 */
	public void H_Send_Finished(Message msg) {
		if (isActivityBackstage) {
			showNotification();
		}
		if (timer != null) {
			expendableAdapter.notifyDataSetChanged();
			isPause = true;
			androidutil.ringVibrator(2);
		}
		if (fileSelectFootLayout.getVisibility() == View.GONE) {
			showFootLayout();
		}

		avatarAnimIv.getLayoutParams().width = 0;
		avatarAnimIv.requestLayout();
		if (sendFileFailCount == 0 && userLeaveCount == 0) {
			sendFileSizePercentTv.setText(100 + "");
			sendFileFailCountTv.setText(getResources().getString(R.string.no_send_fail));
		}
	}

	public void H_Recv_Confirmfail(Message msg) {
		// A receiver refused the transfer. It is marked offline so it no longer counts as present
		// in the shake check and the all-left check.
		M_RecvConfirmfail _msg_re_conf = (M_RecvConfirmfail) msg.obj;
		for (UserInfoVo userInfo : expendableGroupList) {
			if (userInfo.getUserId() == _msg_re_conf.userindex) {
				userInfo.setIsOnLine(0);
				Toast.makeText(
						context,
						userInfo.getUserName()
								+ getResources().getString(
										R.string.request_was_refused_and_send_defeated),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}

	/**
	 * Message codes handled by mHandler. Codes 1 to 15 come from TransCenter callbacks, the scan
	 * codes from the scan tasks, and the large values from drags, animations, the timers and the
	 * shake.
	 */
	private static final int MSG_ARC_PROGRESS = 18;
	private static final int MSG_SEND_CONTACT = 17;
	private static final int MSG_RECV_CONFIRM_FAIL = 15;
	private static final int MSG_SEND_FINISH = 13;
	private static final int MSG_RECV_FINISH = 12;
	private static final int MSG_FILE_SEND = 10;
	private static final int MSG_FILE_RECV_ERROR = 9;
	private static final int MSG_FILE_RECV_PROCESS = 8;
	private static final int MSG_FILE_RECV = 7;
	private static final int MSG_WIFI_DISSED = 6;
	private static final int MSG_WIFI_CONN_OK = 5;
	private static final int MSG_FILE_SEND_ERROR = 4;
	private static final int MSG_FILE_SEND_PROCESS = 3;
	private static final int MSG_USER_LEAVE = 2;
	private static final int MSG_USER_IN = 1;
	private static final int MSG_PROCESS = 99;
	private static final int MSG_SCAN_PHOTO = 22;
	private static final int MSG_SCAN_MUSIC = 23;
	private static final int MSG_SCAN_APPLICATION = 25;
	private static final int MSG_SCAN_VEDIO = 24;
	private static final int MSG_SCAN_PICTURE = 28;
	private static final int MSG_UPDATE_CONTACTS = 27;
	private static final int MSG_SEND_PROGRESS = 103;
	private static final int MSG_DRAG_BITMAP = 8888;
	private static final int MSG_POSITION = 9999;
	private static final int MSG_CANCEL_DRAG = 10000;
	private static final int MSG_DELETE_VIEW = 5567;
	private static final int MSG_INVOLVING_ANIM = 5566;
	private static final int MSG_SHAKE = 10011;
	/**
	 * Created on the thread that builds the activity, the main thread. Every state change from
	 * transfer callbacks, scan tasks, timers and the shake is therefore applied there, one message
	 * at a time.
	 */
	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SHAKE:
				// A send needs at least one online receiver and a non-empty selection; otherwise
				// only a toast is shown.
				boolean allUserIsLeaver = true;
				for (UserInfoVo userInfo : expendableGroupList) {
					if (userInfo.getIsOnLine() == 1) {
						allUserIsLeaver = false;
						break;
					}
				}
				if (allUserIsLeaver) {
					Toast.makeText(context, R.string.no_receiver_prompt_text, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (transFileList == null || transFileList.isEmpty()) {
						Toast.makeText(FileSelectActivity.this, R.string.no_file_select,
								Toast.LENGTH_SHORT).show();
						return;
					}
					// Flies each visible selected item on the current tab to the avatar icon.
					// Items scrolled out of view are still sent but not animated.
					int currentItem = mViewPager.getCurrentItem();
					boolean hasAnim = false;
					switch (currentItem) {
					case 0:
						int photoFirst = photo_gridview.getFirstVisiblePosition();
						int photoLast = photo_gridview.getLastVisiblePosition();
						for (int i = photoFirst; i <= photoLast; i++) {
							View visibleView = photo_gridview.getChildAt(i - photoFirst);
							if (visibleView instanceof UnResizeLayout) {
								ImageView ivView = (ImageView) visibleView
										.findViewById(R.id.photo_file_select);
								// StickyPhotoGridAdapter stores a Boolean tag on each cell's
								// select icon, true only for selected photos. Only UnResizeLayout
								// children are checked.
								boolean isShowTag = (Boolean) ivView.getTag();
								if (isShowTag) {
									startSendAnim(visibleView);
									hasAnim = true;
								}
							}
						}
						break;
					case 1:
						// Folder list case: each visible folder whose select state is not 0 has
						// its drag handle animated.
						if (pictureListViewLayout.getVisibility() == View.VISIBLE) {
							if (pictureFolderListAdapter != null
									&& pictureFolderListAdapter.getCount() > 0) {
								int picListFirst = pictureListView.getFirstVisiblePosition();
								int picListLast = pictureListView.getLastVisiblePosition();
								for (int i = picListFirst; i <= picListLast; i++) {
									PictureFolderVo pictureFolderVo = pictureFolderListAdapter
											.getItem(i);
									if (pictureFolderVo.getSelectState() != 0) {
										View visibleView = pictureListView.getChildAt(i
												- picListFirst).findViewWithTag("drag");
										if (visibleView != null) {
											startSendAnim(visibleView);
											hasAnim = true;
										}
									}
								}
							}
						} else {
							if (pictureFolderGridAdapter != null
									&& pictureFolderGridAdapter.getCount() > 0) {
								int picGridFirst = pictureGridView.getFirstVisiblePosition();
								int picGridLast = pictureGridView.getLastVisiblePosition();
								for (int i = picGridFirst; i <= picGridLast; i++) {
									// In the folder grid, position 0 is the back entry, so it is
									// skipped when it is on screen.
									if (picGridFirst == 0 && i == 0)
										continue;
									TransFileInfoVo fileInfoVo = pictureFolderGridAdapter
											.getItem(i);
									if (fileInfoVo.getFileState() == 1002) {
										View visibleView = pictureGridView.getChildAt(i
												- picGridFirst);
										if (visibleView != null) {
											startSendAnim(visibleView);
											hasAnim = true;
										}
									}
								}
							}
						}
						break;
					case 2:
						if (videolistadapter != null && videolistadapter.getCount() > 0) {
							int videoFirst = video_listview.getFirstVisiblePosition();
							int videoLast = video_listview.getLastVisiblePosition();
							for (int i = videoFirst; i <= videoLast; i++) {
								TransFileInfoVo fileInfoVo = videolistadapter.getItem(i);
								if (fileInfoVo.getFileState() == 1002) {
									View visibleView = video_listview.getChildAt(i - videoFirst)
											.findViewWithTag("drag");
									if (visibleView != null) {
										startSendAnim(visibleView);
										hasAnim = true;
									}
								}
							}
						}
						break;
					case 3:
						if (musiclistadapter != null && musiclistadapter.getCount() > 0) {
							int musicFirst = music_listview.getFirstVisiblePosition();
							int musicLast = music_listview.getLastVisiblePosition();
							for (int i = musicFirst; i <= musicLast; i++) {
								TransFileInfoVo fileInfoVo = musiclistadapter.getItem(i);
								if (fileInfoVo.getFileState() == 1002) {
									View visibleView = music_listview.getChildAt(i - musicFirst)
											.findViewWithTag("drag");
									if (visibleView != null) {
										startSendAnim(visibleView);

										hasAnim = true;
									}
								}
							}
						}

						break;
					case 4:
						if (applistadapter != null && applistadapter.getCount() > 0) {
							int appFirst = app_gridview.getFirstVisiblePosition();
							int appLast = app_gridview.getLastVisiblePosition();
							for (int i = appFirst; i <= appLast; i++) {
								TransFileInfoVo fileInfoVo = applistadapter.getItem(i);
								if (fileInfoVo.getFileState() == 1002) {
									View visibleView = app_gridview.getChildAt(i - appFirst);
									if (visibleView != null) {
										startSendAnim(visibleView);
										hasAnim = true;
									}
								}
							}
						}

						break;
					case 5:
						if (contactListAdapter != null && contactListAdapter.getCount() > 0) {
							int contactFirst = contactsListView.getFirstVisiblePosition();
							int contactLast = contactsListView.getLastVisiblePosition();
							for (int i = contactFirst; i <= contactLast; i++) {
								TransFileInfoVo fileInfoVo = contactListAdapter.getItem(i);
								if (fileInfoVo.getFileState() == 1002) {
									View visibleView = contactsListView.getChildAt(i
											- contactFirst).findViewWithTag("drag");
									if (visibleView != null) {
										startSendAnim(visibleView);
										hasAnim = true;
									}
								}
							}
						}
						break;
					}
					// With no visible selected item there is nothing to fly, so the batch is sent
					// now. Otherwise MSG_INVOLVING_ANIM sends it after the animations end.
					if (!hasAnim) {
						startSendFiles();
					}

					if (fileSelectFootLayout.getVisibility() == View.VISIBLE) {
						hideFootLayout();
					}
				}
				break;
			case MSG_PROCESS:// 发送计时
				// Shows the elapsed milliseconds as minutes and seconds on the detail page.
				sendFileTimesTv.setText(DateFormat.format("mm:ss", sendFileTimes));
				break;
			case MSG_USER_IN:
				H_User_In(msg);
				break;
			case MSG_USER_LEAVE:
				H_User_Leave(msg);
				break;
			case MSG_FILE_SEND:
				H_File_Send(msg);
				break;
			case MSG_FILE_SEND_PROCESS:
				H_File_Send_Process(msg);
				break;
			case MSG_FILE_SEND_ERROR:
				H_File_Send_Error(msg);
				break;
			case MSG_WIFI_CONN_OK:
				H_Wifi_Conn_Ok(msg);
				break;
			case MSG_WIFI_DISSED:
				H_Wifi_Dissed();
				break;
			case MSG_FILE_RECV:
				H_File_Recv(msg);
				break;
			case MSG_FILE_RECV_PROCESS:
				H_File_Recv_Process(msg);
				break;
			case MSG_FILE_RECV_ERROR:
				H_File_Recv_Error(msg);
				break;
			case MSG_RECV_FINISH:
				H_Recv_Finished();
				break;
			case MSG_SEND_FINISH:
				H_Send_Finished(msg);
				break;
			case MSG_RECV_CONFIRM_FAIL:
				H_Recv_Confirmfail(msg);
				break;
			case MSG_SEND_CONTACT:
				H_Send_Contact(msg);
				break;
			case MSG_ARC_PROGRESS:
				// Updates the ring with the degrees computed on arcTimer's thread.
				myCircle.setProgress(mProgress);
				break;
			case MSG_SCAN_PHOTO:
				if (photoList == null) {
					photoList = new ArrayList<TransFileInfoVo>();
				}
				TransFileInfoVo photoVo = msg.getData().getParcelable("photoVo");
				if (photoVo != null) {
					photoList.add(photoVo);
					// The photo adapter is rebuilt every 200 items, so the grid fills in steps
					// without a rebuild per photo.
					if (photoList.size() % 200 == 0) {
						photogriddapter = new StickyPhotoGridAdapter(FileSelectActivity.this, photoList);
						setGridAdapter(photogriddapter, photo_gridview);
						photogriddapter.notifyDataSetChanged();
					}
				} else {
					// A null photoVo marks the end of the scan. An empty result gets an empty
					// adapter and the empty-state view.
					if (photoList.size() == 0) {
						photogriddapter = new StickyPhotoGridAdapter(FileSelectActivity.this, photoList);
						setGridAdapter(photogriddapter, photo_gridview);
						photo_gridview.setEmptyView(photoEmpty);
					}
					// The final rebuild shows any items added since the last multiple of 200. For
					// 450 photos the rebuilds happen at 200, 400 and the end; for exactly 400 the
					// end rebuild is skipped because 400 was already shown.
					if (photoList.size() < 200
							|| (photoList.size() > 200 && photoList.size() % 200 != 0)) {
						photogriddapter = new StickyPhotoGridAdapter(FileSelectActivity.this, photoList);
						setGridAdapter(photogriddapter, photo_gridview);
						photogriddapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_SCAN_MUSIC:
				if (audioList == null) {
					audioList = new ArrayList<TransFileInfoVo>();
				}
				TransFileInfoVo audioVo = msg.getData().getParcelable("audioVo");
				if (audioVo != null) {
					audioList.add(audioVo);
					// Music, video and apps use the same batching: rebuild every 200 items and
					// once more at the end for any remainder.
					if (audioList.size() % 200 == 0) {
						musiclistadapter = new MusicListAdapter(FileSelectActivity.this, audioList);
						setRightAdapter(musiclistadapter, music_listview);
						musiclistadapter.notifyDataSetChanged();
					}
				} else {
					if (audioList.size() == 0) {
						musiclistadapter = new MusicListAdapter(FileSelectActivity.this, audioList);
						setRightAdapter(musiclistadapter, music_listview);
						musiclistadapter.notifyDataSetChanged();
						music_listview.setEmptyView(musicEmpty);
					}
					if (audioList.size() < 200
							|| (audioList.size() > 200 && audioList.size() % 200 != 0)) {
						musiclistadapter = new MusicListAdapter(FileSelectActivity.this, audioList);
						setRightAdapter(musiclistadapter, music_listview);
						musiclistadapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_SCAN_PICTURE:
				// Images are grouped by parent folder name. The folder list and its adapter are
				// created on the first message, so later messages only add to them.
				if (pictureFolderMap == null) {
					pictureFolderMap = new HashMap<String, List<TransFileInfoVo>>();
				}
				if (pictureFolderList == null) {
					pictureFolderList = new ArrayList<PictureFolderVo>();
					pictureFolderListAdapter = new PictureFolderListAdapter(context,
							pictureFolderList);
					setRightAdapter(pictureFolderListAdapter, pictureListView);
				}
				TransFileInfoVo imageVo = msg.getData().getParcelable("imageVo");
				if (imageVo != null) {
					String parentName = imageVo.getParentName();
					// A known folder gains the image and its count is refreshed. A new folder gets
					// a list, and its first image becomes the folder cover.
					if (pictureFolderMap.containsKey(parentName)) {
						List<TransFileInfoVo> imageList = pictureFolderMap.get(parentName);

						imageList.add(imageVo);
						for (int i = 0; i < pictureFolderList.size(); i++) {
							if (pictureFolderList.get(i).getFolderName().equals(parentName)) {
								PictureFolderVo mImageBean = pictureFolderList.get(i);
								if (mImageBean != null) {
									mImageBean.setImageCounts(imageList.size());
								}
								break;
							}
						}

					} else {
						List<TransFileInfoVo> imageList = new ArrayList<TransFileInfoVo>();
						imageList.add(imageVo);
						pictureFolderMap.put(parentName, imageList);

						PictureFolderVo mImageBean = new PictureFolderVo();
						mImageBean.setFolderName(parentName);
						mImageBean.setTopImagePath(imageList.get(0).getFilePath());
						mImageBean.setTopThumbPath(imageList.get(0).getThumbpath());
						mImageBean.setImageCounts(imageList.size());
						pictureFolderList.add(mImageBean);
					}
					pictureFolderListAdapter.notifyDataSetChanged();
				} else {
					// At the end of the scan, an empty result shows the empty-state view;
					// otherwise the list is redrawn once more.
					if (pictureFolderList.size() == 0) {
						pictureListView.setEmptyView(pictureEmpty);
					} else {
						pictureFolderListAdapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_UPDATE_CONTACTS:
				// Takes the finished list from the task and drops the reference. Contacts use a
				// plain adapter, not the swing-in animation wrapper.
				List<ContactVo> contactList = scanContactAsyncTask.getContactList();
				scanContactAsyncTask = null;
				contactListAdapter = new ContactListAdapter(FileSelectActivity.this, contactList);
				contactsListView.setAdapter(contactListAdapter);
				contactsListView.setEmptyView(contactsEmpty);
				contactListAdapter.notifyDataSetChanged();
				break;
			case MSG_SCAN_VEDIO:
				if (videoList == null) {
					videoList = new ArrayList<TransFileInfoVo>();
				}
				TransFileInfoVo videoVo = msg.getData().getParcelable("videoVo");
				if (videoVo != null) {
					videoList.add(videoVo);
					if (videoList.size() % 200 == 0) {
						videolistadapter = new VideoListAdapter(FileSelectActivity.this, videoList);
						setRightAdapter(videolistadapter, video_listview);
						videolistadapter.notifyDataSetChanged();
					}
				} else {
					if (videoList.size() == 0) {
						videolistadapter = new VideoListAdapter(FileSelectActivity.this, videoList);
						setRightAdapter(videolistadapter, video_listview);
						videolistadapter.notifyDataSetChanged();
						video_listview.setEmptyView(vedioEmpty);
					}
					if (videoList.size() < 200
							|| (videoList.size() > 200 && videoList.size() % 200 != 0)) {
						videolistadapter = new VideoListAdapter(FileSelectActivity.this, videoList);
						setRightAdapter(videolistadapter, video_listview);
						videolistadapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_SCAN_APPLICATION:
				if (appList == null) {
					appList = new ArrayList<TransFileInfoVo>();
				}
				TransFileInfoVo appVo = msg.getData().getParcelable("appVo");
				if (appVo != null) {
					appList.add(appVo);
					if (appList.size() % 200 == 0) {
						applistadapter = new AppGridAdapter(FileSelectActivity.this, appList);
						setGridAdapter(applistadapter, app_gridview);
						applistadapter.notifyDataSetChanged();
					}
				} else {
					if (appList.size() == 0) {
						applistadapter = new AppGridAdapter(FileSelectActivity.this, appList);
						setGridAdapter(applistadapter, app_gridview);
						applistadapter.notifyDataSetChanged();
						app_gridview.setEmptyView(appEmpty);
					}
					if (appList.size() < 200
							|| (appList.size() > 200 && appList.size() % 200 != 0)) {
						applistadapter = new AppGridAdapter(FileSelectActivity.this, appList);
						setGridAdapter(applistadapter, app_gridview);
						applistadapter.notifyDataSetChanged();
					}
				}
				break;
			case MSG_SEND_PROGRESS:
				// On the selection page the strip width has already been set, so only a relayout
				// is needed. On the detail page the list is redrawn with new file positions.
				if (mySendViewFlipper.getDisplayedChild() == 0) {
					avatarAnimIv.requestLayout();
				} else {
					expendableAdapter.notifyDataSetChanged();
				}
				break;
			case MSG_DRAG_BITMAP:
				dragAnimIv.setImageBitmap((Bitmap) msg.obj);
				break;
			case MSG_POSITION:
				// Releases the pager and indicator that the long press locked, then flies the
				// dropped image from its drop point.
				mViewPager.requestDisallowInterceptTouchEvent(false);
				indicator.setCanClick(true);
				gridViewItemLocations = (int[]) msg.obj;
				dragAnimIv.layout(gridViewItemLocations[0], gridViewItemLocations[1],
						gridViewItemLocations[0] + dragAnimIv.getWidth(), gridViewItemLocations[1]
								+ dragAnimIv.getHeight());
				dragAnimIv.setVisibility(View.VISIBLE);
				startAnimation();
				break;
			case MSG_CANCEL_DRAG:
				// A cancelled drag only needs paging and tab clicks restored.
				mViewPager.requestDisallowInterceptTouchEvent(false);
				indicator.setCanClick(true);
				break;
			case MSG_DELETE_VIEW:
				// Removes the snapshots left by the long-press fan-in animation.
				addAnimLayout.removeAllViews();
				break;
			case MSG_INVOLVING_ANIM:
				// Sends the batch once the shake animations have landed, then clears their
				// snapshots.
				startSendFiles();
				addAnimLayout.removeAllViews();
				break;
			}
		}
	};

	/**
	 * Wraps a list adapter so rows swing in from the right. The wrapper is given the list before
	 * it is set as the adapter.
	 */
	private void setRightAdapter(BaseAdapter adapter, ListView listView) {
		AnimationAdapter animAdapter = new SwingRightInAnimationAdapter(adapter);
		animAdapter.setAbsListView(listView);
		listView.setAdapter(animAdapter);
	}

	/**
	 * Wraps a grid adapter so cells swing in from the bottom. The wrapper is given the grid before
	 * it is set as the adapter.
	 */
	private void setGridAdapter(BaseAdapter adapter, GridView gridView) {
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(
				adapter);
		swingBottomInAnimationAdapter.setAbsListView(gridView);
		gridView.setAdapter(swingBottomInAnimationAdapter);
	}

	/**
	 * Ring progress in degrees, from 0 to 360.
	 */
	private int mProgress = 1;

	/**
	 * 定时刷新详情页的环形进度
	 */
	private void initArcProgressBar() {
		// Restarting cancels any older timer, so only one ever updates the ring.
		mProgress = 1;
		if (arcTimer != null) {
			arcTimer.cancel();
		}
		arcTimer = new Timer();
		arcTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = MSG_ARC_PROGRESS;
				// Every 500 ms the ring is set to the delivered share times 360; for example, 75%
				// gives 270. Once it reaches 360 the task cancels itself after one last update.
				if (mProgress < 360) {
					if (allSendFileTotalSize != 0) {
						mProgress = (int) (((float) sendFileCurrentSize / allSendFileTotalSize) * 360);
					}
				} else {
					cancel();
				}
				mHandler.sendMessage(msg);
			}
		}, 0, 500);
	}

	/******************** 用户操作监听 **************************/

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Finds the tapped item and its adapter by comparing the parent with each tab's view.
			BaseAdapter adapter = null;
			TransFileInfoVo fileInfo = null;
			if (parent == app_gridview) {
				fileInfo = applistadapter.getItem(position);
				adapter = applistadapter;
			} else if (parent == pictureGridView) {
				fileInfo = pictureFolderGridAdapter.getItem(position);
				adapter = pictureFolderGridAdapter;
				// Position 0 of the folder grid is the back entry. Tapping it shows the folder
				// list again instead of selecting anything.
				if (position == 0) {
					pictureGridViewLayout.setVisibility(View.GONE);
					pictureListViewLayout.setVisibility(View.VISIBLE);
					updateAllSelectState();
					pictureFolderGridAdapter.notifyDataSetChanged();
					return;
				}
			} else if (parent == photo_gridview) {
				fileInfo = photogriddapter.getItem(position);
				adapter = photogriddapter;
			} else if (parent == music_listview) {
				fileInfo = musiclistadapter.getItem(position);
				adapter = musiclistadapter;
			} else if (parent == video_listview) {
				fileInfo = videolistadapter.getItem(position);
				adapter = videolistadapter;
			} else if (parent == contactsListView) {
				fileInfo = contactListAdapter.getItem(position);
				adapter = contactListAdapter;
			}

			// Items already sent cannot be selected again.
			if (fileInfo.getFileState() == 1003) {
				return;
			}

			// Unselected (1001) becomes selected (1002) and joins the batch; any other state goes
			// back to unselected. The byte total changes by the item's size each way.
			if (fileInfo.getFileState() == 1001) {
				fileInfo.setFileState(1002);
				ImageView operateIv = (ImageView) view.findViewById(R.id.photo_file_select);
				operateIv.startAnimation(showAnim);
				transFileList.add(fileInfo);
				sendFileTotalSize += fileInfo.getFileSize();
			} else {
				fileInfo.setFileState(1001);
				transFileList.remove(fileInfo);
				sendFileTotalSize -= fileInfo.getFileSize();
			}

			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

			if (parent == pictureGridView) {
				// Rechecks the shown folder. hasUnSelect marks any 1001, hasSelect any 1002, and
				// allSended stays true only if every image is neither. For example, two selected
				// and one sent give state 2, while one selected and one unselected give state 1.
				boolean hasUnSelect = false, hasSelect = false, allSended = true;
				for (int i = 0; i < pictureFolderGridAdapter.getCount(); i++) {
					TransFileInfoVo pictureFileInfo = pictureFolderGridAdapter.getItem(i);
					if (pictureFileInfo != null) {
						if (pictureFileInfo.getFileState() == 1001) {
							hasUnSelect = true;
							allSended = false;
						} else if (pictureFileInfo.getFileState() == 1002) {
							hasSelect = true;
							allSended = false;
						}
					}
				}
				for (int i = 0; i < pictureFolderListAdapter.getCount(); i++) {
					PictureFolderVo folderInfo = pictureFolderListAdapter.getItem(i);
					if (folderInfo.getFolderName().equals(showingPictureFolder)) {
						if (hasUnSelect && !hasSelect) {
							// 已选中的状态。 0为未选中、1为部分选中、2为选中、3为全部已发送
							folderInfo.setSelectState(0);
						} else if (hasSelect && !hasUnSelect) {
							folderInfo.setSelectState(2);
						} else if (allSended) {
							folderInfo.setSelectState(3);
						} else {
							folderInfo.setSelectState(1);
						}
						break;
					}
				}
				pictureFolderListAdapter.notifyDataSetChanged();
			}

			// Recomputes the select-all icon and the footer texts after every tap.
			updateAllSelectState();
			sendFileCountTv.setText(String.format(getString(R.string.select_send_file_count),
					transFileList.size()));
			sendFileSizeTv.setText(String.format(getString(R.string.select_send_file_size),
					Formatter.formatFileSize(FileSelectActivity.this, sendFileTotalSize)));
			sendBtn.setEnabled(true);
		}
	}

	class ItemLongClickListener implements OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Stops the pager and the tab bar from taking the gesture, so a long press can turn
			// into a drag. The drag cases in mHandler undo this.
			mViewPager.requestDisallowInterceptTouchEvent(true);
			indicator.setCanClick(false);
			// For each other visible selected item, a snapshot fades out while sliding onto the
			// pressed item, so the selection appears to gather into one drag.
			if (!transFileList.isEmpty()) {
				int firstVisiblePostion = parent.getFirstVisiblePosition();
				int lastVisiblePostion = parent.getLastVisiblePosition();
				for (int i = firstVisiblePostion; i <= lastVisiblePostion; i++) {
					View visibleView = null;
					if (parent == app_gridview) {
						if (applistadapter.getItem(i).getFileState() == 1002) {
							visibleView = app_gridview.getChildAt(i - firstVisiblePostion);
						}
					} else if (parent == pictureGridView) {
						// Position 0 of the folder grid is the back entry. Long-pressing it is not
						// consumed.
						if (position == 0) {
							return false;
						}
						TransFileInfoVo fileInfoVo = pictureFolderGridAdapter.getItem(i);
						if (fileInfoVo == null) {
							continue;
						}
						if (fileInfoVo.getFileState() == 1002) {
							visibleView = pictureGridView.getChildAt(i - firstVisiblePostion);
						}
					} else if (parent == photo_gridview) {
						// Photo cells carry a Boolean tag on their select icon. Unselected
						// UnResizeLayout cells are skipped.
						visibleView = photo_gridview.getChildAt(i - firstVisiblePostion);
						if (visibleView instanceof UnResizeLayout) {
							ImageView ivView = (ImageView) visibleView
									.findViewById(R.id.photo_file_select);
							boolean isShowTag = (Boolean) ivView.getTag();
							if (!isShowTag) {
								continue;
							}
						}
					} else if (parent == music_listview) {
						if (musiclistadapter.getItem(i).getFileState() == 1002) {
							visibleView = music_listview.getChildAt(i - firstVisiblePostion);
						}
					} else if (parent == video_listview) {
						if (videolistadapter.getItem(i).getFileState() == 1002) {
							visibleView = video_listview.getChildAt(i - firstVisiblePostion);
						}
					} else if (parent == contactsListView) {
						if (contactListAdapter.getItem(i).getFileState() == 1002) {
							visibleView = contactsListView.getChildAt(i - firstVisiblePostion);
						}
					} else if (parent == pictureListView) {
						if (pictureFolderListAdapter.getItem(i).getSelectState() != 0) {
							visibleView = pictureListView.getChildAt(i - firstVisiblePostion);
						}
					}
					// The pressed item is not snapshotted, because it is the one being dragged.
					if (visibleView != null && visibleView != view) {
						int[] viewLocation = new int[2];
						visibleView.getLocationOnScreen(viewLocation);
						ImageView iv = new ImageView(FileSelectActivity.this);
						iv.layout(visibleView.getLeft(), visibleView.getTop(),
								visibleView.getRight(), visibleView.getBottom());
						visibleView.setDrawingCacheEnabled(true);
						Bitmap bm = Bitmap.createBitmap(visibleView.getDrawingCache());
						iv.setImageBitmap(bm);
						visibleView.destroyDrawingCache();
						AbsoluteLayout.LayoutParams absParams = new AbsoluteLayout.LayoutParams(
								visibleView.getWidth(), visibleView.getHeight(), viewLocation[0],
								viewLocation[1] - mStatusHeight);
						addAnimLayout.addView(iv, absParams);
						AnimationSet longClickAnimSet = new AnimationSet(true);
						longClickAnimSet.setInterpolator(new LinearInterpolator());
						longClickAnimSet.setFillAfter(true);
						AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
						alphaAnim.setDuration(300);
						alphaAnim.setFillAfter(true);
						longClickAnimSet.addAnimation(alphaAnim);
						// The slide uses the difference between the parent-relative left and top
						// of the two views, so the snapshot ends over the pressed item.
						TranslateAnimation transAnim = new TranslateAnimation(0, view.getLeft()
								- visibleView.getLeft(), 0, view.getTop() - visibleView.getTop());
						transAnim.setDuration(300);
						transAnim.setFillAfter(true);
						longClickAnimSet.addAnimation(transAnim);

						longClickAnimSet.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// Restarting the delayed clear means the layer is emptied once,
								// 300 ms after the last snapshot finishes.
								mHandler.removeMessages(MSG_DELETE_VIEW);
								mHandler.sendEmptyMessageDelayed(MSG_DELETE_VIEW, 300);
							}
						});
						iv.startAnimation(longClickAnimSet);
					}
				}
			}
			// The drag image covers only the row's drag handle (tagged "drag") in lists, or the
			// whole cell in grids.
			if (parent instanceof DragListView) {
				View dragView = view.findViewWithTag("drag");
				dragAnimIv.layout(dragView.getLeft(), dragView.getTop(), dragView.getRight(),
						dragView.getBottom());
			} else {
				dragAnimIv.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			}
			// The pressed item must be sendable. A sent item stops the long press, while an
			// unselected one is selected first, so the drag always carries it.
			if (parent == app_gridview) {
				TransFileInfoVo fileInfo = applistadapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					applistadapter.notifyDataSetChanged();
				}
				app_gridview.setLongClick();
			} else if (parent == pictureGridView) {
				if (position == 0) {
					return false;
				}
				TransFileInfoVo fileInfo = pictureFolderGridAdapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					pictureFolderGridAdapter.notifyDataSetChanged();
				}
				pictureGridView.setLongClick();
			} else if (parent == photo_gridview) {
				TransFileInfoVo fileInfo = photogriddapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					photogriddapter.notifyDataSetChanged();
				}
				photo_gridview.setLongClick();
			} else if (parent == music_listview) {
				TransFileInfoVo fileInfo = musiclistadapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					musiclistadapter.notifyDataSetChanged();
				}
				music_listview.setLongClick();
			} else if (parent == video_listview) {
				TransFileInfoVo fileInfo = videolistadapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					videolistadapter.notifyDataSetChanged();
				}
				video_listview.setLongClick();
			} else if (parent == contactsListView) {
				TransFileInfoVo fileInfo = contactListAdapter.getItem(position);
				if (fileInfo.getFileState() == 1003) {
					return false;
				}
				if (fileInfo.getFileState() == 1001) {
					fileInfo.setFileState(1002);
					transFileList.add(fileInfo);
					sendFileTotalSize += fileInfo.getFileSize();
					contactListAdapter.notifyDataSetChanged();
				}
				contactsListView.setLongClick();
			} else if (parent == pictureListView) {
				// Long-pressing a folder selects all its unselected images. If every image in it
				// is already sent, there is nothing to drag, so the press is not consumed.
				PictureFolderVo folderVo = pictureFolderListAdapter.getItem(position);
				List<TransFileInfoVo> pictureFolderList = pictureFolderMap.get(folderVo
						.getFolderName());
				boolean hasFileSelect = false;
				for (TransFileInfoVo transFileInfoVo : pictureFolderList) {
					if (!hasFileSelect
							&& transFileInfoVo != null
							&& (transFileInfoVo.getFileState() == 1002 || transFileInfoVo
									.getFileState() == 1001)) {
						hasFileSelect = true;
					}
					if (transFileInfoVo != null
							&& transFileInfoVo.getFileState() == 1001) {
						transFileInfoVo.setFileState(1002);
						transFileList.add(transFileInfoVo);
						sendFileTotalSize += transFileInfoVo.getFileSize();
					}
				}
				if (!hasFileSelect) {
					return false;
				}
				folderVo.setSelectState(2);
				pictureFolderListAdapter.notifyDataSetChanged();
				pictureListView.setLongClick();
			}
			sendBtn.setEnabled(true);
			return true;
		}
	}

	/******************* dialog ************************/

	private void showNoReceiverDialog(final int textid, boolean isSendOver) {
		// Without isSendOver the dialog offers only OK. With it, a cancel button is added as well.
		// In both versions OK on the no-receiver message leaves the screen.
		if (!isSendOver) {
			showNoReceiverDialog = new CommonDialog.Builder(this).setMessage(textid)
					.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (textid == R.string.no_receiver_prompt_text) {
								finish();
								showNoReceiverDialog.dismiss();
							} else if (textid == R.string.cancle_send_prompt_text_recent_send) {
								// 主动取消发送
								transCenter.StopSend();
								// Cancelling a send stops the transfer and the service, clears
								// selection and counters, turns Wi-Fi back on if it is off, and
								// returns to MicroTransmitActivity.
								expendableAdapter.setAllFileIndex();
								initialSelectStatus();
								deleteSendFiles(true);
								transCenter.StopService();
								mWifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								if (!mWifimanager.isWifiEnabled()) {
									mWifimanager.setWifiEnabled(true);
								}
								Intent intent = new Intent(FileSelectActivity.this,
										MicroTransmitActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}).create();
		}
		if (isSendOver) {
			showNoReceiverDialog = new CommonDialog.Builder(this).setMessage(textid)
					.setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (showNoReceiverDialog != null) {
								showNoReceiverDialog.dismiss();
							}
						}
					}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (textid == R.string.no_receiver_prompt_text) {
								finish();
								showNoReceiverDialog.dismiss();
							} else if (textid == R.string.cancle_send_prompt_text_recent_send) {
								// 主动取消发送
								transCenter.StopSend();
								expendableAdapter.setAllFileIndex();
								initialSelectStatus();
								deleteSendFiles(true);
								transCenter.StopService();
								mWifimanager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
								if (!mWifimanager.isWifiEnabled()) {
									mWifimanager.setWifiEnabled(true);
								}
								Intent intent = new Intent(FileSelectActivity.this,
										MicroTransmitActivity.class);
								startActivity(intent);
								finish();
							}
						}
					}).create();
		}
		showNoReceiverDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				// Dismissing the no-receiver dialog in any way also closes the screen, since
				// nothing can be sent with no receiver.
				if (textid == R.string.no_receiver_prompt_text) {
					finish();
				}
			}
		});
		// While the activity is hidden the dialog is built but not shown.
		if (!isActivityBackstage) {
			showNoReceiverDialog.show();
		}
	}

	private void showNotification() {
		// Posted when a send finishes while the screen is hidden. Tapping it starts
		// FileSelectActivity, and id 0 makes a later notice replace an earlier one.
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.notification_edge,
				getResources().getString(R.string.send_end), System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		CharSequence contentTitle = getResources().getString(
				R.string.notification_sendend_prompt_text_selectfile);
		CharSequence contentText = getResources().getString(
				R.string.notification_sendend_prompt_text);
		Intent notificationIntent = new Intent(this, FileSelectActivity.class);
		PendingIntent contentItent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText, contentItent);
		notificationManager.notify(0, notification);
	}

	private void showFootLayout() {
		// The footer slides in from the bottom, using the bottom_in animation.
		Animation showAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_in);
		fileSelectFootLayout.startAnimation(showAnim);
		fileSelectFootLayout.setVisibility(View.VISIBLE);
	}

	private void hideFootLayout() {
		// The footer slides out to the bottom, using the bottom_out animation.
		Animation hideAnim = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
		fileSelectFootLayout.startAnimation(hideAnim);
		fileSelectFootLayout.setVisibility(View.GONE);
	}

	private void showTipsDialog(int msgId) {
		// The dialog is built once, so later calls show the message from the first call. OK
		// dismisses it and finishes the activity.
		if (dialog == null) {
			dialog = new CommonDialog.Builder(this).setMessage(msgId)
					.setPositiveButton(R.string.cancle, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					}).create();
		}
		dialog.show();
	}

	/**
	 * Despite the name, returns true when the current tab still has something to select: at least
	 * one unselected (1001) item, or no items at all. On the folder list, only folders in state 0
	 * count.
	 */
	private boolean getAllSelectState() {
		boolean isAllSelected = false;
		BaseAdapter adapter = null;
		int currentItem = mViewPager.getCurrentItem();
		switch (currentItem) {
		case 0:
			adapter = photogriddapter;
			break;
		case 1:
			if (pictureListViewLayout.getVisibility() == View.VISIBLE) {
				if (pictureFolderListAdapter != null && pictureFolderListAdapter.getCount() > 0) {
					for (int i = 0; i < pictureFolderListAdapter.getCount(); i++) {
						PictureFolderVo fileInfo = pictureFolderListAdapter.getItem(i);
						if (fileInfo.getSelectState() == 0) {
							return true;
						}
					}
				} else {
					// 无文件的情况下返回全选
					return true;
				}
			} else {
				if (pictureFolderGridAdapter != null && pictureFolderGridAdapter.getCount() > 0) {
					for (int i = 0; i < pictureFolderGridAdapter.getCount(); i++) {
						TransFileInfoVo fileInfo = pictureFolderGridAdapter.getItem(i);
						if (fileInfo != null
								&& fileInfo.getFileState() == 1001) {
							return true;
						}
					}
				} else {
					// 无文件的情况下返回全选
					return true;
				}
			}
			// The folder branches return here with false when nothing on the picture page is left
			// to select.
			return isAllSelected;
		case 2:
			adapter = videolistadapter;
			break;
		case 3:
			adapter = musiclistadapter;
			break;
		case 4:
			adapter = applistadapter;
			break;
		case 5:
			adapter = contactListAdapter;
			break;
		}

		if (adapter != null && adapter.getCount() > 0) {
			for (int i = 0; i < adapter.getCount(); i++) {
				TransFileInfoVo fileInfo = (TransFileInfoVo) adapter.getItem(i);
				if (fileInfo.getFileState() == 1001) {
					return true;
				}
			}
		} else {
			// 无文件的情况下返回全选
			isAllSelected = true;
		}
		return isAllSelected;
	}

	/**
	 * Shows the ticked select-all icon only when nothing on the current tab is left to select.
	 */
	private void updateAllSelectState() {
		boolean isAllSelected = getAllSelectState();
		if (!isAllSelected) {
			selectAllTagIv.setImageResource(R.drawable.select_all_yes);
		} else {
			selectAllTagIv.setImageResource(R.drawable.select_all_no);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Select-all works on the current tab. If something there is unselected it selects
		// everything unselected; otherwise it unselects everything selected. Sent items are never
		// touched.
		if (id == R.id.selectAllLayout) {
			// 全选功能
			eventUtils.onEvent("701");
			BaseAdapter adapter = null;
			int currentItem = mViewPager.getCurrentItem();
			switch (currentItem) {
			case 0:
				adapter = photogriddapter;
				break;
			case 1:
				if (pictureListViewLayout.getVisibility() == View.VISIBLE) {
					adapter = pictureFolderListAdapter;
				} else {
					adapter = pictureFolderGridAdapter;
				}
				break;
			case 2:
				adapter = videolistadapter;
				break;
			case 3:
				adapter = musiclistadapter;
				break;
			case 4:
				adapter = applistadapter;
				break;
			case 5:
				adapter = contactListAdapter;
				break;
			}

			if (adapter != null) {

				boolean isAllSelectState = getAllSelectState();

				// The picture tab has two modes. In the grid, only the shown folder's images
				// change and that folder's state is set to 2 or 0.
				if (currentItem == 1) {
					if (pictureListViewLayout.getVisibility() != View.VISIBLE) {
						for (int i = 0; i < adapter.getCount(); i++) {
							TransFileInfoVo transFileVo = (TransFileInfoVo) adapter.getItem(i);
							if (transFileVo != null) {
								if (isAllSelectState) {// 全选
									if (transFileVo.getFileState() == 1001) {
										transFileVo.setFileState(1002);
										transFileList.add(transFileVo);
										sendFileTotalSize += transFileVo.getFileSize();
										selectAllTagIv.setImageResource(R.drawable.select_all_yes);
									}
								} else {// 全不选
									if (transFileVo.getFileState() == 1002) {
										transFileVo.setFileState(1001);
										transFileList.remove(transFileVo);
										sendFileTotalSize -= transFileVo.getFileSize();
										selectAllTagIv.setImageResource(R.drawable.select_all_no);
									}
								}
							}
						}
						for (int i = 0; i < pictureFolderListAdapter.getCount(); i++) {
							PictureFolderVo folderInfo = pictureFolderListAdapter.getItem(i);
							if (folderInfo.getFolderName().equals(showingPictureFolder)) {
								folderInfo.setSelectState(isAllSelectState ? 2 : 0);
								if (isAllSelectState) {
									if (folderInfo.getSelectState() == 0) {
										folderInfo.setSelectState(2);
									}
								} else {
									if (folderInfo.getSelectState() == 2) {
										folderInfo.setSelectState(0);
									}
								}
								pictureFolderListAdapter.notifyDataSetChanged();
								break;
							}
						}
					} else if (pictureFolderMap != null) {
						Set<String> keySet = pictureFolderMap.keySet();
						Iterator<String> it = keySet.iterator();
						while (it.hasNext()) {
							String key = it.next();
							List<TransFileInfoVo> pictureFolder = pictureFolderMap
									.get(key);
							if (pictureFolder != null && !pictureFolder.isEmpty()) {
								for (int i = 0; i < pictureFolder.size(); i++) {
									TransFileInfoVo transFileVo = pictureFolder.get(i);
									if (transFileVo != null) {
										if (isAllSelectState) {// 全选
											if (transFileVo.getFileState() == 1001) {
												transFileVo.setFileState(1002);
												transFileList.add(transFileVo);
												sendFileTotalSize += transFileVo.getFileSize();
												selectAllTagIv.setImageResource(R.drawable.select_all_yes);
											}
										} else {// 全不选
											if (transFileVo.getFileState() == 1002) {
												transFileVo.setFileState(1001);
												transFileList.remove(transFileVo);
												sendFileTotalSize -= transFileVo.getFileSize();
												selectAllTagIv.setImageResource(R.drawable.select_all_no);
											}
										}
									}
								}
							}
						}
						for (int i = 0; i < pictureFolderListAdapter.getCount(); i++) {
							PictureFolderVo fileInfo = pictureFolderListAdapter.getItem(i);
							if (isAllSelectState) {
								if (fileInfo.getSelectState() == 0) {
									fileInfo.setSelectState(2);
								}
							} else {
								if (fileInfo.getSelectState() == 2) {
									fileInfo.setSelectState(0);
								}
							}
						}
						pictureFolderListAdapter.notifyDataSetChanged();
					}
				} else {
					for (int i = 0; i < adapter.getCount(); i++) {
						TransFileInfoVo transFileVo = (TransFileInfoVo) adapter.getItem(i);
						if (transFileVo != null) {
							if (isAllSelectState) {// 全选
								if (transFileVo.getFileState() == 1001) {
									transFileVo.setFileState(1002);
									transFileList.add(transFileVo);
									sendFileTotalSize += transFileVo.getFileSize();
									selectAllTagIv.setImageResource(R.drawable.select_all_yes);
								}
							} else {// 全不选
								if (transFileVo.getFileState() == 1002) {
									transFileVo.setFileState(1001);
									transFileList.remove(transFileVo);
									sendFileTotalSize -= transFileVo.getFileSize();
									selectAllTagIv.setImageResource(R.drawable.select_all_no);
								}
							}
						}
					}
				}

				adapter.notifyDataSetChanged();

				sendFileCountTv.setText(String.format(getString(R.string.select_send_file_count),
						transFileList.size()));

				sendFileSizeTv.setText(String.format(getString(R.string.select_send_file_size),
						Formatter.formatFileSize(FileSelectActivity.this, sendFileTotalSize)));

				sendBtn.setEnabled(true);
			}
		} else if (v == sendBtn) {
			// Disabled until the next selection. The send then follows the shake path, including
			// the receiver check and the animations.
			sendBtn.setEnabled(false);
			mHandler.sendEmptyMessage(MSG_SHAKE);
		} else if (v == rightIconImg) {
			transTips.clearAnimation();
			transTips.setVisibility(View.GONE);
			// The detail page opens only once a send has started. The ring timer restarts each
			// time it opens.
			if (mySendViewFlipper.getDisplayedChild() == 0 && timer != null) {
				initArcProgressBar();
				mySendViewFlipper.showNext();
				titleTv.setText(R.string.send_details);
				rightIconImg.setVisibility(View.GONE);
				avatarAnimIv.setVisibility(View.GONE);
				eventUtils.onEvent("800");
				// Progress recorded while the detail page was hidden is copied onto each
				// receiver's items by queue index, then the map is cleared so it is applied only
				// once.
				if (transProgressMap != null && !transProgressMap.isEmpty()) {
					for (int i = 0; i < expendableChildList.size(); i++) {
						List<TransFileInfoVo> fileInfoList = expendableChildList.get(i);
						for (TransFileInfoVo transFileInfoVo : fileInfoList) {
							Integer[] progress = transProgressMap.get(transFileInfoVo.getFileIndex());
							if (progress != null) {
								transFileInfoVo.setFileSize(progress[1]);
								transFileInfoVo.setFilepos(progress[2]);
							}
						}
					}
					transProgressMap.clear();
					expendableAdapter.notifyDataSetChanged();
				}
			}
		} else if (v == leftIconImg) {
			// From the detail page this returns to the selection page. Otherwise it asks before
			// leaving if a send has started, or finishes at once.
			if (mySendViewFlipper.getDisplayedChild() == 1) {
				mySendViewFlipper.showPrevious();
				rightIconImg.setVisibility(View.VISIBLE);
				avatarAnimIv.setVisibility(View.VISIBLE);
				titleTv.setText(R.string.choose_transmit_file);
			} else if (timer != null) {
				showTipsDialog(R.string.exit_prompt_text);
			} else {
				finish();
			}
		}
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public int getPositionForSection(int sectionIndex) {
		// Returns the first contact whose upper-cased sort letter equals the given character code,
		// or -1 when none does or no contacts are loaded.
		if (contactListAdapter != null) {
			for (int i = 0; i < contactListAdapter.getCount(); i++) {
				String sortStr = ContactManager.getAlpha(contactListAdapter.getItem(i).getSortKey());
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// The section is the character code of the sort letter at that position, not upper-cased.
		// With no adapter it returns -1.
		if (contactListAdapter != null) {
			return ContactManager.getAlpha(contactListAdapter.getItem(position).getSortKey())
					.charAt(0);
		}
		return -1;
	}

	@Override
	public void recv_contact(M_RecvContact msg) {

	}

	@Override
	public void send_contact(M_SendContact msg) {
		Log.i(TAG, "send_contact");
		Message _msg = new Message();
		_msg.what = MSG_SEND_CONTACT;
		_msg.obj = msg;
		mHandler.sendMessage(_msg);
	}

	/********************* callback method ********************/

	public void H_Send_Contact(Message msg) {
		sendCallBack(msg, 4);
	}

	/**
	 * Matches a TransCenter report to a queued item and files it under the receiver's group on the
	 * detail page. Type 4 handles contacts found by contact index, and -1 handles files found by
	 * file index. Reports for unknown receivers are dropped, and for files so is any index not
	 * below the number of queued items.
	 */
	private void sendCallBack(Message msg, int type) {
		Log.i(TAG, "sendCallBack type = " + type);
		TransFileInfoVo fileInfo = null;
		ContactVo contactVo = null;
		UserInfoVo currentUser = null;
		switch (type) {
		case 4:
			M_SendContact _contactmsg = (M_SendContact) msg.obj;
			for (UserInfoVo userInfo : expendableGroupList) {
				if (userInfo.getUserId() == _contactmsg.userindex) {
					currentUser = userInfo;
					break;
				}
			}
			if (currentUser == null) {
				return;
			}
			for (int i = 0; i < allTransFileList.size(); i++) {
				fileInfo = allTransFileList.get(i);
				if (fileInfo.getFileType() == 4
						&& fileInfo.getFileIndex() == _contactmsg.index) {
					contactVo = (ContactVo) fileInfo;
					contactVo.setReceiverUserId(_contactmsg.userindex);
					contactVo.setReceiverUser(currentUser.getUserName());
					break;
				}
			}
			break;
		case -1:
			M_FileSend _filemsg = (M_FileSend) msg.obj;
			for (UserInfoVo userInfo : expendableGroupList) {
				if (userInfo.getUserId() == _filemsg.user) {
					currentUser = userInfo;
					break;
				}
			}
			if (currentUser == null || _filemsg.file >= allTransFileList.size()) {
				return;
			}
			for (int i = 0; i < allTransFileList.size(); i++) {
				fileInfo = allTransFileList.get(i);
				if (fileInfo.getFileType() != 4
						&& fileInfo.getFileIndex() == _filemsg.file) {
					// The file restarts at position 0 with the size TransCenter reports, tagged
					// with the receiver's id and name.
					fileInfo.setReceiverUserId(_filemsg.user);
					fileInfo.setFilepos(0);
					fileInfo.setFileSize(_filemsg.size);
					fileInfo.setReceiverUser(currentUser.getUserName());
					fileInfo.setTransStatus(0);// 重置传送状态
					break;
				}
			}
			break;
		default:
			break;
		}

		if (fileInfo != null) {
			for (int i = 0; i < expendableGroupList.size(); i++) {
				if (expendableGroupList.get(i).getUserId() == currentUser.getUserId()) {
					expendableChildList.get(i).add(fileInfo);
					break;
				}
			}
		} else if (contactVo != null) {
			for (int i = 0; i < expendableGroupList.size(); i++) {
				if (expendableGroupList.get(i).getUserId() == currentUser.getUserId()) {
					expendableChildList.get(i).add(contactVo);
					break;
				}
			}
		}
		// The list is redrawn only when visible. Opening the detail page redraws it in any case.
		if (mySendViewFlipper.getDisplayedChild() == 1) {
			expendableAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 开始传送文件
	 */
	private void startSendFiles() {
		// Order matters here. addSendFiles queues the batch and creates allTransFileList,
		// TransCenter is started with the batch size, the batch is recorded, and only then are the
		// selection and its size cleared.
		addSendFiles();
		transCenter.StartSend(sendFileTotalSize);
		allTransFileList.addAll(transFileList);
		allTransFileSize += sendFileTotalSize;
		// Expected bytes scale with the receivers still present. For example, a 10 MB batch to 3
		// receivers with one gone adds 20 MB.
		currentSendTotalSize += sendFileTotalSize * (expendableGroupList.size() - userLeaveCount);
		sendFileTotalSize = 0;
		transFileList.clear();

		// Recomputed from all batches with the present receiver count. Readouts divide by it.
		allSendFileTotalSize = allTransFileSize * (expendableGroupList.size() - userLeaveCount);

		sendFileTotalSizeTv.setText(Formatter.formatFileSize(FileSelectActivity.this,
				allSendFileTotalSize));

		if (currentSendTotalSize > 0) {
			avatarAnimIv.getLayoutParams().width = (int) (screenWidth * currentSendSize / currentSendTotalSize);
			avatarAnimIv.requestLayout();
		}
		if (allSendFileTotalSize > 0) {
			sendFileSizePercentTv.setText(((sendFileCurrentSize * 100) / allSendFileTotalSize)
					+ "");
		}
		// The timer is created once and counts a second at start and each second after while not
		// paused. Later batches only resume it.
		if (timer == null) {
			// 用于记录发送时间
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (!isPause) {
						sendFileTimes += 1000;
						mHandler.sendEmptyMessage(MSG_PROCESS);
					}
				}
			}, 0, 1000);
		} else {
			isPause = false;
		}

		// The hint bounces in over 800 ms, then pulses between full and 0.6 opacity for 1500 ms,
		// reversing five times, and hides itself when the set ends.
		if (!transTipsIsShow) {
			transTipsIsShow = true;
			animSet = new AnimationSet(true);
			ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.8f,
					Animation.RELATIVE_TO_SELF, 0.2f);
			scaleAnim.setInterpolator(new BounceInterpolator());
			scaleAnim.setDuration(800);
			animSet.addAnimation(scaleAnim);
			AlphaAnimation alphaAnim = new AlphaAnimation(1f, .6f);
			alphaAnim.setDuration(1500);
			alphaAnim.setRepeatMode(Animation.REVERSE);
			alphaAnim.setRepeatCount(5);
			animSet.addAnimation(alphaAnim);
			transTips.setVisibility(View.VISIBLE);
			transTips.startAnimation(animSet);
			animSet.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (transTips.getVisibility() == View.VISIBLE) {
						transTips.setVisibility(View.GONE);
					}
				}
			});
		}

		// Redraws the tabs with the queued items as sent and re-arms shake sending.
		initialSelectStatus();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops shake detection while the activity is not in the foreground.
		if (sensorManager != null) {
			sensorManager.unregisterListener(sensorEventListener);
		}
	}

	/**
	 * Reads the status bar height from the top of the window's visible frame. When that reports 0,
	 * it reads the platform's status_bar_height dimension by reflection, and any failure there
	 * leaves 0.
	 */
	private static int getStatusHeight(Context context) {
		int statusHeight = 0;
		Rect localRect = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
		statusHeight = localRect.top;
		if (0 == statusHeight) {
			Class<?> localClass;
			try {
				localClass = Class.forName("com.android.internal.R$dimen");
				Object localObject = localClass.newInstance();
				int i5 = Integer.parseInt(localClass.getField("status_bar_height").get(localObject)
						.toString());
				statusHeight = context.getResources().getDimensionPixelSize(i5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusHeight;
	}

	/**
	 * Lists picture folders with a cover image, an image count and a tag that reflects the
	 * folder's state: 0 none, 1 some, 2 all selected, 3 all sent. Its tag selects or unselects
	 * every image in the folder through pictureFolderMap and the shared batch.
	 */
	class PictureFolderListAdapter extends BaseAdapter {

		private LayoutInflater mInflater = null;
		private final Context mContext;
		private final List<PictureFolderVo> pictureFolderList;
		DisplayImageOptions options;
		private final ImageLoader imageLoader;

		public PictureFolderListAdapter(Context context, List<PictureFolderVo> pictureFolderList) {
			mContext = context;
			this.notifyDataSetChanged();
			mInflater = LayoutInflater.from(mContext);
			this.pictureFolderList = pictureFolderList;

			// Images load from file with the preview drawable as placeholder and on failure, are
			// cached in memory and on disk, respect EXIF orientation and use RGB_565 to halve
			// memory per pixel.
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preview)
					.showImageForEmptyUri(R.drawable.preview).showImageOnFail(R.drawable.preview)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(mContext
					.getApplicationContext()));
		}

		@Override
		public int getCount() {
			return pictureFolderList.size();
		}

		@Override
		public PictureFolderVo getItem(int position) {
			return pictureFolderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.picture_grid_item, null);
				holder.itemContain = (RelativeLayout) convertView
						.findViewById(R.id.picture_relativelayout);
				holder.fileNameTv = (TextView) convertView.findViewById(R.id.picture_title_tv);
				holder.previewIv = (ImageView) convertView.findViewById(R.id.picture_preview);
				holder.fileSelectTag = (ImageView) convertView
						.findViewById(R.id.photo_file_select);
				holder.fileDesc = (TextView) convertView.findViewById(R.id.picture_description_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final PictureFolderVo folderInfo = getItem(position);
			holder.fileNameTv.setText(folderInfo.getFolderName());
			holder.fileDesc.setText(new StringBuilder(String.valueOf(folderInfo.getImageCounts()))
					.append(mContext.getString(R.string.unit)).toString());
			if (folderInfo.getSelectState() == 2) {// 全选
				holder.fileSelectTag.setImageResource(R.drawable.select_all_yes);
				holder.itemContain.setBackgroundResource(R.drawable.select_list_color);
			} else if (folderInfo.getSelectState() == 1) {// 部分选
				holder.fileSelectTag.setImageResource(R.drawable.select_part_square);
			} else if (folderInfo.getSelectState() == 3) {// 全发送
				Util.changeLight(holder.previewIv, -80);
				holder.itemContain.setBackgroundResource(R.color.select_grid_item_bg);
				holder.fileSelectTag.setVisibility(View.GONE);
			} else {// 全不选
				holder.itemContain.setBackgroundResource(R.drawable.select_list_color);
				holder.fileSelectTag.setImageResource(R.drawable.select_all_no);
			}
			// The tag toggles only between states 2 and 0. Partly selected and sent folders ignore
			// it, so the user opens the folder to change single images.
			holder.fileSelectTag.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView tagIv = (ImageView) v;
					if (folderInfo.getSelectState() == 2) {
						tagIv.setImageResource(R.drawable.select_all_no);
						folderInfo.setSelectState(0);
						List<TransFileInfoVo> pictureFolderList = pictureFolderMap.get(folderInfo
								.getFolderName());
						for (TransFileInfoVo transFileInfoVo : pictureFolderList) {
							if (transFileInfoVo != null
									&& transFileInfoVo.getFileState() == 1002) {
								transFileInfoVo.setFileState(1001);
								transFileList.remove(transFileInfoVo);
								sendFileTotalSize -= transFileInfoVo.getFileSize();
							}
						}
					} else if (folderInfo.getSelectState() == 0) {
						tagIv.setImageResource(R.drawable.select_all_yes);
						folderInfo.setSelectState(2);
						List<TransFileInfoVo> pictureFolderList = pictureFolderMap.get(folderInfo
								.getFolderName());
						for (TransFileInfoVo transFileInfoVo : pictureFolderList) {
							if (transFileInfoVo != null
									&& transFileInfoVo.getFileState() == 1001) {
								transFileInfoVo.setFileState(1002);
								transFileList.add(transFileInfoVo);
								sendFileTotalSize += transFileInfoVo.getFileSize();
							}
						}
					} else {
						return;
					}
					sendFileCountTv.setText(String.format(
							getString(R.string.select_send_file_count), transFileList.size()));

					sendFileSizeTv.setText(String.format(
							getString(R.string.select_send_file_size),
							Formatter.formatFileSize(FileSelectActivity.this, sendFileTotalSize)));

					sendBtn.setEnabled(true);
					notifyDataSetChanged();
					if (pictureFolderGridAdapter != null) {
						pictureFolderGridAdapter.notifyDataSetChanged();
					}
					updateAllSelectState();
				}
			});
			holder.previewIv.setBackgroundResource(R.drawable.loading_default);
			// The thumbnail is used when there is one, otherwise the full image, both as file
			// URIs.
			if (!TextUtils.isEmpty(folderInfo.getTopThumbPath())) {
				imageLoader.displayImage("file://" + folderInfo.getTopThumbPath(),
						holder.previewIv, options, null, null);
			} else {
				imageLoader.displayImage("file://" + folderInfo.getTopImagePath(),
						holder.previewIv, options, null, null);
			}
			return convertView;
		}

		class ViewHolder {
			RelativeLayout itemContain;
			ImageView previewIv, fileSelectTag;
			TextView fileNameTv, fileDesc;
		}
	}

	/**
	 * Shows all photos under sticky date headers, grouped by each item's section number. Each
	 * header's tag selects or unselects every photo in its section.
	 */
	class StickyPhotoGridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
		private LayoutInflater mInflater = null;
		private final Context mCtx;
		private final List<TransFileInfoVo> imageFileList;
		DisplayImageOptions options;
		private final ImageLoader imageLoader;

		public StickyPhotoGridAdapter(Context ctx, List<TransFileInfoVo> imageFileList) {
			mCtx = ctx;
			this.notifyDataSetChanged();
			mInflater = LayoutInflater.from(mCtx);
			this.imageFileList = imageFileList;
			options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.preview)
					.showImageForEmptyUri(R.drawable.preview).showImageOnFail(R.drawable.preview)
					.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration.createDefault(ctx.getApplicationContext()));
		}

		@Override
		public int getCount() {
			return imageFileList.size();
		}

		@Override
		public TransFileInfoVo getItem(int position) {
			return imageFileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.photo_sticky_grid_item, null);
				viewHolder.photoIv = (ImageView) convertView.findViewById(R.id.system_photo);
				viewHolder.tagIv = (ImageView) convertView.findViewById(R.id.photo_file_select);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			TransFileInfoVo imageVo = getItem(position);
			if (TextUtils.isEmpty(imageVo.getThumbpath())) {
				imageLoader.displayImage("file://" + imageVo.getFilePath(), viewHolder.photoIv,
						options, null, null);
			} else {
				imageLoader.displayImage("file://" + imageVo.getThumbpath(), viewHolder.photoIv,
						options, null, null);
			}
			viewHolder.tagIv.setVisibility(View.VISIBLE);

			// Selected photos are darkened with a check, and sent ones are darkened with the tag
			// hidden. The Boolean tag on the select icon is what the shake and long-press code
			// read to find selected cells.
			if (imageVo.getFileState() == 1002) {
				viewHolder.tagIv.setImageResource(R.drawable.select_yes);
				changeLight(viewHolder.photoIv, -80);
				convertView.setBackgroundResource(R.drawable.select_file_bg_sel);
				viewHolder.tagIv.setTag(true);
			} else if (imageVo.getFileState() == 1003) {
				changeLight(viewHolder.photoIv, -80);
				convertView.setBackgroundResource(R.color.select_grid_item_bg);
				viewHolder.tagIv.setVisibility(View.GONE);
				viewHolder.tagIv.setTag(false);
			} else {
				viewHolder.tagIv.setImageResource(R.drawable.select_all_no);
				changeLight(viewHolder.photoIv, 0);
				convertView.setBackgroundResource(R.drawable.select_file_bg_sel);
				viewHolder.tagIv.setTag(false);
			}
			return convertView;
		}

		/**
		 * Adds the same offset to red, green and blue and leaves alpha alone. -80 darkens each
		 * channel by 80 of 255, and 0 restores the image.
		 */
		private void changeLight(ImageView imageview, int brightness) {
			ColorMatrix matrix = new ColorMatrix();
			matrix.set(new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0, brightness, 0, 0, 1, 0,
					brightness, 0, 0, 0, 1, 0 });
			imageview.setColorFilter(new ColorMatrixColorFilter(matrix));
		}

		@Override
		public long getHeaderId(int position) {
			return imageFileList.get(position).getSection();
		}

		@Override
		public View getHeaderView(final int position, View convertView, ViewGroup parent) {
			HeaderViewHolder headerHolder;
			if (convertView == null) {
				headerHolder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.fragment_header_layout, parent, false);
				headerHolder.headTv = (TextView) convertView.findViewById(R.id.photo_add_time);
				headerHolder.tagIv = (ImageView) convertView.findViewById(R.id.selectAllTagIv);
				convertView.setTag(headerHolder);
			} else {
				headerHolder = (HeaderViewHolder) convertView.getTag();
			}
			headerHolder.headTv.setText(imageFileList.get(position).getAddTime());
			final int section = imageFileList.get(position).getSection();
			boolean isAllSelect = true;
			for (int i = 0; i < imageFileList.size(); i++) {
				TransFileInfoVo fileInfo = imageFileList.get(i);
				if (fileInfo != null && fileInfo.getSection() == section
						&& fileInfo.getFileState() == 1001) {
					isAllSelect = false;
					break;
				}
			}

			if (isAllSelect) {
				headerHolder.tagIv.setImageResource(R.drawable.select_yes);
				headerHolder.tagIv.setTag(true);
			} else {
				headerHolder.tagIv.setImageResource(R.drawable.select_all_no);
				headerHolder.tagIv.setTag(false);
			}

			headerHolder.tagIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageView tagIv = (ImageView) v;
					// The tag's Boolean decides the direction. Ticked unselects every selected
					// photo in the section; otherwise every unselected one is selected. The
					// footer, the grid and the select-all icon then refresh.
					if ((Boolean) v.getTag()) {
						tagIv.setImageResource(R.drawable.select_all_no);
						tagIv.setTag(false);
						for (int i = 0; i < imageFileList.size(); i++) {
							TransFileInfoVo fileInfo = imageFileList.get(i);
							if (fileInfo != null && fileInfo.getSection() == section
									&& fileInfo.getFileState() == 1002) {
								fileInfo.setFileState(1001);
								transFileList.remove(fileInfo);
								sendFileTotalSize -= fileInfo.getFileSize();
							}
						}
					} else {
						tagIv.setImageResource(R.drawable.select_yes);
						tagIv.setTag(true);
						tagIv.startAnimation(showAnim);

						for (int i = 0; i < imageFileList.size(); i++) {
							TransFileInfoVo fileInfo = imageFileList.get(i);
							if (fileInfo != null && fileInfo.getSection() == section
									&& fileInfo.getFileState() == 1001) {
								fileInfo.setFileState(1002);
								transFileList.add(fileInfo);
								sendFileTotalSize += fileInfo.getFileSize();
							}
						}
					}
					sendFileCountTv.setText(String.format(
							getString(R.string.select_send_file_count), transFileList.size()));

					sendFileSizeTv.setText(String.format(
							getString(R.string.select_send_file_size),
							Formatter.formatFileSize(FileSelectActivity.this, sendFileTotalSize)));

					sendBtn.setEnabled(true);
					notifyDataSetChanged();
					updateAllSelectState();
				}
			});
			return convertView;
		}

		public class HeaderViewHolder {
			TextView headTv;
			ImageView tagIv;
		}

		public class ViewHolder {
			ImageView photoIv;
			ImageView tagIv;
		}
	}
}
