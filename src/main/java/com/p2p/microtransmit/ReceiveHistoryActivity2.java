/*
 * Shows the history of received files in six swipeable tabs: all, pictures, video, audio, apps and
 * contacts. The lists fill one record at a time from messages that QueryHistoryAsyncTask posts to
 * the handler. Each record goes into the all list and into at most one typed list, and both hold
 * the same object, so a selection made on any tab also shows in the all list. A long press starts
 * a multi-select mode with a bottom menu for select-all and delete; the back key or a tab change
 * ends it. Delete removes the chosen items from memory at once and passes them to DeleteAsyncTask,
 * which deletes their database rows and, if asked, their files.
 */
package com.p2p.microtransmit;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.MultiColumnListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.p2p.database.SQLiteDBUtil;
import com.p2p.microtransmit.adapter.HistoryListAdapter;
import com.p2p.microtransmit.adapter.HistoryListAdapter2;
import com.p2p.microtransmit.analytics.utils.PageEventUtils;
import com.p2p.microtransmit.asynctask.QueryHistoryAsyncTask;
import com.p2p.microtransmit.utils.Util;
import com.p2p.microtransmit.view.dialog.CommonDialog;
import com.p2p.microtransmit.vo.TransFileInfoVo;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Also handles clicks on the footer's delete and select-all layouts through onClick.
 */
public class ReceiveHistoryActivity2 extends BaseActivity implements View.OnClickListener {

	private String TAG = "SendReceiveHistoryActivit2";
	private ListView mAllListView;
	private HistoryListAdapter mAllListViewAdapter;
	private MultiColumnListView mPictureMultiListView = null;
	private HistoryListAdapter2 mPictureMultiListViewAdapter;
	private ListView mAudioListView;
	private HistoryListAdapter mAudioListViewAdapter;
	private ListView mVideoListView;
	private HistoryListAdapter mVideoListViewAdapter;
	private ListView mAppListView;
	private HistoryListAdapter mAppListViewAdapter;

	private PageEventUtils pageEvent;

	private List<TransFileInfoVo> showingPictureHistoryData;
	private List<TransFileInfoVo> showingAudioHistoryData;
	private List<TransFileInfoVo> showingVideoHistoryData;
	private List<TransFileInfoVo> showingAppHistoryData;
	private List<TransFileInfoVo> showingAllHistoryData;
	private List<TransFileInfoVo> showingContactHistoryData;

	private ListView contactsListView;
	private HistoryListAdapter contactListAdapter;

	private Button oneKeyImportBtn;
	private LinearLayout onekeyimportlayout;

	private TextView oneKeyImportTv;

	private LinearLayout contactListEmptyLayout;

	private ViewPager mViewPager;
	private List<View> mViews;
	private String[] tabTitles;
	private int[] tabTitleIcons;
	private LayoutInflater mInflater;

	private LinearLayout menuLayout;

	/**
	 * True while multi-select is active; the long-click listeners set it and only
	 * clearLongClickMode resets it.
	 */
	private volatile boolean isLongClickMode;

	private TextView selectAllTv;

	private Dialog delDialog;

	/**
	 * Built by the delete dialog's confirm handler, captured by DeleteAsyncTask when the task is
	 * constructed, then set to null so the next deletion starts a fresh list.
	 */
	private List<TransFileInfoVo> deleteFileList;

	/**
	 * Loaded once and replayed on the check icon of each item that becomes selected.
	 */
	private Animation showAnim;

	private LinearLayout allListEmptyLayout;
	private LinearLayout pictureListEmptyLayout;
	private LinearLayout audioListEmptyLayout;
	private LinearLayout videoListEmptyLayout;
	private LinearLayout appListEmptyLayout;

	/**
	 * Runs on the main thread and receives the records posted by the QueryHistoryAsyncTask started
	 * in onCreate; only what == 26 is handled.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 26:
				Bundle bundle = msg.getData();
				TransFileInfoVo inboxVo = (TransFileInfoVo) bundle.getParcelable("inboxVo");
				// A message with no inboxVo adds no record and only attaches empty views. They are
				// attached only to lists that are still empty, and the list then shows its empty
				// view on its own while its adapter count is 0.
				if (inboxVo == null) {
					// 更新Empty视图
					if (showingAllHistoryData.size() == 0) {
						mAllListView.setEmptyView(allListEmptyLayout);
					}
					if (showingPictureHistoryData.size() == 0) {
						mPictureMultiListView.setEmptyView(pictureListEmptyLayout);
					}
					if (showingAudioHistoryData.size() == 0) {
						mAudioListView.setEmptyView(audioListEmptyLayout);
					}
					if (showingVideoHistoryData.size() == 0) {
						mVideoListView.setEmptyView(videoListEmptyLayout);
					}
					if (showingAppHistoryData.size() == 0) {
						mAppListView.setEmptyView(appListEmptyLayout);
					}
					if (showingContactHistoryData.size() == 0) {
						contactsListView.setEmptyView(contactListEmptyLayout);
					}
				} else {
					// Every record joins the all list, plus the typed list for file types 0 to 4;
					// any other type appears only under the all tab.
					showingAllHistoryData.add(inboxVo);
					switch (inboxVo.getFileType()) {
					case 0:
						showingPictureHistoryData.add(inboxVo);
						mPictureMultiListViewAdapter.notifyDataSetChanged();
						break;
					case 1:
						showingAudioHistoryData.add(inboxVo);
						mAudioListViewAdapter.notifyDataSetChanged();
						break;
					case 2:
						showingVideoHistoryData.add(inboxVo);
						mVideoListViewAdapter.notifyDataSetChanged();
						break;
					case 3:
						showingAppHistoryData.add(inboxVo);
						mAppListViewAdapter.notifyDataSetChanged();
						break;
					case 4:
						// The contacts list is invalidated rather than just changed, and the
						// import count is recomputed for each added contact.
						showingContactHistoryData.add(inboxVo);
						contactListAdapter.notifyDataSetInvalidated();
						updateOneKeyImport();
						break;
					}
					mAllListViewAdapter.notifyDataSetChanged();
				}
				break;
			}
		};
	};

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_trans_history2);

		mInflater = getLayoutInflater();

		pageEvent = PageEventUtils.getInstance(this);

		showAnim = AnimationUtils.loadAnimation(this, R.anim.icon_scale);

		initTitle(R.string.history, 0, -1);
		rightIconImg.setOnClickListener(this);

		menuLayout = (LinearLayout) findViewById(R.id.menu_layout);
		LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.delete_layout);
		deleteLayout.setOnClickListener(this);

		LinearLayout selectAllLayout = (LinearLayout) findViewById(R.id.select_all_layout);
		selectAllLayout.setOnClickListener(this);

		selectAllTv = (TextView) findViewById(R.id.select_all_tv);

		// Starts the footer menu hidden, so the long-click listeners see View.GONE and slide it
		// in.
		hideFootLayout();

		// Must come before the query task below, because the handler writes into lists and
		// adapters that initViewPage creates.
		initViewPage();

		// 更新“新接收文件”标识已经看到状态
		spf.edit().putBoolean("key_new_files_received", false).commit();

		// 查询历史文件
		new QueryHistoryAsyncTask(this, handler).execute();
	}

	@Override
	protected void onResume() {
		// Records event "1001" on every resume; events collected by pageEvent are saved when the
		// activity stops.
		pageEvent.onEvent("1001");
		super.onResume();
	}

	protected void onStop() {
		pageEvent.storeToDatabase();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsumed = false;
		switch (keyCode) {
		// 点击返回按钮
		case KeyEvent.KEYCODE_BACK:
			// While multi-selecting, back only ends selection and the activity stays open.
			if (isLongClickMode) {
				clearLongClickMode();
				isConsumed = true;
			} else {
				isConsumed = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			isConsumed = super.onKeyDown(keyCode, event);
			break;
		}

		return isConsumed;
	}

	@Override
	public void onClick(View v) {
		// 删除按钮
		if (v.getId() == R.id.delete_layout) {
			// 先遍历循环查看是否有选中的
			boolean hasSelect = false;
			// Scans the all list because every selected item is also in it, whichever tab it was
			// selected on.
			for (TransFileInfoVo fileInfoVo : showingAllHistoryData) {
				if (fileInfoVo.getFileState() == 1002) {
					hasSelect = true;
					break;
				}
			}

			if (hasSelect) {
				showDelDialog();
			} else {
				// With nothing selected, delete just leaves multi-select mode.
				clearLongClickMode();
			}
		} else if (v.getId() == R.id.select_all_layout) {

			// True when the current tab has an unselected item or is empty, so this click selects
			// everything; otherwise it deselects everything.
			boolean allSelect = getAllSelectState();

			if (allSelect) {
				selectAllTv.setText(R.string.cancel_select_all);
			} else {
				selectAllTv.setText(R.string.select_all);
			}

			// Tab indexes follow mViews: 0 all, 1 pictures, 2 video, 3 audio, 4 apps, 5 contacts.
			switch (mViewPager.getCurrentItem()) {
			case 0:
				for (TransFileInfoVo fileInfoVo : showingAllHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}

				break;
			case 1:
				for (TransFileInfoVo fileInfoVo : showingPictureHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}

				break;
			case 2:
				for (TransFileInfoVo fileInfoVo : showingVideoHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}
				break;
			case 3:
				for (TransFileInfoVo fileInfoVo : showingAudioHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}
				break;
			case 4:
				for (TransFileInfoVo fileInfoVo : showingAppHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}
				break;
			case 5:
				for (TransFileInfoVo fileInfoVo : showingContactHistoryData) {
					if (allSelect) {
						fileInfoVo.setFileState(1002);
					} else {
						fileInfoVo.setFileState(1001);
					}
				}
				break;
			}
			// 通知刷新
			notifyDataChange();
		}
	}

	/**
	 * Counts contacts whose filepos is 0. The import layout shows only when there are at least
	 * two, e.g. filepos values 0, 0, 1 give 2, so it is visible and the text shows 2.
	 */
	private void updateOneKeyImport() {
		int legalCount = 0;
		for (TransFileInfoVo transFileInfoVo : showingContactHistoryData) {
			if (transFileInfoVo.getFilepos() == 0) {
				legalCount++;
			}
		}
		if (legalCount <= 1) {
			onekeyimportlayout.setVisibility(View.GONE);
		} else {
			onekeyimportlayout.setVisibility(View.VISIBLE);
		}
		oneKeyImportTv.setText(String.format(getString(R.string.contact_numbers), legalCount));
	}

	/**
	 * Refreshes every tab's adapter, attaches empty views to lists that became empty (for example
	 * after a delete), then syncs the select-all label with the current tab.
	 */
	private void notifyDataChange() {
		mAllListViewAdapter.notifyDataSetChanged();
		mPictureMultiListViewAdapter.notifyDataSetChanged();
		mAudioListViewAdapter.notifyDataSetChanged();
		mVideoListViewAdapter.notifyDataSetChanged();
		mAppListViewAdapter.notifyDataSetChanged();
		contactListAdapter.notifyDataSetInvalidated();

		if (showingAllHistoryData.isEmpty()) {
			mAllListView.setEmptyView(allListEmptyLayout);
		}
		if (showingPictureHistoryData.isEmpty()) {
			mPictureMultiListView.setEmptyView(pictureListEmptyLayout);
		}
		if (showingAudioHistoryData.isEmpty()) {
			mAudioListView.setEmptyView(audioListEmptyLayout);
		}
		if (showingVideoHistoryData.isEmpty()) {
			mVideoListView.setEmptyView(videoListEmptyLayout);
		}
		if (showingAppHistoryData.isEmpty()) {
			mAppListView.setEmptyView(appListEmptyLayout);
		}
		if (showingContactHistoryData.isEmpty()) {
			contactsListView.setEmptyView(contactListEmptyLayout);
		}

		updateAllSelectState();
	}

	/**
	 * Builds the delete confirmation with a checkbox, which the delete handler reads to decide
	 * whether the files on disk are removed as well.
	 */
	private void showDelDialog() {
		CommonDialog.Builder builder = new CommonDialog.Builder(this);
		View dialogView = mInflater.inflate(R.layout.dialog_del, null);
		builder.setContentView(dialogView);

		TextView delMsg = (TextView) dialogView.findViewById(R.id.msg);
		final CheckBox delCb = (CheckBox) dialogView.findViewById(R.id.del_checkbox);

		delMsg.setText(R.string.history_delete_txt);

		// The positive button is labeled cancel and only closes the dialog.
		builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				delDialog.dismiss();
			}
		});
		// The negative button is labeled delete and does the removal.
		builder.setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				if (deleteFileList == null) {
					deleteFileList = new ArrayList<TransFileInfoVo>();
				}

				for (TransFileInfoVo fileInfo : showingAllHistoryData) {
					if (fileInfo.getFileState() == 1002) {
						// One analytics event is logged per selected item: "1005" with the
						// checkbox on, "1006" with it off.
						if (delCb.isChecked()) {
							pageEvent.onEvent("1005");
						} else {
							pageEvent.onEvent("1006");
						}

						deleteFileList.add(fileInfo);

						// Removes the item from its typed list by file type, the same mapping the
						// handler used when adding it.
						switch (fileInfo.getFileType()) {
						case 0:
							showingPictureHistoryData.remove(fileInfo);
							break;
						case 1:
							showingAudioHistoryData.remove(fileInfo);
							break;
						case 2:
							showingVideoHistoryData.remove(fileInfo);
							break;
						case 3:
							showingAppHistoryData.remove(fileInfo);
							break;
						case 4:
							showingContactHistoryData.remove(fileInfo);
							updateOneKeyImport();
							break;
						}
					}
				}

				// Items leave the all list only after the loop, because removing them while
				// iterating it with a for-each would throw ConcurrentModificationException.
				showingAllHistoryData.removeAll(deleteFileList);

				// The task copies deleteFileList into its field when constructed, so it keeps its
				// list after the field is set to null on the next line.
				new DeleteAsyncTask().execute(delCb.isChecked());
				deleteFileList = null;

				dialog.dismiss();

				// Ends multi-select, which also refreshes every list and hides the footer.
				clearLongClickMode();
			}
		});

		delDialog = builder.create();
		delDialog.show();
	}

	// 初始化标签页
	private void initViewPage() {
		// Fills tabTitleIcons first, because MyViewPageAdapter.getCount reads its length.
		initTabView();

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViews = new ArrayList<View>();
		View contentView1 = mInflater.inflate(R.layout.layout_transhistory_list, null);
		View contentView2 = mInflater.inflate(R.layout.layout_multicolumn_list, null);
		View contentView3 = mInflater.inflate(R.layout.layout_transhistory_list, null);
		View contentView4 = mInflater.inflate(R.layout.layout_transhistory_list, null);
		View contentView5 = mInflater.inflate(R.layout.layout_transhistory_list, null);
		View contactsView = mInflater.inflate(R.layout.activity_contact_history, null);

		// Pages 2 and 3 get contentView4 (video) and contentView3 (audio). This order matches the
		// tab icons, getAdapterBySwitchTab and the select-all switch.
		mViews.add(contentView1);
		mViews.add(contentView2);
		mViews.add(contentView4);
		mViews.add(contentView3);
		mViews.add(contentView5);
		mViews.add(contactsView);

		mAllListView = (ListView) contentView1.findViewById(R.id.history_listview);

		mPictureMultiListView = (MultiColumnListView) contentView2.findViewById(2131165374);

		mAudioListView = (ListView) contentView3.findViewById(R.id.history_listview);
		mVideoListView = (ListView) contentView4.findViewById(R.id.history_listview);
		mAppListView = (ListView) contentView5.findViewById(R.id.history_listview);

		contactsListView = (ListView) contactsView.findViewById(R.id.contact_listview);

		ListItemClickListener listItemClickListener = new ListItemClickListener();
		ListItemLongClickListener listItemLongClickListener = new ListItemLongClickListener();

		MutliListItemClickListener muliListItemClickListrner = new MutliListItemClickListener();
		MutliListItemLongClickListener muliListItemLongClickListrner = new MutliListItemLongClickListener();

		// The contacts list shares the single-column listeners, which tell the lists apart by
		// comparing parent.
		contactsListView.setOnItemLongClickListener(listItemLongClickListener);
		contactsListView.setOnItemClickListener(listItemClickListener);

		// Each backing ArrayList is handed to its adapter and then changed in place by the handler
		// and the delete code, followed by a notify call.
		showingAllHistoryData = new ArrayList<TransFileInfoVo>();
		mAllListViewAdapter = new HistoryListAdapter(this, showingAllHistoryData, false);
		mAllListView.setAdapter(mAllListViewAdapter);
		mAllListView.setOnItemClickListener(listItemClickListener);
		mAllListView.setOnItemLongClickListener(listItemLongClickListener);

		allListEmptyLayout = (LinearLayout) contentView1.findViewById(R.id.empty_layout);
		TextView textView = (TextView) contentView1.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(2131361928)));

		showingPictureHistoryData = new ArrayList<TransFileInfoVo>();
		mPictureMultiListViewAdapter = new HistoryListAdapter2(this, showingPictureHistoryData);
		mPictureMultiListView.setAdapter(mPictureMultiListViewAdapter);
		mPictureMultiListView.setOnItemClickListener(muliListItemClickListrner);
		mPictureMultiListView.setOnItemLongClickListener(muliListItemLongClickListrner);

		pictureListEmptyLayout = (LinearLayout) contentView2.findViewById(R.id.empty_layout);
		textView = (TextView) contentView2.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(R.string.picture)));

		showingAudioHistoryData = new ArrayList<TransFileInfoVo>();
		mAudioListViewAdapter = new HistoryListAdapter(this, showingAudioHistoryData, false);
		mAudioListView.setAdapter(mAudioListViewAdapter);
		mAudioListView.setOnItemClickListener(listItemClickListener);
		mAudioListView.setOnItemLongClickListener(listItemLongClickListener);

		audioListEmptyLayout = (LinearLayout) contentView3.findViewById(R.id.empty_layout);
		textView = (TextView) contentView3.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(R.string.music)));

		showingVideoHistoryData = new ArrayList<TransFileInfoVo>();
		mVideoListViewAdapter = new HistoryListAdapter(this, showingVideoHistoryData, false);
		mVideoListView.setAdapter(mVideoListViewAdapter);
		mVideoListView.setOnItemClickListener(listItemClickListener);
		mVideoListView.setOnItemLongClickListener(listItemLongClickListener);

		videoListEmptyLayout = (LinearLayout) contentView4.findViewById(R.id.empty_layout);
		textView = (TextView) contentView4.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(R.string.video)));

		showingContactHistoryData = new ArrayList<TransFileInfoVo>();
		contactListAdapter = new HistoryListAdapter(this, showingContactHistoryData, true);
		contactsListView.setAdapter(contactListAdapter);

		contactListEmptyLayout = (LinearLayout) contactsView.findViewById(R.id.empty_layout);
		textView = (TextView) contactsView.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(R.string.contact2)));

		oneKeyImportTv = (TextView) contactsView.findViewById(R.id.one_key_import_txt);
		oneKeyImportBtn = (Button) contactsView.findViewById(R.id.one_key_import_btn);
		onekeyimportlayout = (LinearLayout) contactsView.findViewById(R.id.one_key_import_layout);
		oneKeyImportBtn.setOnClickListener(this);

		showingAppHistoryData = new ArrayList<TransFileInfoVo>();
		mAppListViewAdapter = new HistoryListAdapter(this, showingAppHistoryData, false);
		mAppListView.setAdapter(mAppListViewAdapter);
		mAppListView.setOnItemClickListener(listItemClickListener);
		mAppListView.setOnItemLongClickListener(listItemLongClickListener);

		appListEmptyLayout = (LinearLayout) contentView5.findViewById(R.id.empty_layout);
		textView = (TextView) contentView5.findViewById(R.id.dont_have_hint_txt);
		textView.setText(String.format(getString(R.string.dont_have_hint), getString(R.string.app)));

		mViewPager.setAdapter(new MyViewPageAdapter());
		mViewPager.setCurrentItem(0);
		TabPageIndicator indicator = (TabPageIndicator) findViewById(R.id.view_pager_title);
		indicator.setViewPager(mViewPager);

		// Page changes are observed through the indicator that is bound to the pager.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				pageEvent.onEvent("1007");
				// Any tab switch clears every selection, so a selection never carries over to
				// another tab.
				clearLongClickMode();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	private void initTabView() {
		tabTitles = getResources().getStringArray(R.array.history_tabs_name);
		// Icon order sets the tab order and the page count (six), which must match the six views
		// in mViews.
		tabTitleIcons = new int[] { R.drawable.tab_all, R.drawable.tab_pic, R.drawable.tab_video,
				R.drawable.tab_voice, R.drawable.tab_app, R.drawable.tab_contact };
	}

	/**
	 * Makes the menu visible when the animation starts so the slide-in can be seen; this local
	 * animation hides the field of the same name.
	 */
	private void showFootLayout() {
		Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.foot_layout_show);
		showAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				menuLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		menuLayout.startAnimation(showAnim);
	}

	/**
	 * Sets GONE at both start and end so the menu stays hidden however the animation finishes.
	 */
	private void hideFootLayout() {
		Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.foot_layout_hide);
		hideAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				menuLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				menuLayout.setVisibility(View.GONE);
			}
		});
		menuLayout.startAnimation(hideAnim);
	}

	/**
	 * Resetting the all list deselects every item on every tab, since each item is in it. The
	 * label reverts to select_all and every adapter leaves long-click mode.
	 */
	private void clearLongClickMode() {
		if (isLongClickMode) {
			isLongClickMode = false;

			selectAllTv.setText(R.string.select_all);

			for (TransFileInfoVo vo : showingAllHistoryData) {
				vo.setFileState(1001);
			}

			if (menuLayout.getVisibility() == View.VISIBLE) {
				hideFootLayout();
			}

			mAllListViewAdapter.setLongClickMode(false);
			mAudioListViewAdapter.setLongClickMode(false);
			mVideoListViewAdapter.setLongClickMode(false);
			mAppListViewAdapter.setLongClickMode(false);
			mPictureMultiListViewAdapter.setLongClickMode(false);
			contactListAdapter.setLongClickMode(false);

		}
		// Runs even when not multi-selecting, so each tab switch also refreshes all lists.
		notifyDataChange();
	}

	/**
	 * getAllSelectState true means something is still unselected, so the label offers select_all;
	 * otherwise it offers cancel_select_all.
	 */
	private void updateAllSelectState() {
		boolean isAllSelected = getAllSelectState();

		if (isAllSelected) {
			selectAllTv.setText(R.string.select_all);
		} else {
			selectAllTv.setText(R.string.cancel_select_all);
		}
	}

	/**
	 * Returns null for an index outside 0 to 5, which getAllSelectState treats like an empty tab.
	 */
	private BaseAdapter getAdapterBySwitchTab() {
		BaseAdapter mListViewAdapter = null;
		switch (mViewPager.getCurrentItem()) {
		case 0:
			mListViewAdapter = mAllListViewAdapter;
			break;
		case 1:
			mListViewAdapter = mPictureMultiListViewAdapter;
			break;
		case 2:
			mListViewAdapter = mVideoListViewAdapter;
			break;
		case 3:
			mListViewAdapter = mAudioListViewAdapter;
			break;
		case 4:
			mListViewAdapter = mAppListViewAdapter;
			break;
		case 5:
			mListViewAdapter = contactListAdapter;
			break;
		}

		return mListViewAdapter;
	}

	// true when the current tab still has an unselected item (or is empty)
	private boolean getAllSelectState() {
		// 当前选中的Adapter
		BaseAdapter mListViewAdapter = getAdapterBySwitchTab();

		boolean isAllSelected = false;
		// Example: states 1002, 1001, 1002 stop at the second item and return true; all 1002
		// returns false; an empty tab returns true.
		if (mListViewAdapter != null && mListViewAdapter.getCount() > 0) {
			for (int i = 0; i < mListViewAdapter.getCount(); i++) {
				TransFileInfoVo fileInfo = (TransFileInfoVo) mListViewAdapter.getItem(i);
				if (fileInfo.getFileState() == 1001) {
					isAllSelected = true;
					break;
				}
			}
		} else {
			isAllSelected = true;
		}
		return isAllSelected;
	}

	/**
	 * Handles taps on the single-column lists; it only toggles selection and does nothing outside
	 * multi-select mode.
	 */
	private class ListItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TransFileInfoVo fileInfo = null;
			if (parent == mAllListView) {
				fileInfo = mAllListViewAdapter.getItem(position);
			} else if (parent == mAudioListView) {
				fileInfo = mAudioListViewAdapter.getItem(position);
			} else if (parent == mVideoListView) {
				fileInfo = mVideoListViewAdapter.getItem(position);
			} else if (parent == mAppListView) {
				fileInfo = mAppListViewAdapter.getItem(position);
			} else if (parent == contactsListView) {
				fileInfo = contactListAdapter.getItem(position);

			}
			if (isLongClickMode) {
				// State 1002 marks an item as selected and 1001 as not selected; the delete code
				// and select-all use the same values.
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);

					boolean hasSelect = false;
					for (TransFileInfoVo selectFileInfo : showingAllHistoryData) {
						if (selectFileInfo.getFileState() == 1002) {
							hasSelect = true;
							break;
						}
					}
					// Deselecting the last selected item across all tabs ends multi-select mode.
					if (!hasSelect) {
						clearLongClickMode();
					}
				} else {
					fileInfo.setFileState(1002);
					ImageView operateIv = (ImageView) view.findViewById(R.id.operate_iv);
					operateIv.startAnimation(showAnim);
				}

				notifyDataChange();
			}

		}
	}

	/**
	 * The first long press turns on multi-select, selects the pressed item and slides in the
	 * footer; later long presses toggle items like taps.
	 */
	private class ListItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			TransFileInfoVo fileInfo = null;
			if (parent == mAllListView) {
				fileInfo = mAllListViewAdapter.getItem(position);
			} else if (parent == mAudioListView) {
				fileInfo = mAudioListViewAdapter.getItem(position);
			} else if (parent == mVideoListView) {
				fileInfo = mVideoListViewAdapter.getItem(position);
			} else if (parent == mAppListView) {
				fileInfo = mAppListViewAdapter.getItem(position);
			} else if (parent == contactsListView) {
				fileInfo = contactListAdapter.getItem(position);
			}

			if (isLongClickMode) {
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);
				} else {
					fileInfo.setFileState(1002);
					ImageView operateIv = (ImageView) view.findViewById(R.id.operate_iv);
					operateIv.startAnimation(showAnim);
				}
				notifyDataChange();
			} else {
				isLongClickMode = true;

				fileInfo.setFileState(1002);
				ImageView operateIv = (ImageView) view.findViewById(R.id.operate_iv);
				operateIv.startAnimation(showAnim);

				// The picture adapter is not switched here; its own long-click listener does that.
				mAllListViewAdapter.setLongClickMode(true);
				mAudioListViewAdapter.setLongClickMode(true);
				mVideoListViewAdapter.setLongClickMode(true);
				mAppListViewAdapter.setLongClickMode(true);
				contactListAdapter.setLongClickMode(true);

				if (menuLayout.getVisibility() == View.GONE) {
					showFootLayout();
				}
			}

			// Returning true consumes the long press.
			return true;

		}
	}

	/**
	 * Handles the picture grid. In multi-select it toggles the item; otherwise it opens the file
	 * and marks it read both in the database and in memory.
	 */
	private class MutliListItemClickListener implements PLA_AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			TransFileInfoVo fileInfo = mPictureMultiListViewAdapter.getItem(position);
			if (isLongClickMode) {
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);
				} else {
					fileInfo.setFileState(1002);
					ImageView operateIv = (ImageView) view.findViewById(R.id.num_iv);
					operateIv.startAnimation(showAnim);
				}
				notifyDataChange();
			} else {
				Util.openFile(ReceiveHistoryActivity2.this, fileInfo.getFilePath());
				SQLiteDBUtil.updateInboxFileReadState(ReceiveHistoryActivity2.this, fileInfo.getId());
				fileInfo.setIsRead(1);
			}
		}
	}

	/**
	 * Same flow as ListItemLongClickListener for the picture grid, using its num_iv icon; only the
	 * picture adapter is put in long-click mode.
	 */
	private class MutliListItemLongClickListener implements PLA_AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(PLA_AdapterView<?> parent, View view, int position, long id) {
			TransFileInfoVo fileInfo = mPictureMultiListViewAdapter.getItem(position);
			if (isLongClickMode) {
				if (fileInfo.getFileState() == 1002) {
					fileInfo.setFileState(1001);
				} else {
					fileInfo.setFileState(1002);
					ImageView operateIv = (ImageView) view.findViewById(R.id.num_iv);
					operateIv.startAnimation(showAnim);
				}
				notifyDataChange();
			} else {
				isLongClickMode = true;

				fileInfo.setFileState(1002);
				ImageView operateIv = (ImageView) view.findViewById(R.id.num_iv);
				operateIv.startAnimation(showAnim);

				mPictureMultiListViewAdapter.setLongClickMode(true);

				if (menuLayout.getVisibility() == View.GONE) {
					showFootLayout();
				}
			}

			return true;

		}
	}

	/**
	 * Runs the deletion off the main thread, after the lists have already been updated in memory.
	 */
	class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void> {

		/**
		 * Initialized at construction, which happens on the main thread before deleteFileList is
		 * reset to null.
		 */
		private final List<TransFileInfoVo> taskFileList = deleteFileList;

		@Override
		protected Void doInBackground(Boolean... params) {
			StringBuffer sb = new StringBuffer();

			for (TransFileInfoVo fileInfo : taskFileList) {

				// params[0] is the checkbox state. When true, the file and its thumbnail are
				// deleted from disk if the path is non-empty and points to a regular file.
				if (params[0]) {

					String filepath = fileInfo.getFilePath();
					String fileThumbpath = fileInfo.getThumbpath();
					if (!TextUtils.isEmpty(filepath)) {
						File file = new File(filepath);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
					if (!TextUtils.isEmpty(fileThumbpath)) {
						File file = new File(fileThumbpath);
						if (file.exists() && file.isFile()) {
							file.delete();
						}
					}
				}

				// Database rows are deleted for every item, whether or not its files were removed.
				sb.append(fileInfo.getId()).append(",");
			}

			// Drops the trailing comma, e.g. ids 4, 9, 12 build "4,9,12," and become "4,9,12",
			// which deleteInboxFileByIds removes in one call.
			sb.deleteCharAt(sb.length() - 1);
			SQLiteDBUtil.deleteInboxFileByIds(ReceiveHistoryActivity2.this, sb.toString());
			// Each deletion gets its own list, since the next one creates a new list.
			taskFileList.clear();

			return null;
		}

	}

	/**
	 * Serves the six prebuilt views from mViews without recreating them, plus the titles and icons
	 * that TabPageIndicator shows.
	 */
	private class MyViewPageAdapter extends PagerAdapter implements IconPagerAdapter {

		@Override
		public int getCount() {
			return tabTitleIcons.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the view kept in mViews and returns that same view as the page key.
			container.addView(mViews.get(position), 0);
			return mViews.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(mViews.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page matches only its own view object, since instantiateItem returns the view
			// itself.
			return arg0 == (arg1);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo wraps when there are fewer titles than pages, e.g. 4 titles give page 5
			// the title at index 1.
			return tabTitles[position % tabTitles.length];
		}

		@Override
		public int getIconResId(int index) {
			return tabTitleIcons[index];
		}

	}
}
