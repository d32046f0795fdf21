/*
 * Hosts a screen where the user picks photos, albums, videos, audio, apps and contacts and sends
 * them either to one peer or to the unmuted members of a group, depending on the intent extras
 * read in onCreate. Each tab's data arrives through mHandler as messages 1000–1005, which carry
 * one item each, or the whole list for contacts. A tab's data is requested the first time its page
 * is selected. Selecting an item flips a shared FileInfoVo between state 1001 and 1002 and keeps
 * mTransFileList and mTransFileLength in step. checkUsersAndFiles then moves that selection into
 * mTempTransFileList, MSG_SEND_CLICK plays a fly-away animation, and startSendFiles hands the
 * items to TransferData. TransferData calls back through update(), which keeps per-recipient byte
 * counts and forwards progress, membership and disconnect events to mHandler for the UI.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.controller.TransferData;
import com.p2p.microtransmit.controller.interfaces.IObserver;
import com.p2p.microtransmit.dao.AsyncDataLoader;
import com.p2p.microtransmit.dao.ContactManager;
import com.p2p.microtransmit.model.PictureFolderVo;
import com.p2p.microtransmit.model.UserInfoVo;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.settings.KeyConstants;
import com.p2p.microtransmit.trans.TransMsgHandler;
import com.p2p.microtransmit.ui.adapter.AppGridAdapter;
import com.p2p.microtransmit.ui.adapter.AudioListAdapter;
import com.p2p.microtransmit.ui.adapter.ContactListAdapter;
import com.p2p.microtransmit.ui.adapter.ExpendableGirdViewAdapter;
import com.p2p.microtransmit.ui.adapter.PinnedHeaderListViewAdapter;
import com.p2p.microtransmit.ui.adapter.VideoListAdapter;
import com.p2p.microtransmit.ui.adapter.ViewPagerAdapter;
import com.p2p.microtransmit.ui.view.CommonDialog;
import com.p2p.microtransmit.ui.view.DragGridView;
import com.p2p.microtransmit.ui.view.DragListView;
import com.p2p.microtransmit.ui.view.PagerSlidingTabStrip;
import com.p2p.microtransmit.ui.view.PinnedHeaderListView;
import com.p2p.microtransmit.ui.view.SideBar;
import com.p2p.microtransmit.ui.view.UnResizeLayout;
import com.p2p.microtransmit.utils.CommonAnimUtils;
import com.p2p.microtransmit.utils.RingVibrateUtil;
import com.p2p.microtransmit.utils.StringUtils;
import com.p2p.microtransmit.utils.Util;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;

/**
 * Registers itself with the TransferData singleton in onCreate and unregisters in onDestroy, so
 * update() may receive events for the activity's whole lifetime. The listener interfaces cover the
 * tab ViewPager, clicks on the send, inbox and exit views, list scrolling (used only for the
 * contact header), and item clicks on the video, audio, app and contact lists.
 */
public class FileTransferActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, AbsListView.OnScrollListener, AdapterView.OnItemClickListener, IObserver {
	/**
	 * Intent extra holding one of the ACTION_TRANSFER_* values below; onCreate defaults it to -1
	 * when absent.
	 */
	public static final String ACTION_TRANSFER_EXTRAS_TYPE = "transfer_extras_type";
	/**
	 * Intent extra holding a peer udid in single mode or a group id in multi mode; a value of 0
	 * closes the screen in either mode.
	 */
	public static final String ACTION_TRANSFER_EXTRAS_ID = "transfer_extras_id";
	/**
	 * Any mode other than single or multi leaves both avatar panels hidden, and checkUsersAndFiles
	 * then skips its user checks.
	 */
	public static final int ACTION_TRANSFER_UNKNOW = -1;
	public static final int ACTION_TRANSFER_SINGLE = 0;
	public static final int ACTION_TRANSFER_MULIT = 1;
	
	private static final String TAG = "FileTransferActivity";

	private Context mContext;
	private LayoutInflater mInflater;
	private RingVibrateUtil mRingVibrateUtils;
	private Dialog mDisconnectDialog;

	/**
	 * Filled from the display metrics in onCreate; mScreenWidth is the full width the send
	 * progress bar grows toward.
	 */
	private int mScreenWidth;
	private int mScreenHeight;
	/**
	 * Measured at each send animation as the top of the visible window frame, so snapshots placed
	 * in the overlay line up with the views they copy.
	 */
	private int mStatusHeight;
	private int mActionType;
	/**
	 * Group id used in every TransferData call; it stays 0 in single mode, and that 0 is what
	 * those calls then receive.
	 */
	private long mGid;
	/**
	 * While paused, disconnect toasts are skipped and received files are not counted toward the
	 * inbox badge.
	 */
	private boolean isPause;
	
	/**
	 * The single-mode peer, resolved from its udid in onCreate; the screen finishes before any UI
	 * is built if it can't be found.
	 */
	private UserInfoVo mAvator;
	/**
	 * Multi-mode members, including users the local user has muted; getEnableUserCount and
	 * startSendFiles skip muted users when counting or addressing.
	 */
	private List<UserInfoVo> mAvatorList;

	private LinearLayout mCreateConnect;
	private TextView mCreateConnSuccess;
	private TextView mConnectTo;
	private HorizontalScrollView mMulitAvatarScrollView;
	private LinearLayout mMulitAvatarLayout;
	private ImageView mSingleAvatar;
	private TextView mSingleName;
	private TextView mSingleBrand;

	/**
	 * Overlay that holds the snapshot ImageViews while the send animation plays; it is emptied
	 * when MSG_SEND_ANIM_END is handled.
	 */
	private FrameLayout mAnimViewGroup;
	private FrameLayout mInboxLayout;
	/**
	 * mButtonsLayout and mInboxLayout take turns: showButtonsLayout swaps to the buttons once
	 * something is selected, and hideButtonsLayout swaps back.
	 */
	private LinearLayout mButtonsLayout;
	private ImageView mInbox;
	private TextView mInboxCount;
	private TextView mSendBtn;

	private TransferData mTransferData;
	private ViewPager mViewPager;
	private PagerSlidingTabStrip viewPageTab;
	private List<View> mViews;

	private View photoEmpty;// 图片存储为空
	private View pictureEmpty;// 相册存储为空
	private View videoEmpty;// 视频存储为空
	private View audioEmpty;// 音频存储为空
	private View appEmpty;// 应用存储为空
	private View contactEmpty;// 联系人存储为空

	private PinnedHeaderListViewAdapter mPhotoListAdapter; // 图片列表适配器
	private PinnedHeaderListView mPhotoListView; // 图片列表界面

	private VideoListAdapter mVideoListAdapter; // 视频列表适配器
	private DragListView mVideoListView; // 视频列表界面

	private AudioListAdapter mAudioListAdapter; // 音频导入列表适配器
	private DragListView mAudioListView; // 音频列表界面

	private AppGridAdapter mAppGridAdapter; // 应用程序列表适配器
	private DragGridView mAppGridView; // 应用导入列表界面

	private ContactListAdapter mContactListAdapter;// 联系人列表适配器
	private DragListView mContactListView; // 联系人导入列表界面
	private LinearLayout mContactTitleLayout;// 通讯录界面顶部标题
	private TextView mContactTitleTv; // 顶部标题栏文字
	private SideBar mContactSideBar; // 通讯录侧边栏
	private TextView mContactSortTips;// 分类排序标题

	private ExpendableGirdViewAdapter mPictureExpendableListAdapter;
	private ExpandableListView mPictureListView;

	/**
	 * Each list stays null until the first load message for its tab arrives. onPageSelected treats
	 * null as "not loaded yet" and asks the loader again.
	 */
	private List<FileInfoVo> mPhotoList;
	private List<PictureFolderVo> mPictureFolderList;
	private List<FileInfoVo> mAudioList;
	private List<FileInfoVo> mVideoList;
	private List<FileInfoVo> mAppList;
	private List<ContactVo> mContactList;
	private AsyncDataLoader mAsyncDataLoader;
	private ImageLoader mImageLoader;
	/**
	 * One shared scale animation, replayed on whichever select tag was just switched on.
	 */
	private Animation selectAnim;
	private CommonAnimUtils mAnimUtils;
	private View mPictureBrowerFooterLayout;
	private FrameLayout mPictureBrowerLayout;
	private ViewPager mPictureBrowerViewPager;
	private TextView mPictureBrowerSend;
	private ImageView mPictureBrowerSelect;
	private PictureBrowerAdapter mPictureBrowerListAdapter;
	private Animation mPictureBrowerShowAnim;
	/**
	 * Rebuilt on each showPictureBrower call from the tapped list. Null header slots and items
	 * without a file name are left out, so indexes here differ from the source list.
	 */
	private List<FileInfoVo> mPictureBrowerList;
	/**
	 * Index into mPictureBrowerList of the page being shown; the select toggle in the browser
	 * reads the item at this index.
	 */
	private int mPicturePosition;

	/**
	 * Page indexes into mViews. They must match the order the six pages are added in initView,
	 * because the ViewPager and onPageSelected both use these numbers.
	 */
	private final int TAB_PHOTO = 0;
	private final int TAB_PICTURE = 1;
	private final int TAB_VIDEO = 2;
	private final int TAB_AUDIO = 3;
	private final int TAB_APP = 4;
	private final int TAB_CONTACT = 5;

	/**
	 * The current selection, not yet sent, and the sum of its file sizes; every select and
	 * deselect path adds or removes the item and adjusts the length together.
	 */
	private List<FileInfoVo> mTransFileList;
	private long mTransFileLength;
	/**
	 * The batch checkUsersAndFiles moved out of the selection, waiting for startSendFiles, which
	 * consumes and clears it. Repeated checks before a send append to it.
	 */
	private List<FileInfoVo> mTempTransFileList;
	private long mTempTransFileLength;
	private SensorManager mSensorManager;
	private Vibrator mVibrator;

	/**
	 * Private mHandler codes, kept apart from the load result codes 1000–1005 handled in the same
	 * switch.
	 */
	private final int MSG_SEND_CLICK = 2001;
	private final int MSG_SEND_ANIM_END = 2002;
	private final int MSG_SEND_PROGRESS = 2003;
	private final int MSG_RESET_HEADER_HEIGHT = 3002;

	private final int MSG_REC_HEAD_IN = 4001;
	private final int MSG_UPDATE_SEND_PROGRESS = 4002;
	private final int MSG_USER_LEAVE = 4003;
	private final int MSG_REC_HEAD_END = 4004;
	private final int MSG_GROUP_USER_IN = 5001;
	private final int MSG_GROUP_USER_LEAVE = 5002;
	private final int MSG_GROUP_APPLY_IN = 5003;
	private final int MSG_GROUP_INVITE_END = 5004;
	private final int MSG_ITEM_HDR_INVITE_IOS = 6001;
	/**
	 * Count shown on the inbox badge; it grows with each received-file event while not paused and
	 * resets when the inbox is opened.
	 */
	private int mRecCount = 0;
	/**
	 * First visible contact row seen on the previous scroll callback, so the pinned title text is
	 * only reset when that row changes.
	 */
	private int lastFirstVisibleItem = -1;
	/**
	 * Bytes expected across all recipients for every send since the last completed reset. In multi
	 * mode each batch counts once per unmuted member, and a member who leaves has their share
	 * subtracted in update().
	 */
	private long mAllTransFileLength;
	/**
	 * Size of the contact items sent, counted once per recipient. update() adds it to the reported
	 * progress when checking for completion.
	 */
	private long contactLength;
	private ImageView mExitTransfeBtn;
	/**
	 * Set by a shake-triggered send and cleared at the end of startSendFiles, so a long shake
	 * produces only one send.
	 */
	private boolean mOnSending = false;
	/**
	 * Target size in pixels for the send animation, set by initSview from 102 dp.
	 */
	private int mHeaderHight = 0;
	/**
	 * One pending join-request dialog per applicant udid, so repeated requests from the same user
	 * reuse the dialog instead of stacking new ones.
	 */
	private final HashMap<Long, CommonDialog> dialogMap = new HashMap<Long, CommonDialog>();

	/**
	 * Validates the peer or group before any UI is built. Every early exit calls finish() and
	 * returns, so initView and initData only run with a resolved peer or a group whose creator is
	 * present.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_transfer);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mScreenWidth = dm.widthPixels;
		mScreenHeight = dm.heightPixels;
		mContext = this;
		mRingVibrateUtils = RingVibrateUtil.getInstance(mContext);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Created before registering as an observer, because update() reads this map on progress
		// and membership events.
		mSendProgressInfo = new HashMap<Long, UserSendProgress>();

		mTransferData = TransferData.getInstance(mContext);
		mTransferData.registerObserver(this);

		mInflater = getLayoutInflater();

		final Intent intent = getIntent();
		mActionType = intent.getIntExtra(ACTION_TRANSFER_EXTRAS_TYPE, -1);
		if (mActionType == ACTION_TRANSFER_SINGLE) {
			long udid = intent.getLongExtra(ACTION_TRANSFER_EXTRAS_ID, 0);
			// A missing or zero udid skips the lookup, leaves mAvator null and closes the screen.
			if (udid != 0) {
				mAvator = mTransferData.getUserInfoByUdid(udid);
			}
			if (mAvator == null) {
				finish();
				return;
			} else {
				mTransferData.transSetStatus(10);
			}
		} else if (mActionType == ACTION_TRANSFER_MULIT) {
			mGid = intent.getLongExtra(ACTION_TRANSFER_EXTRAS_ID, 0);
			if (mGid == 0) {
				finish();
				return;
			} else {
				mAvatorList = new ArrayList<UserInfoVo>();
				// transGroupMembers fills this fixed eight-slot array. Zero slots are skipped, and
				// a zero in the first slot means the group has no members, so the screen closes.
				long udids[] = new long[8];
				mTransferData.transGroupMembers(mGid, 1, udids);
				long creator[] = new long[1];
				// Fills creator[0] with the group creator's udid, which the loop below looks for
				// among the members.
				mTransferData.transGroupCreator(mGid, 1, creator, new int[0]);
				boolean isCreatorExists = false;
				for (int i = 0; i < udids.length; i++) {
					long udid = udids[i];
					if (i == 0 && udid == 0) {
						finish();
						return;
					}
					if (udid > 0) {
						UserInfoVo user = mTransferData.getUserInfoByUdid(udid);
						if (user != null) {
							mAvatorList.add(user);
						}
						// The creator counts as present even when its UserInfoVo lookup returned
						// null and it was left out of mAvatorList.
						if (udid == creator[0]) {
							isCreatorExists = true;
						}
					}
				}
				if (!isCreatorExists) {// 群创建者不在线
					// Leaves the group before closing, so this device doesn't stay a member of a
					// group whose creator is gone.
					mTransferData.transGroupPersonLeave(mGid, new int[1]);
					Toast.makeText(mContext, R.string.transfer_creator_is_leave, Toast.LENGTH_SHORT).show();
					finish();
					return;
				} else {
					mTransferData.transSetStatus(10);
				}
			}
		}
		selectAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_select_tag_scale);

		// 初始化图片加载器
		mImageLoader = ImageLoader.getInstance();
		// Uses the default loader configuration; the same instance is passed to the list adapters
		// and to the picture browser pages.
		mImageLoader.init(ImageLoaderConfiguration.createDefault(mContext.getApplicationContext()));
		// 初始化UI工具类
		mAnimUtils = new CommonAnimUtils();
		// 初始化UI资源
		initView();
		// 加载数据
		initData();
		// Preference flag that stays true while this screen is alive; onDestroy sets it back to
		// false.
		spf.setValue("is_transfering", true);
	}

	/**
	 * Picks the header panel for the mode, inflates the six tab pages in TAB_ order, attaches
	 * their empty views and listeners, and finds the bottom bar views. Video and audio inflate the
	 * same layout, so the same list id is looked up under two different roots.
	 */
	@Override
	protected void initView() {
		LinearLayout mSingleTransfer = (LinearLayout) findViewById(R.id.lay_transfer_single);
		mCreateConnect = (LinearLayout) findViewById(R.id.lay_transfer_create_conn);
		mCreateConnSuccess = (TextView) findViewById(R.id.tv_create_conn_success);
		mConnectTo = (TextView) findViewById(R.id.tv_connect_to);
		mMulitAvatarScrollView = (HorizontalScrollView) findViewById(R.id.hsv_mulit_avatars);
		mMulitAvatarLayout = (LinearLayout) findViewById(R.id.lay_mulit_avatars);
		mSingleAvatar = (ImageView) findViewById(R.id.iv_transfer_single_avatar);
		mSingleTransfer.setVisibility(View.GONE);
		mCreateConnect.setVisibility(View.GONE);
		mMulitAvatarScrollView.setVisibility(View.GONE);
		switch (mActionType) {
		case ACTION_TRANSFER_SINGLE:
			if (mAvator == null) {
				finish();
				return;
			}
			// Out-of-range avatar ids leave the layout's default image in place instead of
			// indexing past the array.
			if (mAvator.getAvatarId() >= 0 && mAvator.getAvatarId() < KeyConstants.AVATAR_PHOTOS_ARRAY.length) {
				mSingleAvatar.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[mAvator.getAvatarId()]);
			}
			mSingleName = (TextView) findViewById(R.id.tv_transfer_single_name);
			mSingleName.setText(mAvator.getUserName());
			mSingleBrand = (TextView) findViewById(R.id.tv_transfer_single_brand);
			mSingleBrand.setText(mAvator.getPhoneBrand());
			mSingleTransfer.setVisibility(View.VISIBLE);
			break;
		case ACTION_TRANSFER_MULIT:
			// Members may all have failed the udid lookup in onCreate; the create-connect panel is
			// shown then instead of an empty avatar strip.
			if (mAvatorList.isEmpty()) {
				mCreateConnect.setVisibility(View.VISIBLE);
				mMulitAvatarScrollView.setVisibility(View.GONE);
			} else {
				mCreateConnect.setVisibility(View.GONE);
				mMulitAvatarScrollView.setVisibility(View.VISIBLE);
				initAvators();
			}
			break;
		default:
			break;
		}

		viewPageTab = (PagerSlidingTabStrip) findViewById(R.id.vp_tab_transfer);
		mViewPager = (ViewPager) findViewById(R.id.vp_transfer);

		View photoView = mInflater.inflate(R.layout.transfer_tab_photo, null);
		View pictureView = mInflater.inflate(R.layout.transfer_tab_picture, null);
		View videoView = mInflater.inflate(R.layout.transfer_tab_common, null);
		View audioView = mInflater.inflate(R.layout.transfer_tab_common, null);
		View appView = mInflater.inflate(R.layout.transfer_tab_app, null);
		View contactView = mInflater.inflate(R.layout.transfer_tab_contact, null);

		mPhotoListView = (PinnedHeaderListView) photoView.findViewById(R.id.phl_transfer_picture);
		mPhotoListView.setOnScrollListener(this);

		mPictureListView = (ExpandableListView) pictureView.findViewById(R.id.elv_transfer_picture_list);
		mPictureListView.setOnItemClickListener(this);
		mPictureListView.setOnScrollListener(this);
		mPictureListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				MobclickAgent.onEvent(mContext, "810");
			}
		});

		mVideoListView = (DragListView) videoView.findViewById(R.id.dlv_transfer_common);
		mVideoListView.setOnItemClickListener(this);
		mVideoListView.setOnScrollListener(this);
		mAudioListView = (DragListView) audioView.findViewById(R.id.dlv_transfer_common);
		mAudioListView.setOnItemClickListener(this);
		mAudioListView.setOnScrollListener(this);
		mAppGridView = (DragGridView) appView.findViewById(R.id.dgv_transfer_app);
		mAppGridView.setOnItemClickListener(this);
		mAppGridView.setOnScrollListener(this);
		mContactListView = (DragListView) contactView.findViewById(R.id.dlv_contact_list);
		mContactListView.setOnItemClickListener(this);
		mContactListView.setOnScrollListener(this);

		// Each empty view is inserted as the second child of its list's parent, but it is only
		// shown once setEmptyView is called, which the handler does when a load ends with no
		// items.
		photoEmpty = getEmptyView(R.string.transfer_no_photo);
		pictureEmpty = getEmptyView(R.string.transfer_no_photo);
		videoEmpty = getEmptyView(R.string.transfer_no_vedio);
		audioEmpty = getEmptyView(R.string.transfer_no_music);
		appEmpty = getEmptyView(R.string.transfer_no_app);
		contactEmpty = getEmptyView(R.string.transfer_no_contacts);

		((ViewGroup) mPhotoListView.getParent()).addView(photoEmpty, 1);
		((ViewGroup) mPictureListView.getParent()).addView(pictureEmpty, 1);
		((ViewGroup) mVideoListView.getParent()).addView(videoEmpty, 1);
		((ViewGroup) mAudioListView.getParent()).addView(audioEmpty, 1);
		((ViewGroup) mAppGridView.getParent()).addView(appEmpty, 1);
		((ViewGroup) mContactListView.getParent()).addView(contactEmpty, 1);

		// 初始化联系人界面sideBar
		mContactTitleLayout = (LinearLayout) contactView.findViewById(R.id.lay_contact_title);
		mContactTitleTv = (TextView) contactView.findViewById(R.id.tv_contact_title);
		mContactSideBar = (SideBar) contactView.findViewById(R.id.sb_contact_sidebar);
		mContactSortTips = (TextView) contactView.findViewById(R.id.tv_contact_scroll_tips);
		mContactSideBar.setTextView(mContactSortTips);
		// Jumps the contact list to the first row of the touched letter; -1 means no such section.
		// Exceptions are caught, so touching the bar before contacts have loaded, when the adapter
		// is still null, does nothing.
		mContactSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				try {
					int position = mContactListAdapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						mContactListView.setSelection(position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		mViews = new ArrayList<View>();
		mViews.add(photoView);
		mViews.add(pictureView);
		mViews.add(videoView);
		mViews.add(audioView);
		mViews.add(appView);
		mViews.add(contactView);
		// ViewPagerAdapter shows mViews by index, which is why the add order above must match the
		// TAB_ constants.
		mViewPager.setAdapter(new ViewPagerAdapter(mViews));
		mViewPager.setCurrentItem(TAB_PHOTO);
		viewPageTab.setViewPager(mViewPager);
		viewPageTab.setOnPageChangeListener(this);

		mButtonsLayout = (LinearLayout) findViewById(R.id.lay_transfer_btns);
		// Hidden until the first item is selected; showButtonsLayout reveals it.
		mButtonsLayout.setVisibility(View.GONE);
		mSendBtn = (TextView) findViewById(R.id.tv_transfer_btn_send);
		mAnimViewGroup = (FrameLayout) findViewById(R.id.lay_transfer_anim_view_group);
		mInboxLayout = (FrameLayout) findViewById(R.id.lay_transfer_inbox);
		mInbox = (ImageView) findViewById(R.id.iv_transfer_inbox);
		// Hidden until the first received-file event; opening the inbox hides it again.
		mInboxCountLayout = findViewById(R.id.lay_tansfer_inbox_count);
		mInboxCount = (TextView) findViewById(R.id.tv_transfer_inbox_count);
		mInboxCountLayout.setVisibility(View.GONE);
		mInbox.setOnClickListener(this);
		mSendProgress = (TextView) findViewById(R.id.tv_transfer_send_progress);
		mExitTransfeBtn = (ImageView) findViewById(R.id.iv_transfer_exit);
		initSview();
	}

	/**
	 * Runs on every showPictureBrower call and creates a new list, adapter and listeners each
	 * time. Because of this, the pager never reuses pages from a previous folder or section.
	 */
	private void initPictureBrower() {
		mPictureBrowerLayout = (FrameLayout) findViewById(R.id.lay_picture_browse);
		mPictureBrowerFooterLayout = findViewById(R.id.lay_picture_brower_footer);
		mPictureBrowerViewPager = (ViewPager) mPictureBrowerLayout.findViewById(R.id.vp_picture_browse);
		// Keeps two pages on each side alive, so swiping back and forth doesn't reload nearby
		// full-size images.
		mPictureBrowerViewPager.setOffscreenPageLimit(2);
		mPictureBrowerList = new ArrayList<FileInfoVo>();
		mPictureBrowerListAdapter = new PictureBrowerAdapter();
		mPictureBrowerViewPager.setAdapter(mPictureBrowerListAdapter);
		mPictureBrowerSend = (TextView) mPictureBrowerLayout.findViewById(R.id.tv_picture_brower_send);
		mPictureBrowerSelect = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_select);
		mPictureBrowerShowAnim = AnimationUtils.loadAnimation(mContext, R.anim.anim_picture_brower_show);
		ImageView mPictureBrowerBack = (ImageView) mPictureBrowerLayout.findViewById(R.id.iv_picture_brower_back);

		mPictureBrowerBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPictureBrowerLayout.setVisibility(View.GONE);
			}
		});
		mPictureBrowerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The footer with the select toggle is shown only for state 1001 or 1002. Items in
				// any other state, such as 1003 once queued for sending, hide it.
				if (mPictureBrowerList.size() > 0) {
					mPicturePosition = position;
					FileInfoVo fileInfo = mPictureBrowerList.get(position);
					mPictureBrowerFooterLayout.setVisibility(View.VISIBLE);
					if (fileInfo.getFileState() == 1001) {
						mPictureBrowerSelect.setImageResource(R.drawable.select_tag_normal);
					} else if (fileInfo.getFileState() == 1002) {
						mPictureBrowerSelect.setImageResource(R.drawable.select_tag_selected);
					} else {
						mPictureBrowerFooterLayout.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		mPictureBrowerSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the item at the page last reported by onPageSelected, or at the starting
				// index set by showPictureBrower.
				FileInfoVo fileInfo = mPictureBrowerList.get(mPicturePosition);
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);
					mPictureBrowerSelect.setImageResource(R.drawable.select_tag_normal);
					mTransFileList.remove(fileInfo);
					mTransFileLength -= fileInfo.getFileSize();
					hideButtonsLayout(true);
				} else if (fileInfo.getFileState() == 1001) {
					MobclickAgent.onEvent(mContext, "815");
					fileInfo.setFileState(1002);
					mPictureBrowerSelect.setImageResource(R.drawable.select_tag_selected);
					mTransFileList.add(fileInfo);
					mTransFileLength += fileInfo.getFileSize();
					mPictureBrowerSelect.startAnimation(selectAnim);
					showButtonsLayout();
				}
				// The browser shares FileInfoVo objects with the photo and album grids, so both
				// grid adapters are refreshed to show the new tag state.
				if (mPhotoListAdapter != null) {
					mPhotoListAdapter.notifyDataSetChanged();
				}
				if (mPictureExpendableListAdapter != null) {
					mPictureExpendableListAdapter.notifyDataSetChanged();
				}
				mPictureBrowerListAdapter.notifyDataSetChanged();
				mPictureBrowerSend.setText(getString(R.string.transfer_send) + getString(R.string.transfer_photo_header_count, mTransFileList.size()));
			}
		});
		mPictureBrowerSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkUsersAndFiles has already moved the selection into the send batch when it
				// returns true; only then are the buttons hidden and MSG_SEND_CLICK posted.
				if (checkUsersAndFiles()) {
					MobclickAgent.onEvent(mContext, "816");
					hideButtonsLayout(false);
					mHandler.sendEmptyMessage(MSG_SEND_CLICK);
					mPictureBrowerLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Opens the full-screen browser over fileInfoList starting at currentPicture. The browser is
	 * rebuilt first, so the send label and list below are filled into new views.
	 */
	private void showPictureBrower(List<FileInfoVo> fileInfoList, FileInfoVo currentPicture) {
		initPictureBrower();
		if (mTransFileList.size() > 0) {
			mPictureBrowerSend.setText(getString(R.string.transfer_send) + getString(R.string.transfer_photo_header_count, mTransFileList.size()));
		} else {
			mPictureBrowerSend.setText(R.string.transfer_send);
		}
		// Null header slots and items without a file name are dropped. For example, an album list
		// [null, a, b] opened on b becomes [a, b], and b is shown at index 1.
		mPictureBrowerList.clear();
		for (FileInfoVo fileInfoVo : fileInfoList) {
			if (fileInfoVo != null && !TextUtils.isEmpty(fileInfoVo.getFileName())) {
				mPictureBrowerList.add(fileInfoVo);
			}
		}
		// The index is taken after filtering, so it matches the pager's own positions.
		mPicturePosition = mPictureBrowerList.indexOf(currentPicture);
		if (mPictureBrowerList.size() > 0) {
			mPictureBrowerLayout.startAnimation(mPictureBrowerShowAnim);
			mPictureBrowerLayout.setVisibility(View.VISIBLE);
			mPictureBrowerListAdapter.notifyDataSetChanged();
			mPictureBrowerViewPager.setCurrentItem(mPicturePosition, true);
			mPictureBrowerFooterLayout.setVisibility(View.VISIBLE);
			// Mirrors the footer rule in onPageSelected for the first page, since setCurrentItem
			// may not report a page the pager is already on.
			if (currentPicture.getFileState() == 1002) {
				mPictureBrowerSelect.setImageResource(R.drawable.select_tag_selected);
			} else if (currentPicture.getFileState() == 1001) {
				mPictureBrowerSelect.setImageResource(R.drawable.select_tag_normal);
			} else {
				mPictureBrowerFooterLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Only the photo tab, which is the first page, is loaded here; the other tabs load when first
	 * selected. Load results come back as mHandler messages, so the selection lists created below
	 * exist before any callback that uses them can run.
	 */
	@Override
	protected void initData() {
		mAsyncDataLoader = AsyncDataLoader.getInstance(mContext);
		mAsyncDataLoader.loadPictures(mHandler, true);

		mTransFileList = new ArrayList<FileInfoVo>();
		mTempTransFileList = new ArrayList<FileInfoVo>();
	}

	/**
	 * Copies each view into a bitmap, places the copy in the overlay at the same screen position,
	 * and animates it for 1 second: it spins three turns, shrinks to 20%, fades out and drifts
	 * toward the top left.
	 */
	private void startSendAnim(List<View> animViews) {
		mRingVibrateUtils.ringVibrator(2);
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The overlay sits below the status bar, so its height is subtracted from the on-screen y
		// when placing each copy.
		mStatusHeight = frame.top;
		for (int i = 0; i < animViews.size(); i++) {
			View view = animViews.get(i);
			int[] viewLocation = new int[2];
			view.getLocationOnScreen(viewLocation);
			ImageView iv = new ImageView(this);
			iv.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
			// The drawing cache is copied with createBitmap before destroyDrawingCache, so the
			// ImageView keeps its bitmap after the cache is released.
			view.setDrawingCacheEnabled(true);
			Bitmap vbm = Bitmap.createBitmap(view.getDrawingCache());
			iv.setImageBitmap(vbm);
			view.destroyDrawingCache();
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(view.getWidth(), view.getHeight());
			frameParams.setMargins(viewLocation[0], viewLocation[1] - mStatusHeight, 0, 0);
			mAnimViewGroup.addView(iv, frameParams);

			// Shifts the copy so its centre ends near the header box. For example, a view at x 300
			// that is 200 wide, with mHeaderHight 306, gives toX = -300 - (100 - 153) = -247.
			int toX = 0 - viewLocation[0] - (iv.getWidth() / 2 - mHeaderHight / 2);
			int toY = 0 - viewLocation[1] - (iv.getHeight() / 2 - mHeaderHight / 2);

			AnimationSet anim = new AnimationSet(true);
			RotateAnimation rotateAnim = new RotateAnimation(0, 360 * 3, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			ScaleAnimation scaleAnim = new ScaleAnimation(1, 0.2f, 1, 0.2f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			TranslateAnimation transAnim = new TranslateAnimation(0, toX, 0, toY);
			AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);

			anim.addAnimation(scaleAnim);
			anim.addAnimation(rotateAnim);
			anim.addAnimation(transAnim);
			anim.addAnimation(alphaAnim);
			anim.setDuration(1000);
			// Keeps each finished copy in its faded end state until MSG_SEND_ANIM_END removes all
			// overlay children.
			anim.setFillAfter(true);
			anim.setInterpolator(new DecelerateInterpolator());

			// All copies start in the same pass with the same duration, so only the last one needs
			// a listener to mark the end of the batch. removeMessages keeps a single
			// MSG_SEND_ANIM_END queued.
			if (i == animViews.size() - 1) {
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mHandler.removeMessages(MSG_SEND_ANIM_END);
						mHandler.sendEmptyMessageDelayed(MSG_SEND_ANIM_END, 30);
					}
				});
			}
			iv.startAnimation(anim);
		}

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * Requests a tab's data only while its list is still null. The list is created by the first
	 * result message, so returning to a tab before any result has arrived asks the loader again.
	 */
	@Override
	public void onPageSelected(int arg0) {
		mHandler.sendEmptyMessageDelayed(MSG_RESET_HEADER_HEIGHT, 1000);
		switch (arg0) {
		case TAB_PHOTO:
			if (mPhotoList == null) {
				mAsyncDataLoader.loadPictures(mHandler, true);
			}
			break;
		case TAB_PICTURE:
			if (mPictureFolderList == null) {
				mAsyncDataLoader.loadPictures(mHandler, false);
			}
			break;
		case TAB_VIDEO:
			if (mVideoList == null) {
				mAsyncDataLoader.loadVideos(mHandler);
			}
			break;
		case TAB_AUDIO:
			if (mAudioList == null) {
				mAsyncDataLoader.loadAudios(mHandler);
			}
			break;
		case TAB_APP:
			if (mAppList == null) {
				mAsyncDataLoader.loadApps(mHandler);
			}
			break;
		case TAB_CONTACT:
			if (mContactList == null) {
				mAsyncDataLoader.loadContacts(mHandler);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created during activity construction with the no-argument constructor, so it runs on the
	 * main thread and all view changes below happen there. Load messages carry one FileInfoVo per
	 * item, and a message with a null obj marks the end of a load.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1000:// 图片加载
				// The first photo message creates the list and adapter and hooks the section
				// header and tag callbacks, which all work on the shared selection fields.
				if (mPhotoList == null) {
					mPhotoList = new ArrayList<FileInfoVo>();
					mPhotoListAdapter = new PinnedHeaderListViewAdapter(mContext, mImageLoader, mPhotoList);
					mPhotoListView.setAdapter(mPhotoListAdapter);
					mPhotoListAdapter.setOnItemClickListener(new PinnedHeaderListViewAdapter.OnItemClickListener() {
						@Override
						public void onItemClicked(View v, int section, int postion) {
							List<FileInfoVo> pictureList = mPhotoListAdapter.getItemList(section);
							// Position 0 is the section header and acts as a select-all switch.
							// For example, a section in states [1002, 1001] has an unselected
							// item, so it becomes [1002, 1002]; if every item is 1002, all return
							// to 1001.
							if (postion == 0) {
								MobclickAgent.onEvent(mContext, "807");
								boolean isAllSelect = true;
								for (int i = 1; i < pictureList.size(); i++) {
									FileInfoVo picture = pictureList.get(i);
									if (picture.getFileState() == 1001) {// 是否已全部选中
										isAllSelect = false;
										break;
									}
								}
								for (int i = 1; i < pictureList.size(); i++) {
									FileInfoVo picture = pictureList.get(i);
									if (!isAllSelect) {// 全选
										if (picture.getFileState() == 1001) {
											picture.setFileState(1002);
											mTransFileList.add(picture);
											mTransFileLength += picture.getFileSize();
											showButtonsLayout();
										}
									} else {// 全不选
										if (picture.getFileState() == 1002) {
											picture.setFileState(1001);
											mTransFileList.remove(picture);
											mTransFileLength -= picture.getFileSize();
											hideButtonsLayout(true);
										}
									}
								}
								mPhotoListAdapter.notifyDataSetChanged();
							} else {
								MobclickAgent.onEvent(mContext, "812");
								showPictureBrower(mPhotoList, pictureList.get(postion));
							}

						}
					});
					mPhotoListAdapter.setOnItemTagClickListener(new PinnedHeaderListViewAdapter.OnItemTagClickListener() {
						@Override
						public void onItemTagClicked(View v, int section, int postion) {
							// Toggles a single picture between 1001 and 1002; any other state,
							// such as 1003 once queued, is left unchanged.
							FileInfoVo imageVo = mPhotoListAdapter.getItem(section, postion);
							if (imageVo.getFileState() == 1002) {
								imageVo.setFileState(1001);
								mTransFileList.remove(imageVo);
								mTransFileLength -= imageVo.getFileSize();
								hideButtonsLayout(true);
							} else if (imageVo.getFileState() == 1001) {
								MobclickAgent.onEvent(mContext, "809");
								imageVo.setFileState(1002);
								mTransFileList.add(imageVo);
								mTransFileLength += imageVo.getFileSize();
								v.startAnimation(selectAnim);
								showButtonsLayout();
							}
							mPhotoListAdapter.notifyDataSetChanged();
						}
					});
				}
				// A null obj means the load finished; the empty view is attached only if nothing
				// arrived.
				if (msg.obj != null) {
					if (msg.obj instanceof FileInfoVo) {
						FileInfoVo photoVo = (FileInfoVo) msg.obj;
						mPhotoList.add(photoVo);
					}
				} else {
					if (mPhotoList.size() == 0) {
						mPhotoListView.setEmptyView(photoEmpty);
					}
				}
				mPhotoListAdapter.notifyDataSetChanged(true);
				break;
			case 1001:// 相册加载
				if (mPictureFolderList == null) {
					mPictureFolderList = new ArrayList<PictureFolderVo>();
					mPictureExpendableListAdapter = new ExpendableGirdViewAdapter(mContext, mImageLoader, mPictureFolderList);
					mPictureListView.setAdapter(mPictureExpendableListAdapter);
					mPictureExpendableListAdapter.setOnItemTagClickListener(new ExpendableGirdViewAdapter.OnItemTagClickListener() {
						@Override
						public void onItemTagClicked(View v, int groupPosition, int childPosition) {
							FileInfoVo imageVo = mPictureExpendableListAdapter.getChild(groupPosition, childPosition);
							if (imageVo.getFileState() == 1002) {
								imageVo.setFileState(1001);
								mTransFileList.remove(imageVo);
								mTransFileLength -= imageVo.getFileSize();
								hideButtonsLayout(true);
							} else if (imageVo.getFileState() == 1001) {
								MobclickAgent.onEvent(mContext, "809");
								imageVo.setFileState(1002);
								mTransFileList.add(imageVo);
								mTransFileLength += imageVo.getFileSize();
								v.startAnimation(selectAnim);
								showButtonsLayout();
							}
							mPictureExpendableListAdapter.notifyDataSetChanged();
						}
					});
					mPictureExpendableListAdapter.setOnItemClickListener(new ExpendableGirdViewAdapter.OnItemClickListener() {
						@Override
						public void onItemClicked(View v, int groupPosition, int childPostion) {
							List<FileInfoVo> pictureList = mPictureExpendableListAdapter.getGroup(groupPosition).getPictureList();
							if (childPostion == 0) {
								MobclickAgent.onEvent(mContext, "807");
								boolean isAllSelect = true;
								for (int i = 1; i < pictureList.size(); i++) {
									FileInfoVo picture = pictureList.get(i);
									if (picture.getFileState() == 1001) {// 是否已全部选中
										isAllSelect = false;
										break;
									}
								}
								for (int i = 1; i < pictureList.size(); i++) {
									FileInfoVo picture = pictureList.get(i);
									if (!isAllSelect) {// 全选
										if (picture.getFileState() == 1001) {
											picture.setFileState(1002);
											mTransFileList.add(picture);
											mTransFileLength += picture.getFileSize();
											showButtonsLayout();
										}
									} else {// 全不选
										if (picture.getFileState() == 1002) {
											picture.setFileState(1001);
											mTransFileList.remove(picture);
											mTransFileLength -= picture.getFileSize();
											hideButtonsLayout(true);
										}
									}
								}
								mPictureExpendableListAdapter.notifyDataSetChanged();
							} else {
								MobclickAgent.onEvent(mContext, "812");
								showPictureBrower(pictureList, pictureList.get(childPostion));
							}
						}
					});
				}
				if (msg.obj != null) {
					if (msg.obj instanceof FileInfoVo) {
						PictureFolderVo pictureFolderVo = null;
						FileInfoVo pictureVo = (FileInfoVo) msg.obj;
						String parentName = pictureVo.getParentName();
						boolean contains = false;
						// Folders are matched by the picture's parent name. A picture with a new
						// parent name starts a folder whose first slot is a null header
						// placeholder.
						for (int i = 0; i < mPictureFolderList.size(); i++) {
							pictureFolderVo = mPictureFolderList.get(i);
							if (pictureFolderVo.getFolderName().equals(parentName)) {
								contains = true;
								break;
							}
						}
						if (!contains) {
							List<FileInfoVo> pictureList = new ArrayList<FileInfoVo>();
							pictureList.add(null);// 置空group头部
							pictureList.add(pictureVo);
							pictureFolderVo = new PictureFolderVo();
							pictureFolderVo.setFolderName(parentName);
							pictureFolderVo.setTopPicturePath(pictureVo.getFilePath());
							pictureFolderVo.setTopThumbPath(pictureVo.getThumbpath());
							pictureFolderVo.setPictureList(pictureList);
							pictureFolderVo.setPictureCounts(1);
							mPictureFolderList.add(pictureFolderVo);
						} else if (pictureFolderVo != null) {
							List<FileInfoVo> pictureList = pictureFolderVo.getPictureList();
							pictureList.add(pictureVo);
							// For example, a folder holding the header plus three pictures has
							// list size 4, so its count is 3.
							pictureFolderVo.setPictureCounts(pictureList.size() - 1);// 减去第0个头部
						}
					}
				} else {
					if (mPictureFolderList.size() == 0) {
						mPictureListView.setEmptyView(pictureEmpty);
					}
				}
				mPictureExpendableListAdapter.notifyDataSetChanged();

				break;
			case 1002:// 音频加载
				if (mAudioList == null) {
					mAudioList = new ArrayList<FileInfoVo>();
					mAudioListAdapter = new AudioListAdapter(mContext, mImageLoader, mAudioList);
					mAudioListAdapter.setOnItemTagClickListener(new AudioListAdapter.OnItemTagClickListener() {
						@Override
						public void onItemTagClicked(View v, int position) {
							FileInfoVo audioVo = mAudioListAdapter.getItem(position);
							if (audioVo.getFileState() == 1002) {
								audioVo.setFileState(1001);
								mTransFileList.remove(audioVo);
								mTransFileLength -= audioVo.getFileSize();
								hideButtonsLayout(true);
							} else if (audioVo.getFileState() == 1001) {
								MobclickAgent.onEvent(mContext, "809");
								audioVo.setFileState(1002);
								mTransFileList.add(audioVo);
								mTransFileLength += audioVo.getFileSize();
								v.startAnimation(selectAnim);
								showButtonsLayout();
							}
							mAudioListAdapter.notifyDataSetChanged();

						}

					});
					mAudioListView.setAdapter(mAudioListAdapter);
				}
				if (msg.obj != null) {
					if (msg.obj instanceof FileInfoVo) {
						FileInfoVo audioVo = (FileInfoVo) msg.obj;
						mAudioList.add(audioVo);
					}
				} else {
					if (mAudioList.size() == 0) {
						mAudioListView.setEmptyView(audioEmpty);
					}
				}
				mAudioListAdapter.notifyDataSetChanged();
				break;
			case 1003:// 视频加载
				if (mVideoList == null) {
					mVideoList = new ArrayList<FileInfoVo>();
					mVideoListAdapter = new VideoListAdapter(mContext, mImageLoader, mVideoList);
					mVideoListAdapter.setOnItemTagClickListener(new VideoListAdapter.OnItemTagClickListener() {
						@Override
						public void onItemTagClicked(View v, int position) {
							FileInfoVo videoVo = mVideoListAdapter.getItem(position);
							if (videoVo.getFileState() == 1002) {
								videoVo.setFileState(1001);
								mTransFileList.remove(videoVo);
								mTransFileLength -= videoVo.getFileSize();
								hideButtonsLayout(true);
							} else if (videoVo.getFileState() == 1001) {
								MobclickAgent.onEvent(mContext, "809");
								videoVo.setFileState(1002);
								mTransFileList.add(videoVo);
								mTransFileLength += videoVo.getFileSize();
								v.startAnimation(selectAnim);
								showButtonsLayout();
							}
							mVideoListAdapter.notifyDataSetChanged();
						}
					});
					mVideoListView.setAdapter(mVideoListAdapter);
				}
				if (msg.obj != null) {
					if (msg.obj instanceof FileInfoVo) {
						FileInfoVo videoVo = (FileInfoVo) msg.obj;
						mVideoList.add(videoVo);
					}
				} else {
					if (mVideoList.size() == 0) {
						mVideoListView.setEmptyView(videoEmpty);
					}
				}
				mVideoListAdapter.notifyDataSetChanged();

				break;
			case 1004:// 应用加载
				if (mAppList == null) {
					mAppList = new ArrayList<FileInfoVo>();
					mAppGridAdapter = new AppGridAdapter(mContext, mAppList);
					mAppGridView.setAdapter(mAppGridAdapter);
				}
				if (msg.obj != null) {
					if (msg.obj instanceof FileInfoVo) {
						FileInfoVo appVo = (FileInfoVo) msg.obj;
						mAppList.add(appVo);
					}
				} else {
					if (mAppList.size() == 0) {
						mAppGridView.setEmptyView(appEmpty);
					}
				}
				mAppGridAdapter.notifyDataSetChanged();

				break;
			case 1005:// 联系人加载
				if (mContactList == null) {
					mContactList = new ArrayList<ContactVo>();
					mContactListAdapter = new ContactListAdapter(mContext, mContactList);
					mContactListView.setAdapter(mContactListAdapter);
				}
				// Contacts arrive as one whole list rather than item by item. A null obj is
				// skipped entirely, so in that case no empty view is set and the adapter isn't
				// refreshed.
				if (msg.obj != null) {
					List<ContactVo> contactList = (List<ContactVo>) msg.obj;
					if (contactList != null && contactList.size() > 0) {
						mContactList.addAll(contactList);
					}
					if (mContactList.size() == 0) {
						mContactListView.setEmptyView(contactEmpty);
					}
					mContactListAdapter.notifyDataSetChanged();
				}
				break;
			// Runs after checkUsersAndFiles has moved the selection into mTempTransFileList. It
			// collects the visible views of items still in state 1002 before they are marked 1003
			// below, because the order matters: after the marking no view would match.
			case MSG_SEND_CLICK:
				List<View> animViews = new ArrayList<View>();
				switch (mViewPager.getCurrentItem()) {
				// Photo and album rows are LinearLayouts of UnResizeLayout cells; a cell counts as
				// selected when its select tag carries a true boolean under tag_key_item_select.
				case TAB_PHOTO:
					if (mPhotoListAdapter != null && mPhotoListAdapter.getCount() > 0) {
						int photoFirst = mPhotoListView.getFirstVisiblePosition();
						int photoLast = mPhotoListView.getLastVisiblePosition();
						// Positions are absolute, and getChildAt needs the offset from the first
						// visible row.
						for (int i = photoFirst; i <= photoLast; i++) {
							View visibleView = mPhotoListView.getChildAt(i - photoFirst);
							if (visibleView != null && visibleView instanceof LinearLayout) {
								for (int n = 0; n < ((LinearLayout) visibleView).getChildCount(); n++) {
									View childView = ((LinearLayout) visibleView).getChildAt(n);
									if (childView instanceof UnResizeLayout) {
										Object tag = childView.findViewById(R.id.iv_item_select_tag).getTag(R.id.tag_key_item_select);
										if (tag != null && ((Boolean) tag)) {
											animViews.add(childView.findViewById(R.id.iv_grid_item_icon));
										}
									}
								}
							}
						}
					}
					break;
				case TAB_PICTURE:
					if (mPictureExpendableListAdapter != null && mPictureExpendableListAdapter.getGroupCount() > 0) {
						int groupFirst = mPictureListView.getFirstVisiblePosition();
						int groupLast = mPictureListView.getLastVisiblePosition();
						for (int i = groupFirst; i <= groupLast; i++) {
							View visibleView = mPictureListView.getChildAt(i - groupFirst);
							if (visibleView != null && visibleView instanceof LinearLayout) {
								for (int n = 0; n < ((LinearLayout) visibleView).getChildCount(); n++) {
									View childView = ((LinearLayout) visibleView).getChildAt(n);
									if (childView instanceof UnResizeLayout) {
										Object tag = childView.findViewById(R.id.iv_item_select_tag).getTag(R.id.tag_key_item_select);
										if (tag != null && ((Boolean) tag)) {
											animViews.add(childView.findViewById(R.id.iv_grid_item_icon));
										}
									}
								}
							}
						}
					}
					// 不执行视频部分
					break;
				case TAB_VIDEO:
					if (mVideoListAdapter != null && mVideoListAdapter.getCount() > 0) {
						int videoFirst = mVideoListView.getFirstVisiblePosition();
						int videoLast = mVideoListView.getLastVisiblePosition();
						for (int i = videoFirst; i <= videoLast; i++) {
							// List and grid tabs check the item state instead of view tags, and
							// animate the child view tagged "drag".
							FileInfoVo fileInfoVo = mVideoListAdapter.getItem(i);
							if (fileInfoVo.getFileState() == 1002) {
								View visibleView = mVideoListView.getChildAt(i - videoFirst);
								View drag = visibleView.findViewWithTag("drag");
								if (drag != null) {
									animViews.add(drag);
								}
							}
						}
					}
					break;
				case TAB_AUDIO:
					if (mAudioListAdapter != null && mAudioListAdapter.getCount() > 0) {
						int musicFirst = mAudioListView.getFirstVisiblePosition();
						int musicLast = mAudioListView.getLastVisiblePosition();
						for (int i = musicFirst; i <= musicLast; i++) {
							FileInfoVo fileInfoVo = mAudioListAdapter.getItem(i);
							if (fileInfoVo.getFileState() == 1002) {
								View visibleView = mAudioListView.getChildAt(i - musicFirst);
								View drag = visibleView.findViewWithTag("drag");
								if (drag != null) {
									animViews.add(drag);
								}
							}
						}

					}
					break;
				case TAB_APP:
					if (mAppGridAdapter != null && mAppGridAdapter.getCount() > 0) {
						int appFirst = mAppGridView.getFirstVisiblePosition();
						int appLast = mAppGridView.getLastVisiblePosition();
						for (int i = appFirst; i <= appLast; i++) {
							FileInfoVo fileInfoVo = mAppGridAdapter.getItem(i);
							if (fileInfoVo.getFileState() == 1002) {
								View visibleView = mAppGridView.getChildAt(i - appFirst);
								View drag = visibleView.findViewWithTag("drag");
								if (drag != null) {
									animViews.add(drag);
								}
							}
						}
					}
					break;
				case TAB_CONTACT:
					if (mContactListAdapter != null && mContactListAdapter.getCount() > 0) {
						int contactFirst = mContactListView.getFirstVisiblePosition();
						int contactLast = mContactListView.getLastVisiblePosition();
						for (int i = contactFirst; i <= contactLast; i++) {
							FileInfoVo fileInfoVo = mContactListAdapter.getItem(i);
							if (fileInfoVo.getFileState() == 1002) {
								View visibleView = mContactListView.getChildAt(i - contactFirst);
								View drag = visibleView.findViewWithTag("drag");
								if (drag != null) {
									animViews.add(drag);
								}
							}
						}
					}
					break;
				default:
					break;
				}

				// State 1003 makes click handlers ignore the items and hides the browser footer
				// for them.
				for (FileInfoVo fileInfoVo : mTempTransFileList) {
					fileInfoVo.setFileState(1003);
				}
				notifyAllDataChanged();
				// When no selected item is on screen, the animation is skipped and the files are
				// sent at once. The member avatar bounce in MSG_SEND_ANIM_END does not run in that
				// case.
				if (animViews.isEmpty()) {
					startSendFiles();
				} else {
					startSendAnim(animViews);
				}
				break;
			// Sends the batch, clears the animation copies and, in multi mode, bounces the unmuted
			// avatars from the first visible one onward.
			case MSG_SEND_ANIM_END:
				startSendFiles();
				mHandler.sendEmptyMessageDelayed(MSG_SEND_PROGRESS, 10);
				mAnimViewGroup.removeAllViews();
				// 未屏蔽的头像依次跳动
				if (mActionType == ACTION_TRANSFER_MULIT && mAvatorList != null) {
					View itemView = mMulitAvatarLayout.getChildAt(0);
					if (itemView != null) {
						// The first visible avatar is found from the scroll offset, assuming
						// equal-width items. For example, scrollX 250 with 100-pixel items starts
						// at index 2.
						int index = mMulitAvatarScrollView.getScrollX() / itemView.getWidth();
						for (int i = index; i < mMulitAvatarLayout.getChildCount(); i++) {
							final View v = mMulitAvatarLayout.getChildAt(i);
							Object tag = v.getTag();
							if (tag != null && tag instanceof UserInfoVo) {
								UserInfoVo userInfo = (UserInfoVo) tag;
								if (!userInfo.isDisable()) {
									final TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -30);
									anim.setInterpolator(new LinearInterpolator());
									anim.setDuration(120);
									anim.setRepeatCount(1);
									anim.setRepeatMode(TranslateAnimation.REVERSE);
									// Each avatar waits i * 30 ms, so the 120 ms hop, which plays
									// forward and back once, ripples across the strip.
									mHandler.postDelayed(new Runnable() {
										public void run() {
											v.startAnimation(anim);
										}
									}, i * 30);
								}
							}
						}
					}
				}
				break;
			// Shows the inbox badge with the received count and pops it with an overshoot scale.
			case MSG_REC_HEAD_IN:
				ScaleAnimation scaleAnim = new ScaleAnimation(0.4f, 1.0f, 0.4f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scaleAnim.setDuration(500);
				scaleAnim.setInterpolator(new OvershootInterpolator());
				if (mInboxCountLayout.getVisibility() == View.GONE) {
					mInboxCountLayout.setVisibility(View.VISIBLE);
				}
				String countText = mRecCount + "";
				// Above 99 the badge reads "99+" and the "+" (characters 2 to 3) is raised and
				// shrunk to 80%. The pop animation then plays only for counts up to 99.
				if (mRecCount > 99) {
					countText = "99+";
					SpannableString str = new SpannableString(countText);
					str.setSpan(new SuperscriptSpan(), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str.setSpan(new RelativeSizeSpan(0.8f), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					mInboxCount.setText(str);
				} else {
					mInboxCount.setText(countText);
					mInboxCountLayout.startAnimation(scaleAnim);
				}
				break;
			case MSG_REC_HEAD_END:
				mRingVibrateUtils.ringVibrator(3);
				break;
			// A non-null obj is the total bytes sent so far; a null obj marks completion.
			case MSG_UPDATE_SEND_PROGRESS:
				if (msg.obj != null) {
					long currentSendSize = 0;
					// A payload whose text isn't all digits leaves the sent size at 0, and the bar
					// is drawn as empty.
					if (TextUtils.isDigitsOnly(msg.obj.toString())) {
						currentSendSize = (Long) msg.obj;
					}
					if (mAllTransFileLength > 0) {
						// For example, 250 of 1000 bytes gives 25, and a 1080-pixel screen gets a
						// 270-pixel bar.
						int persent = (int) (currentSendSize * 100.0f / mAllTransFileLength);
						// Once the bar has reached full screen width, the next update resets it to
						// 0 instead of recalculating.
						if (mSendProgress.getLayoutParams().width < mScreenWidth) {
							mSendProgress.getLayoutParams().width = mScreenWidth * persent / 100;
						} else {
							mSendProgress.getLayoutParams().width = 0;
						}
						mSendProgress.requestLayout();
					}

				} else {
					// Sent from update() when every recipient's bytes add up to the expected
					// total; it vibrates and empties the bar.
					mRingVibrateUtils.ringVibrator(3);
					mSendProgress.getLayoutParams().width = 0;
					mSendProgress.requestLayout();
				}
				break;
			// Only the single-mode peer's own disconnect closes the screen. The toast is skipped
			// while paused, but the service stop and finish still happen.
			case MSG_USER_LEAVE:
				if (mActionType == ACTION_TRANSFER_SINGLE && msg.obj != null && (Long) msg.obj == mAvator.getUdid()) {
					if (!isPause && mAvator != null) {
						Toast.makeText(mContext, getString(R.string.transfer_user_disconnect, mAvator.getUserName()), Toast.LENGTH_SHORT).show();
					}
					mTransferData.transThreadStopService();
					finish();
				}
				break;
			// The duplicate check uses List.contains, so it relies on how UserInfoVo defines
			// equality.
			case MSG_GROUP_USER_IN:
				if (msg.obj != null && TextUtils.isDigitsOnly(msg.obj.toString())) {
					long udid = (Long) msg.obj;
					UserInfoVo userInfoVo = mTransferData.getUserInfoByUdid(udid);
					Log.e(TAG, "-----handler-----MSG_GROUP_USER_IN-----1-----udid  = " + udid);
					if (userInfoVo != null) {
						if (!mAvatorList.contains(userInfoVo)) {
							Log.e(TAG, "-----handler-----MSG_GROUP_USER_IN----2---------");
							mAvatorList.add(userInfoVo);
							mulitAvatarJoin(userInfoVo);
							mRingVibrateUtils.ringVibrator(1);
						}
					}
				}
				break;
			// Removes the leaving member's avatar and, when none remain, shows the create-connect
			// panel again. If the leaver is the group creator, this device also leaves the group
			// and closes.
			case MSG_GROUP_USER_LEAVE:
				if (msg.obj != null && TextUtils.isDigitsOnly(msg.obj.toString())) {
					long udid = (Long) msg.obj;
					for (int i = 0; i < mAvatorList.size(); i++) {
						UserInfoVo userInfoVo = mAvatorList.get(i);
						if (udid == userInfoVo.getUdid()) {
							if (!isPause) {
								Toast.makeText(mContext, getString(R.string.transfer_user_disconnect, userInfoVo.getUserName()), Toast.LENGTH_SHORT).show();
							}
							mulitAvatarLeave(userInfoVo);
							mAvatorList.remove(userInfoVo);
							if (mAvatorList.size() == 0) {
								mCreateConnect.setVisibility(View.VISIBLE);
								mMulitAvatarScrollView.setVisibility(View.GONE);
							}
							break;
						}
					}
					// 检测是否为群主
					long[] gUdid = new long[1];
					mTransferData.transGroupCreator(mGid, 1, gUdid, new int[1]);
					if (gUdid[0] == udid) {
						mTransferData.transGroupPersonLeave(mGid, new int[1]);
						finish();
					}
				}
				break;
			case MSG_GROUP_APPLY_IN:
				groupApplyInCallBack((TransMsgHandler.Msg_GroupApplyIn) msg.obj);
				break;
			case MSG_GROUP_INVITE_END:
				groupInviteEndCallBack(msg);
				break;
			case MSG_ITEM_HDR_INVITE_IOS:
				iosOneDisconnectCallBack(msg);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A bar whose layout width is set from the send progress; its width is 0 when nothing is being
	 * sent.
	 */
	private TextView mSendProgress;

	/**
	 * Shake to send: any axis above 17 m/s² starts a send. That is well above gravity alone, so a
	 * phone at rest doesn't trigger it. With nothing selected, checkUsersAndFiles shows its toast
	 * on each strong reading.
	 */
	private final SensorEventListener mSensorEventListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			int medumValue = 17;
			// 摇动手机发送已选文件
			if ((Math.abs(x) > medumValue || Math.abs(y) > medumValue || Math.abs(z) > medumValue) && !mOnSending && checkUsersAndFiles()) {
				mOnSending = true;
				hideButtonsLayout(false);
				mVibrator.vibrate(200);
				mHandler.sendEmptyMessage(MSG_SEND_CLICK);
				MobclickAgent.onEvent(mContext, "704");
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	/**
	 * Refreshes every adapter created so far; adapters for tabs that were never loaded are still
	 * null and are skipped.
	 */
	private void notifyAllDataChanged() {
		if (mPhotoListAdapter != null) {
			mPhotoListAdapter.notifyDataSetChanged();
		}
		if (mPictureExpendableListAdapter != null) {
			mPictureExpendableListAdapter.notifyDataSetChanged();
		}
		if (mAudioListAdapter != null) {
			mAudioListAdapter.notifyDataSetChanged();
		}
		if (mVideoListAdapter != null) {
			mVideoListAdapter.notifyDataSetChanged();
		}
		if (mAppGridAdapter != null) {
			mAppGridAdapter.notifyDataSetChanged();
		}
		if (mContactListAdapter != null) {
			mContactListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Video and audio taps open a player with every path in that list and the tapped index. App
	 * and contact taps toggle selection. Photo and album taps are handled by their adapters' own
	 * callbacks.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FileInfoVo fileInfo = null;
		BaseAdapter adapter = null;
		if (parent == mVideoListView) {
			MobclickAgent.onEvent(mContext, "813");
			Intent intent = new Intent(mContext, VideoPlayerActivity.class);
			ArrayList<String> palyList = new ArrayList<String>();
			for (FileInfoVo audio : mVideoList) {
				palyList.add(audio.getFilePath());
			}
			intent.putStringArrayListExtra("extra_play_list", palyList);
			intent.putExtra("extra_play_index", position);
			startActivity(intent);
			return;
		} else if (parent == mAudioListView) {
			MobclickAgent.onEvent(mContext, "814");
			Intent intent = new Intent(mContext, AudioPlayerActivity.class);
			ArrayList<String> palyList = new ArrayList<String>();
			for (FileInfoVo audio : mAudioList) {
				palyList.add(audio.getFilePath());
			}
			intent.putStringArrayListExtra("extrax_path_list", palyList);
			intent.putExtra("extrax_cur_index", position);
			intent.putExtra("playlistFrom", "from_file_transmit");
			startActivity(intent);
			return;
		} else if (parent == mAppGridView) {
			adapter = mAppGridAdapter;
			fileInfo = mAppGridAdapter.getItem(position);
		} else if (parent == mContactListView) {
			adapter = mContactListAdapter;
			fileInfo = mContactListAdapter.getItem(position);
		}

		// Items already queued for sending (1003) can't be toggled.
		if (fileInfo != null && fileInfo.getFileState() != 1003) {
			parent.clearAnimation();
			if (fileInfo.getFileState() == 1002) {
				fileInfo.setFileState(1001);
				mTransFileList.remove(fileInfo);
				mTransFileLength -= fileInfo.getFileSize();
				hideButtonsLayout(true);
			} else if (fileInfo.getFileState() == 1001) {
				MobclickAgent.onEvent(mContext, "809");
				fileInfo.setFileState(1002);
				mTransFileList.add(fileInfo);
				mTransFileLength += fileInfo.getFileSize();
				ImageView operateIv = (ImageView) view.findViewById(R.id.iv_item_select_tag);
				operateIv.startAnimation(selectAnim);
				showButtonsLayout();
			}
			// adapter is set whenever fileInfo is non-null, because only the app and contact
			// branches assign both.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mSendBtn) {
			if (checkUsersAndFiles()) {
				MobclickAgent.onEvent(mContext, "702");
				hideButtonsLayout(false);
				mHandler.sendEmptyMessage(MSG_SEND_CLICK);
			}
			return;
		} else if (v == mInbox) {
			MobclickAgent.onEvent(mContext, "806");
			mInboxCountLayout.setVisibility(View.GONE);
			mRecCount = 0;
			Intent intent = new Intent(mContext, TransmitFileActivity.class);
			startActivity(intent);
			return;
		} else if (v.getId() == R.id.iv_transfer_exit) {
			MobclickAgent.onEvent(mContext, "803");
			confirmDisConnect();
		} else if (v.getId() == R.id.tv_transfer_btn_cancel) {
			clearSelectState();
		}
	}

	/**
	 * Updates the send label with the current count and, the first time something is selected,
	 * swaps the inbox for the send and cancel buttons with a slide-in.
	 */
	private synchronized void showButtonsLayout() {
		mSendBtn.setText(getSendTextString());
		if (mButtonsLayout.getVisibility() == View.GONE) {
			mInboxLayout.setVisibility(View.GONE);
			mButtonsLayout.setVisibility(View.VISIBLE);
			mAnimUtils.showBottomMenu(mButtonsLayout, 0, null);
		}
	}

	private SpannableString getSendTextString() {
		String showText = getString(R.string.transfer_send) + "(" + mTransFileList.size() + ")";
		SpannableString sstr = new SpannableString(showText);
		// Shrinks the count part to 80% from the opening bracket to the end. For example, with
		// three items the text reads as the send label followed by "(3)", and "(3)" is drawn
		// smaller.
		sstr.setSpan(new RelativeSizeSpan(0.8f), showText.indexOf("("), showText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sstr;
	}

	/**
	 * With isConfirmEmpty true, the buttons are hidden only once the selection is empty, which is
	 * the deselect case. With false, they are hidden regardless, which is used when sending or
	 * clearing.
	 */
	private void hideButtonsLayout(boolean isConfirmEmpty) {
		mSendBtn.setText(getSendTextString());
		if (isConfirmEmpty) {
			if (mTransFileList.isEmpty() && mButtonsLayout.getVisibility() == View.VISIBLE) {
				mButtonsLayout.setVisibility(View.GONE);
				mInboxLayout.setVisibility(View.VISIBLE);
			}
		} else {
			if (mButtonsLayout.getVisibility() == View.VISIBLE) {
				mButtonsLayout.setVisibility(View.GONE);
				mInboxLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/** 清除已选中 */
	private void clearSelectState() {
		// Only the current selection is reset to 1001; items already moved into the send batch
		// keep their state.
		for (FileInfoVo vo : mTransFileList) {
			vo.setFileState(1001);
		}
		mTransFileList.clear();
		mTransFileLength = 0;
		notifyAllDataChanged();
		hideButtonsLayout(false);
	}

	/**
	 * Finds the avatar by the UserInfoVo stored as its tag and removes only the first match by
	 * udid.
	 */
	private void mulitAvatarLeave(UserInfoVo userInfo) {
		if (mMulitAvatarLayout == null || mMulitAvatarLayout.getChildCount() <= 0) {
			return;
		}
		for (int i = 0; i < mMulitAvatarLayout.getChildCount(); i++) {
			View childView = mMulitAvatarLayout.getChildAt(i);
			Object tag = childView.getTag();
			if (tag != null && tag instanceof UserInfoVo) {
				UserInfoVo childUserInfo = (UserInfoVo) tag;
				if (childUserInfo.getUdid() == userInfo.getUdid()) {
					mMulitAvatarLayout.removeView(childView);
					mMulitAvatarLayout.requestLayout();
					return;
				}
			}
		}
	}

	/**
	 * Adds one avatar per member in list order. It is called only from initView, when the strip is
	 * still empty.
	 */
	private void initAvators() {
		if (mAvatorList == null || mAvatorList.isEmpty()) {
			return;
		}
		if (mMulitAvatarScrollView.getVisibility() == View.GONE) {
			mCreateConnect.setVisibility(View.GONE);
			mMulitAvatarScrollView.setVisibility(View.VISIBLE);
		}
		for (UserInfoVo userInfo : mAvatorList) {
			mMulitAvatarLayout.addView(getAvatarView(userInfo));
		}
		mMulitAvatarLayout.requestLayout();
	}

	/**
	 * Inserts the new member's avatar at the front of the strip. It pops in with a scale animation
	 * while its width grows in steps, pushing the existing avatars aside.
	 */
	private void mulitAvatarJoin(UserInfoVo userInfo) {
		if (mMulitAvatarScrollView.getVisibility() == View.GONE) {
			mCreateConnect.setVisibility(View.GONE);
			mMulitAvatarScrollView.setVisibility(View.VISIBLE);
		}
		final View avatarView = getAvatarView(userInfo);
		final int maxWidth;
		int maxHeight;

		ScaleAnimation scaleAnim = new ScaleAnimation(0, 1, 0, 1, ScaleAnimation.RELATIVE_TO_SELF, 0, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scaleAnim.setDuration(300);
		scaleAnim.setInterpolator(new OvershootInterpolator());

		if (mMulitAvatarLayout.getChildCount() == 0) {
			avatarView.startAnimation(scaleAnim);
			mMulitAvatarLayout.addView(avatarView, 0);
			mMulitAvatarLayout.requestLayout();
		} else {
			// Sizes the newcomer from the last avatar's measured size, taken as the full width to
			// grow to.
			maxWidth = mMulitAvatarLayout.getChildAt(mMulitAvatarLayout.getChildCount() - 1).getMeasuredWidth();
			maxHeight = mMulitAvatarLayout.getChildAt(mMulitAvatarLayout.getChildCount() - 1).getMeasuredHeight();

			// Starts at one fifth of the full width. For example, 100 gives 100 - 20*4 = 20; then
			// each 30 ms step adds 20 until the width reaches 100, after 4 steps.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(maxWidth - maxWidth / 5 * 4, maxHeight);
			avatarView.setLayoutParams(params);
			scaleAnim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							if (avatarView.getLayoutParams().width < maxWidth) {
								avatarView.getLayoutParams().width += maxWidth / 5;
								avatarView.requestLayout();
								mHandler.postDelayed(this, 30);
							}
						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			avatarView.startAnimation(scaleAnim);
			mMulitAvatarLayout.addView(avatarView, 0);
			mMulitAvatarLayout.requestLayout();
		}
	}

	/**
	 * Inflates one member avatar with its name and mute marker, and stores the UserInfoVo as the
	 * view tag for the leave and bounce lookups.
	 */
	private View getAvatarView(final UserInfoVo userInfo) {
		final View view = mInflater.inflate(R.layout.transfer_list_item_avator, null);
		final ImageView avatar = (ImageView) view.findViewById(R.id.iv_list_item_avatar_v);
		final ImageView tag = (ImageView) view.findViewById(R.id.iv_list_item_disable_v);
		view.setTag(userInfo);
		TextView name = (TextView) view.findViewById(R.id.tv_list_item_name_v);
		if (userInfo.isDisable()) {
			tag.setVisibility(View.VISIBLE);
		} else {
			tag.setVisibility(View.GONE);
		}
		name.setText(userInfo.getUserName());
		if (userInfo.getAvatarId() >= 0 && userInfo.getAvatarId() < KeyConstants.AVATAR_PHOTOS_ARRAY.length) {
			avatar.setImageResource(KeyConstants.AVATAR_PHOTOS_ARRAY[userInfo.getAvatarId()]);
		}
		// Tapping an avatar toggles muting that member in TransferData. Muted members are dimmed
		// and left out of sends and progress totals.
		avatar.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if (userInfo.isDisable()) {
					userInfo.setDisable(false);
					mTransferData.transUnShieldUser(mGid, userInfo.getUdid());
					tag.setVisibility(View.GONE);
					if (Build.VERSION.SDK_INT >= 11) {
						view.setAlpha(1);
					} else {
						avatar.setAlpha(255);
					}
				} else {
					MobclickAgent.onEvent(mContext, "811");
					userInfo.setDisable(true);
					mTransferData.transShieldUser(mGid, userInfo.getUdid());
					tag.setVisibility(View.VISIBLE);
					if (Build.VERSION.SDK_INT >= 11) {
						// The 0.6 view alpha matches 153 out of 255 on the image, the path used on
						// API levels below 11.
						view.setAlpha(0.6f);
					} else {
						avatar.setAlpha(153);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Back closes the picture browser when it is open, and otherwise asks for confirmation before
	 * disconnecting. The key is consumed in both cases, so back never closes the screen directly.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mPictureBrowerLayout != null && mPictureBrowerLayout.getVisibility() == View.VISIBLE) {
				mPictureBrowerLayout.setVisibility(View.GONE);
			} else {
				confirmDisConnect();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * 51 * 2 = 102 dp, converted to pixels for the send animation target.
	 */
	private void initSview() {
		mHeaderHight = Util.dp2Px(mContext, 51 * 2);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	/**
	 * Keeps the floating letter title over the contact list in step with the first visible row,
	 * and pushes it upward as the next section's first row reaches it.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view == mContactListView && mContactListAdapter != null && mContactListAdapter.getCount() > 0) {
			int section = mContactListAdapter.getSectionForPosition(firstVisibleItem);
			if (mContactListAdapter.getCount() == 1) {
				ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContactTitleLayout.getLayoutParams();
				params.topMargin = 0;
				mContactTitleLayout.setLayoutParams(params);
				mContactTitleTv.setText(ContactManager.getAlpha(mContactListAdapter.getItem(mContactListAdapter.getPositionForSection(section)).getSortKey()));
			} else {
				// The push only applies when the very next row starts a new section.
				int nextSection = mContactListAdapter.getSectionForPosition(firstVisibleItem + 1);
				int nextSecPosition = mContactListAdapter.getPositionForSection(nextSection);
				if (firstVisibleItem != lastFirstVisibleItem) {
					ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContactTitleLayout.getLayoutParams();
					params.topMargin = 0;
					mContactTitleLayout.setLayoutParams(params);
					mContactTitleTv.setText(ContactManager.getAlpha(mContactListAdapter.getItem(mContactListAdapter.getPositionForSection(section)).getSortKey()));
				}
				if (nextSecPosition == firstVisibleItem + 1) {
					View childView = view.getChildAt(0);
					if (childView != null) {
						int titleHeight = mContactTitleLayout.getHeight();
						int bottom = childView.getBottom();
						ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mContactTitleLayout.getLayoutParams();
						// For example, a 40-pixel title over a first row whose bottom is at 25
						// gives a top margin of -15, sliding the title partly out of view.
						if (bottom < titleHeight) {
							float pushedDistance = bottom - titleHeight;
							params.topMargin = (int) pushedDistance;
							mContactTitleLayout.setLayoutParams(params);
						} else {
							if (params.topMargin != 0) {
								params.topMargin = 0;
								mContactTitleLayout.setLayoutParams(params);
							}
						}
					}
				}
				lastFirstVisibleItem = firstVisibleItem;
			}
		}
	}

	/**
	 * Each tab gets its own empty view, sized to MATCH_PARENT (-1) in both directions and showing
	 * the given message.
	 */
	private View getEmptyView(int msgId) {
		View emptyView = mInflater.inflate(R.layout.common_empty, null);
		emptyView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_tv);
		emptyText.setText(msgId);
		return emptyView;
	}

	/**
	 * Registers the shake listener only while the screen is in the foreground, and refreshes the
	 * photo grid so changes made elsewhere show up.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isPause = false;
		if (mPhotoListAdapter != null) {
			mPhotoListAdapter.notifyDataSetChanged();
		}
		if (mSensorManager != null) {
			mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
		}
		MobclickAgent.onResume(this);
	}

	/**
	 * Dismisses the disconnect dialog and stops listening for shakes, so no send can start while
	 * paused.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		if (mDisconnectDialog != null && mDisconnectDialog.isShowing()) {
			mDisconnectDialog.dismiss();
		}
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorEventListener);
		}
		MobclickAgent.onPause(this);
	}

	/**
	 * Clears the image loader's memory and disk caches, unregisters the observer and resets the
	 * transfer flag.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			mImageLoader.clearMemoryCache();
			mImageLoader.clearDiskCache();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mTransferData.removeObserver(this);
		spf.setValue("is_transfering", false);
	}

	/**
	 * The dialog is built once and reused. Its negative slot carries the confirm label and
	 * performs the leave; its positive slot carries cancel.
	 */
	private void confirmDisConnect() {
		if (mDisconnectDialog == null) {
			mDisconnectDialog = new CommonDialog.Builder(mContext).setMessage(R.string.transfer_dialog_confirm_disconnect).setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(mContext, "804");
					dialog.dismiss();
					if (mActionType == ACTION_TRANSFER_MULIT) {
						mTransferData.transGroupPersonLeave(mGid, new int[1]);
						Intent intent = new Intent(mContext, MicroTransmitActivity.class);
						startActivity(intent);
					} else if (mActionType == ACTION_TRANSFER_SINGLE) {
						// In single mode a control item with operation "3" is selected and sent to
						// the peer before leaving. That is the same value iosOneDisconnectCallBack
						// treats as the other side exiting.
						int index_ret[] = new int[1];
						String operate = "3";
						mTransferData.transSelectItem(0, mAvator.getUdid(), 4, operate.getBytes(), "".getBytes(), 0, 0, index_ret);
						mTransferData.transStartSend(0, mAvator.getUdid(), 0);
						Intent intent = new Intent(mContext, MicroTransmitActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}).setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					MobclickAgent.onEvent(mContext, "805");
					dialog.dismiss();
				}
			}).create();
		}
		mDisconnectDialog.show();
	}

	/**
	 * Besides checking that files are selected and a recipient is available, on success this moves
	 * the whole selection into the send batch and empties it. Each caller therefore has to follow
	 * a true result with MSG_SEND_CLICK, or the batch waits for the next send.
	 */
	private boolean checkUsersAndFiles() {
		boolean result = false;
		if (mTransFileList == null || mTransFileList.isEmpty()) {
			Toast.makeText(mContext, R.string.transfer_msg_no_file_select, Toast.LENGTH_SHORT).show();
			return result;
		}
		switch (mActionType) {
		case ACTION_TRANSFER_SINGLE:
			if (mAvator == null) {
				Toast.makeText(mContext, R.string.transfer_connect_to, Toast.LENGTH_SHORT).show();
				return result;
			}
			break;
		case ACTION_TRANSFER_MULIT:
			if (mAvatorList == null || mAvatorList.isEmpty()) {
				Toast.makeText(mContext, R.string.transfer_connect_to, Toast.LENGTH_SHORT).show();
				return result;
			} else if (getEnableUserCount() == 0) {
				Toast.makeText(mContext, R.string.transfer_no_enable_user, Toast.LENGTH_SHORT).show();
				return result;
			}
			break;
		default:
			break;
		}
		// addAll and += append, so batches checked twice before a send merge into one.
		mTempTransFileList.addAll(mTransFileList);
		mTempTransFileLength += mTransFileLength;
		mTransFileList.clear();
		mTransFileLength = 0;
		result = true;
		return result;
	}

	/**
	 * Builds recipient names and ids, adds this batch to the expected byte totals and per-user
	 * progress, selects each item in TransferData, then sends the header list and starts the
	 * transfer. It ends by emptying the batch and clearing mOnSending.
	 */
	private void startSendFiles() {
		long udid = 0;
		if (mActionType == ACTION_TRANSFER_SINGLE) {
			udid = mAvator.getUdid();
		}
		String userNames = null;
		String userIds = null;
		if (mActionType == ACTION_TRANSFER_MULIT) {
			// For example, three unmuted members and a 10 MB batch add 30 MB to the expected
			// total.
			mAllTransFileLength += getEnableUserCount() * mTempTransFileLength;
			List<String> names = new ArrayList<String>();
			List<Long> ids = new ArrayList<Long>();
			for (UserInfoVo user : mAvatorList) {
				if (!user.isDisable()) {
					names.add(user.getUserName());
					ids.add(user.getUdid());
					// 进度部分
					UserSendProgress sendProgress;
					// Each recipient's expected size grows by the whole batch; update() later
					// compares bytes sent against these sizes.
					if (mSendProgressInfo.containsKey(user.getUdid())) {
						sendProgress = mSendProgressInfo.get(user.getUdid());
					} else {
						sendProgress = new UserSendProgress();
						mSendProgressInfo.put(user.getUdid(), sendProgress);
					}
					sendProgress.size += mTempTransFileLength;
				}
			}
			userNames = StringUtils.arrayToString(names);
			userIds = StringUtils.arrayToString(ids);
		} else if (mActionType == ACTION_TRANSFER_SINGLE) {
			mAllTransFileLength += mTempTransFileLength;
			userNames = mAvator.getUserName();
			userIds = udid + "";
			// 进度部分
			UserSendProgress sendProgress;
			if (mSendProgressInfo.containsKey(udid)) {
				sendProgress = mSendProgressInfo.get(udid);
			} else {
				sendProgress = new UserSendProgress();
				mSendProgressInfo.put(udid, sendProgress);
			}
			sendProgress.size += mTempTransFileLength;
		}
		// 发送
		int[] index;
		int appCount = 0;
		int contactCount = 0;
		int audioCount = 0;
		int pictureCount = 0;
		int videoCount = 0;
		for (FileInfoVo fileInfoVo : mTempTransFileList) {
			// Eight slots preset to -1 for transSelectItem to fill. The result is stored on the
			// item as a string, so the item keeps the indexes it was given.
			index = new int[] { -1, -1, -1, -1, -1, -1, -1, -1 };
			if (fileInfoVo.getFileType() == 5) {// 联系人
				contactCount++;
				if (mActionType == ACTION_TRANSFER_MULIT) {
					contactLength += fileInfoVo.getFileSize() * getEnableUserCount();
				} else if (mActionType == ACTION_TRANSFER_SINGLE) {
					contactLength += fileInfoVo.getFileSize();
				}
				// A contact is sent as its JSON text. It is stored in the file name with an empty
				// path, and its byte length is passed as the size.
				String contactData = ((ContactVo) fileInfoVo).toJsonString();
				fileInfoVo.setFileName(contactData);
				fileInfoVo.setFilePath("");
				fileInfoVo.setContactImportStatus(1);
				Log.i(TAG, "startSendFiles type=contact|" + " data=" + contactData);
				mTransferData.transSelectItem(mGid, udid, 2, "".getBytes(), contactData.getBytes(), fileInfoVo.getFileType(), contactData.getBytes().length, index);
			} else {
				if (fileInfoVo.getFileType() == 4) {
					appCount++;
				} else if (fileInfoVo.getFileType() == 3) {
					audioCount++;
				} else if (fileInfoVo.getFileType() == 2) {
					videoCount++;
				} else if (fileInfoVo.getFileType() == 1) {
					pictureCount++;
				}
				// Appends the path's suffix when the name lacks it. A name that already ends with
				// it but contains "/" is cut down with getPathSubName.
				String saveName = fileInfoVo.getFileName();
				String pathSuffix = StringUtils.getPathSuffix(fileInfoVo.getFilePath());
				if (!saveName.endsWith(pathSuffix)) {
					saveName = fileInfoVo.getFileName() + pathSuffix;
				} else if (saveName.contains("/")) {
					saveName = StringUtils.getPathSubName(saveName);
				}
				Log.i(TAG, "startSendFiles type=file|" + "name=" + saveName + "| path=" + fileInfoVo.getFilePath());
				mTransferData.transSelectItem(mGid, udid, 1, saveName.getBytes(), fileInfoVo.getFilePath().getBytes(), fileInfoVo.getFileType(), fileInfoVo.getFileSize(),
						index);
			}
			// Recipients are recorded on each item before the list goes to send_file_hdr_in.
			fileInfoVo.setUserIds(userIds);
			fileInfoVo.setUsernames(userNames);
			fileInfoVo.setFileIndex(StringUtils.arrayToString(index));
		}
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("photocount", pictureCount + "");
		map.put("musiccount", audioCount + "");
		map.put("videocount", videoCount + "");
		map.put("appcount", appCount + "");
		map.put("coutcatcount", contactCount + "");
		MobclickAgent.onEvent(mContext, "700", map);
		// The headers are handed over before the transfer starts, using the same group id and udid
		// as the selections.
		mTransferData.send_file_hdr_in(mTempTransFileList);
		mTransferData.transStartSend(mGid, udid, 0);
		mTempTransFileLength = 0;
		mTempTransFileList.clear();
		mOnSending = false;
	}

	/**
	 * Work that touches views is posted to mHandler, while progress bookkeeping in
	 * mSendProgressInfo and the totals happens directly in this method.
	 */
	@Override
	public void update(int tag, final Object params) {
		// A send-end event resets the totals only once the bytes reported for all recipients, plus
		// the contact sizes, match the expected total exactly. Otherwise the bar keeps its last
		// value.
		if (tag == 7) {// 发送结束
			long currentSendSize = 0;
			for (UserSendProgress progress : mSendProgressInfo.values()) {
				currentSendSize += progress.pos;
			}
			Log.w(TAG, "TAG_SEND_END currentSendSize = " + currentSendSize);
			// For example, 900 bytes reported plus 100 bytes of contacts against an expected 1000
			// triggers the reset and the completion message.
			if (mAllTransFileLength > 0 && (currentSendSize + contactLength) == mAllTransFileLength) {
				mAllTransFileLength = 0;
				contactLength = 0;
				mSendProgressInfo.clear();
				mHandler.sendEmptyMessage(MSG_UPDATE_SEND_PROGRESS);
			}
			return;
		} else if (tag == 4) {// 发送进度
			if (params != null) {
				TransMsgHandler.Msg_ItemSendProcess msg = (TransMsgHandler.Msg_ItemSendProcess) params;
				Log.i(TAG, "TAG_ITEM_SEND_PROCESS offset=" + msg.offset + "|size=" + msg.size);
				UserSendProgress curProgress = mSendProgressInfo.get(msg.udid);
				if (curProgress != null) {
					// msg.offset is the running byte count of the current item, so only the growth
					// since the last report is added. For example, offsets 100 then 300 on one
					// item add 100 and then 200; a new item's first report of 50 adds 50.
					if (curProgress.curIndex != msg.index) {
						curProgress.pos += msg.offset;
						curProgress.curFileSize = msg.offset;
					} else {
						curProgress.pos += msg.offset - curProgress.curFileSize;
						curProgress.curFileSize = msg.offset;
					}
					curProgress.curIndex = msg.index;
					long currentSendSize = 0;
					for (UserSendProgress progress : mSendProgressInfo.values()) {
						currentSendSize += progress.pos;
					}
					Log.w(TAG, "TAG_ITEM_SEND_PROCESS currentSendSize = " + currentSendSize + "|mAllTransFileLength = " + mAllTransFileLength);
					Message message = mHandler.obtainMessage();
					message.obj = currentSendSize;
					message.what = MSG_UPDATE_SEND_PROGRESS;
					mHandler.sendMessage(message);
					return;
				}
			}
		} else if (tag == 5) {// 收到新文件
			// While paused, received files don't raise the badge count.
			if (!isPause) {
				mRecCount++;
				mHandler.sendEmptyMessage(MSG_REC_HEAD_IN);
			}
		} else if (tag == 6) {
			mHandler.sendEmptyMessage(MSG_REC_HEAD_END);
		} else if (tag == 2) {// 连接断开
			Message msg = mHandler.obtainMessage();
			msg.obj = params;
			msg.what = MSG_USER_LEAVE;
			mHandler.sendMessage(msg);
		} else if (tag == 21) {// 申请入群
			Message msg = mHandler.obtainMessage();
			msg.obj = params;
			msg.what = MSG_GROUP_APPLY_IN;
			mHandler.sendMessage(msg);
		} else if (tag == 22) {// 邀请结果
			if (params != null) {
				TransMsgHandler.Msg_GroupInviteEnd msg = (TransMsgHandler.Msg_GroupInviteEnd) params;
				Message _msg = new Message();
				_msg.what = MSG_GROUP_INVITE_END;
				_msg.obj = msg;
				Log.e(TAG, "group invite in ----gid : " + msg.gid + "; udid = " + msg.udid + "; code = " + msg.code);
				mHandler.sendMessage(_msg);
			}
		} else if (tag == 24) {// 群成员变化
			if (params != null) {
				TransMsgHandler.Msg_GroupUserOp groupUserOp = (TransMsgHandler.Msg_GroupUserOp) params;
				// Code 5 is forwarded as a member joining and code 6 as a member leaving. A
				// leaving member who still had bytes due has that share removed, and progress is
				// recalculated without them.
				if (groupUserOp.code == 5) {
					Log.i(TAG, "update TAG_GROUP_USER_CHANGE MSG_GROUP_USER_IN");
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_GROUP_USER_IN;
					msg.obj = groupUserOp.udid;
					mHandler.sendMessage(msg);
				} else if (groupUserOp.code == 6) {
					Log.i(TAG, "update TAG_GROUP_USER_CHANGE MSG_GROUP_USER_LEAVE");
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_GROUP_USER_LEAVE;
					msg.obj = groupUserOp.udid;
					mHandler.sendMessage(msg);
					if (mSendProgressInfo != null && mSendProgressInfo.containsKey(groupUserOp.udid)) {
						// For example, an expected 30 MB over three members drops to 20 MB when
						// one with a 10 MB share leaves.
						mAllTransFileLength -= mSendProgressInfo.get(groupUserOp.udid).size;
						mSendProgressInfo.remove(groupUserOp.udid);
						long currentSendSize = 0;
						for (UserSendProgress progress : mSendProgressInfo.values()) {
							currentSendSize += progress.pos;
						}
						msg = mHandler.obtainMessage();
						msg.what = MSG_UPDATE_SEND_PROGRESS;
						msg.obj = currentSendSize;
						mHandler.sendMessage(msg);
						return;
					}
				}
			}
		} else if (tag == 11) {
			// Forwards the item header event to iosOneDisconnectCallBack on the main thread.
			if (params != null) {
				TransMsgHandler.Msg_ItemHdrIn msg = (TransMsgHandler.Msg_ItemHdrIn) params;
				Message _msg = new Message();
				_msg.what = MSG_ITEM_HDR_INVITE_IOS;
				_msg.obj = msg;
				Log.e(TAG, "ios invite  ----gid : " + msg.gid + "; udid = " + msg.udid + "; name = " + msg.name + "; type = " + msg.type);
				mHandler.sendMessage(_msg);
			}
		}

	}

	/**
	 * Shows a join request from a known user as agree/refuse. Agree answers with operation 1;
	 * refuse and the back key answer with 2. While a request's dialog exists, a repeat request
	 * only re-shows it.
	 */
	private void groupApplyInCallBack(final TransMsgHandler.Msg_GroupApplyIn msg) {
		UserInfoVo userInfo = mTransferData.getUserInfoByUdid(msg.udid);
		if (userInfo != null) {
			CommonDialog dialog = dialogMap.get(msg.udid);
			if (dialog == null) {
				CommonDialog applydialog = new CommonDialog.Builder(mContext).setMessage(String.format(getString(R.string.user_apply_join_tip), userInfo.getUserName()))
						.setNegativeButton(R.string.agree_string, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								dialogMap.remove(msg.udid);
								int[] response = new int[1];
								mTransferData.transGroupApplyOp(msg.gid, msg.udid, 1, response);
							}
						}).setPositiveButton(R.string.refuse_string, new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								dialogMap.remove(msg.udid);
								int[] response = new int[1];
								mTransferData.transGroupApplyOp(msg.gid, msg.udid, 2, response);
							}
						}).create();
				applydialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Acts only on the first key-down of a back press, so holding the key
						// doesn't send several refusals. It returns false, which leaves the
						// dialog's normal key handling in place.
						if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
							dialog.cancel();
							dialogMap.remove(msg.udid);
							int[] response = new int[1];
							mTransferData.transGroupApplyOp(msg.gid, msg.udid, 2, response);
						}
						return false;
					}
				});
				dialogMap.put(msg.udid, applydialog);
				applydialog.show();
			} else {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * Shows whether the invited user accepted (code 1) or declined; requests from unknown udids
	 * are ignored.
	 */
	private void groupInviteEndCallBack(Message msg) {
		TransMsgHandler.Msg_GroupInviteEnd _msg = (TransMsgHandler.Msg_GroupInviteEnd) msg.obj;
		UserInfoVo userInfo = mTransferData.getUserInfoByUdid(_msg.udid);
		if (userInfo != null) {
			String oppsiteName = userInfo.getUserName();
			if (_msg.code == 1) {
				Toast.makeText(mContext, String.format(getString(R.string.invite_agree_join), oppsiteName), Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, String.format(getString(R.string.invite_refuse_join), oppsiteName), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the main thread for item header events; on the exit code it shows a toast, opens
	 * MicroTransmitActivity and closes this screen.
	 */
	private void iosOneDisconnectCallBack(Message msg) {
		final TransMsgHandler.Msg_ItemHdrIn iosInviteMsg = (TransMsgHandler.Msg_ItemHdrIn) msg.obj;
		// The operation arrives as digits in the name field. Code 3 is the same value this screen
		// sends on disconnect in single mode. A non-numeric name is ignored.
		int operate;
		try {
			operate = Integer.valueOf(iosInviteMsg.name);
		} catch (NumberFormatException e) {
			return;
		}
		Log.e(TAG, "operate = " + operate);
		if (operate == 3) {// 退出
			Toast.makeText(mContext, getString(R.string.transfer_user_disconnect, mAvator.getUserName()), Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(mContext, MicroTransmitActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Counts members that aren't muted; it returns 0 for a null or empty list.
	 */
	private int getEnableUserCount() {
		int count = 0;
		if (mAvatorList == null || mAvatorList.isEmpty()) {
			return count;
		}
		for (UserInfoVo userInfo : mAvatorList) {
			if (!userInfo.isDisable()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Per-recipient send bookkeeping kept in mSendProgressInfo. The item index and its last offset
	 * turn running per-item offsets into total bytes sent.
	 */
	class UserSendProgress {
		long curIndex;// 项标记
		long curFileSize;// 当前项已发送大小
		long pos;// 已传输大小
		long size;// 全部大小
	}

	/**
	 * Keyed by recipient udid. Entries are added by startSendFiles, updated by progress events,
	 * removed when a member leaves and cleared on completion.
	 */
	private Map<Long, UserSendProgress> mSendProgressInfo;
	/**
	 * Badge container for the received-file count, shown by MSG_REC_HEAD_IN and hidden when the
	 * inbox is opened.
	 */
	private View mInboxCountLayout;

	/**
	 * Builds one zoomable page per browser item and loads the image from its local path. Empty or
	 * failed loads show a default picture.
	 */
	class PictureBrowerAdapter extends PagerAdapter {
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_picture).showImageOnFail(R.drawable.default_picture)
				.cacheInMemory(true).build();

		@Override
		public int getCount() {
			return mPictureBrowerList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			mImageLoader.displayImage("file:///" + mPictureBrowerList.get(position).getFilePath(), photoView, options);
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

}
