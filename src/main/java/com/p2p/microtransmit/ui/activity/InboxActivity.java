/*
 * Shows received files as paged lists sorted by type, and lets the user open, play, multi-select
 * and delete them. On create it asks AsyncDataLoader for inbox records through the handler. An
 * EM_FILE_INBOX_SCAN message carries a list that setData sorts by file type into per-type lists
 * and a combined all list, and the two share the same FileInfoVo objects. A long press starts a
 * selection mode in which each item's file state flips between 1001 (unmarked) and 1002 (marked),
 * with all six adapters switched together; clearLongClickMode ends it on page change, on the back
 * key and after a delete. Deletion trims the lists on the UI thread and leaves storage and
 * database removal to DeleteAsyncTask, while a broadcast receiver can jump to the audio page and
 * mark the playing track.
 */
package com.p2p.microtransmit.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.dao.AsyncDataLoader;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.ui.adapter.HistoryListAdapter;
import com.p2p.microtransmit.ui.adapter.HistoryMultiListAdapter;
import com.p2p.microtransmit.ui.adapter.ViewPagerAdapter;
import com.p2p.microtransmit.ui.view.CommonDialog;
import com.p2p.microtransmit.ui.view.PagerSlidingTabStrip;
import com.p2p.microtransmit.utils.FileUtil;
import com.p2p.microtransmit.utils.PictureBrowers;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 接收箱
 */
public class InboxActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener
{

    /** log打印TAG */
    private String TAG = "InboxActivity";

    /** 上下文 */
    private Context mContext;

    /** 加载XML文件 */
    private LayoutInflater mInflater;

    // 事件常量
    /** 全部数据扫描结束 */
    private static final int EM_FILE_INBOX_SCAN = 26;

    /** 更新一键导入状态 */
    public static final int MSG_UPDATE_ONEKEY_IMPORT = 27;

    /** 正在显示的接收箱历史记录 */
    private List<FileInfoVo> showingAudioHistoryData;
    /**
     * One list per received type, filled only by setData. Each item added to one of these is also
     * added to showingAllHistoryData, so the same FileInfoVo can be reached from two lists, and a
     * state change made through either list shows in both.
     */
    private List<FileInfoVo> showingVideoHistoryData;
    private List<FileInfoVo> showingAppHistoryData;
    private List<FileInfoVo> showingPictureHistoryData;
    private List<FileInfoVo> showingContactHistoryData;
    private List<FileInfoVo> showingAllHistoryData;

    /**
     * Placeholder layouts taken from each page's empty_layout. A list is given its placeholder
     * only once it is seen empty, either in the handler after loading or later in
     * notifyDataChange.
     */
    private LinearLayout allListEmptyLayout;
    private LinearLayout videoListEmptyLayout;
    private LinearLayout audioListEmptyLayout;
    private LinearLayout appListEmptyLayout;
    private LinearLayout pictureListEmptyLayout;
    private LinearLayout contactListEmptyLayout;

    /** 选择要删除的文件集合 */
    private List<FileInfoVo> deleteFileList;
    /** 是否是长按进入编辑模式 */
    private volatile boolean isLongClickMode;
    /** ViewPager */
    private ViewPager mViewPager;

    /** ViewPager集合 */
    private List<View> mViews;

    /**
     * Combined list of every sorted item. The click listeners tell it apart from the per-type
     * lists by comparing the parent view by reference.
     */
    private ListView mAllListView;

    /**
     * The audio, video and app pages all come from the same inbox_list_content layout, so each
     * ListView is found by the same id inside its own inflated view.
     */
    private ListView mAudioListView;

    private ListView mVideoListView;

    private ListView mAppListView;

    /**
     * Picture page is a grid with HistoryMultiListAdapter and its own click listeners, whose tag
     * icon id is inbox_multi_tag rather than inbox_list_tag.
     */
    private GridView mPictureMultiListView = null;

    /**
     * Contact adapter is the only one built with true as its third argument, and it is refreshed
     * with notifyDataSetInvalidated where the others get notifyDataSetChanged.
     */
    private HistoryListAdapter contactListAdapter;

    /**
     * Each adapter is given its matching list in initViewPage. The notify calls after setData,
     * after a delete and after any mark change are what make the lists redraw.
     */
    private HistoryListAdapter mAllListViewAdapter;
    private HistoryListAdapter mAppListViewAdapter;
    private HistoryListAdapter mVideoListViewAdapter;
    private HistoryMultiListAdapter mPictureMultiListViewAdapter;
    private HistoryListAdapter mAudioListViewAdapter;

    /** 删除提示对话框 */
    private Dialog delDialog;

    /** 底部操作菜单 */
    private LinearLayout menuLayout;

    /** 全选TextView */
    private TextView selectAllTv;

    /** 导入联系人到手机TextView **/
    private TextView oneKeyImportTv;
    /** 一键导入按钮 **/
    private Button oneKeyImportBtn;
    /** 一键导入的按钮布局 **/
    private LinearLayout onekeyimportlayout;
    /**
     * Contact page from contact_list_receive_layout; it also holds the one-key import text, button
     * and layout.
     */
    private ListView contactsListView;

    /**
     * Tag-scale animation loaded once in onCreate and replayed on the tag icon of each item as it
     * becomes marked.
     */
    private Animation showAnim;

    /**
     * Registered in initData and unregistered in onDestroy. The two calls must stay paired, or the
     * activity leaves a receiver registered after it is gone.
     */
    private SelectMusicTagBroadcastReceiver seleMusicTagBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);
        // The activity itself, used by the listeners, by the analytics calls and by
        // DeleteAsyncTask when it reaches DBService.
        mContext = this;
        mInflater = this.getLayoutInflater();
        showAnim = AnimationUtils.loadAnimation(this, com.p2p.microtransmit.R.anim.alim_tag_scale);

        // initView must run before initData. initData hands the handler to the loader, and the
        // handler's scan case uses the lists and adapters that initViewPage creates.
        initView();
        initData();
    }

    @Override
    protected void onResume()
    {
        // Re-marks the playing track on every resume, using the static index kept in
        // TransmitFileActivity. On the first resume the audio list may still be empty; then the
        // loop does nothing and only the adapter is notified.
        MobclickAgent.onResume(this);
        clearPlayStatus(TransmitFileActivity.currentPlayAudioIndex);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Closes the analytics session opened by the MobclickAgent.onResume call.
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void initView()
    {
        // Wires the footer's delete and select-all areas to onClick, starts the footer hidden,
        // then builds the pages.
        this.menuLayout = (LinearLayout) this.findViewById(R.id.inbox_footer_menu);
        LinearLayout deleteLayout = (LinearLayout) this.findViewById(R.id.tv_inbox_delete_layout);
        deleteLayout.setOnClickListener(this);
        LinearLayout selectAllLayout = (LinearLayout) this.findViewById(R.id.tv_inbox_select_all_layout);
        selectAllLayout.setOnClickListener(this);
        this.selectAllTv = (TextView) this.findViewById(R.id.tv_inbox_select_all);

        this.hideFootLayout();

        this.initViewPage();
    }

    @Override
    protected void initData()
    {
        /** 标记新接收的文件已查看 */
        spf.setValue("key_new_files_received", false);
        // Starts the inbox load with this handler; its scan case expects the records as a List of
        // FileInfoVo in msg.obj. The receiver is registered only after that call, so a broadcast
        // sent earlier is not seen.
        AsyncDataLoader.getInstance(this.mContext).getInboxData(this.handler);
        seleMusicTagBroadcastReceiver = new SelectMusicTagBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("select_musictab_action");
        registerReceiver(seleMusicTagBroadcastReceiver, intentFilter);
    }

    /** UI线程事件处理 */
    private Handler handler = new Handler()
    {
        // The handler is created on the main thread, so its messages run there and cannot
        // interleave with the click listeners that also change the lists.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // setData appends to the lists rather than replacing them, so a second scan
                // message adds its items after those already shown. The adapters are notified only
                // after all lists have changed.
                case EM_FILE_INBOX_SCAN:
                {
                    List<FileInfoVo> dataList = (List<FileInfoVo>) msg.obj;

                    setData(dataList);
                    InboxActivity.this.mAllListViewAdapter.notifyDataSetChanged();
                    InboxActivity.this.mPictureMultiListViewAdapter.notifyDataSetChanged();
                    InboxActivity.this.mAudioListViewAdapter.notifyDataSetChanged();
                    InboxActivity.this.mVideoListViewAdapter.notifyDataSetChanged();
                    InboxActivity.this.mAppListViewAdapter.notifyDataSetChanged();
                    contactListAdapter.notifyDataSetInvalidated();

                    // The count of importable contacts depends on the contact list just filled, so
                    // this call must follow setData.
                    updateOneKeyImport();
                    // An empty view is attached here only to lists that are empty at this moment;
                    // a list that empties later gets its placeholder from notifyDataChange.
                    if (showingAllHistoryData.size() == 0)
                    {
                        mAllListView.setEmptyView(allListEmptyLayout);
                    }

                    if (showingPictureHistoryData.size() == 0)
                    {
                        mPictureMultiListView.setEmptyView(pictureListEmptyLayout);
                    }

                    if (showingAudioHistoryData.size() == 0)
                    {
                        mAudioListView.setEmptyView(audioListEmptyLayout);
                    }

                    if (showingVideoHistoryData.size() == 0)
                    {
                        mVideoListView.setEmptyView(videoListEmptyLayout);
                    }

                    if (showingAppHistoryData.size() == 0)
                    {
                        mAppListView.setEmptyView(appListEmptyLayout);
                    }

                    if (showingContactHistoryData.size() == 0)
                    {
                        contactsListView.setEmptyView(contactListEmptyLayout);
                    }

                    // Applies the playing-track mark now that the audio list has content, because
                    // the call in onResume may have run on an empty list.
                    clearPlayStatus(TransmitFileActivity.currentPlayAudioIndex);
                }
                    break;
                // The constant is public and this handler is given to each HistoryListAdapter;
                // this case only recounts the importable contacts.
                case MSG_UPDATE_ONEKEY_IMPORT:
                    updateOneKeyImport();
                    break;
            }
        }
    };

    /**
     * 设置显示数据
     * 
     * @param dataList 数据
     */
    private boolean setData(List<FileInfoVo> dataList)
    {
        // Each item goes into its type list and into the all list. Types 1 to 5 map to picture,
        // video, audio, app and contact; for example, a type 3 item lands in
        // showingAudioHistoryData and in showingAllHistoryData. Any other type is left out of
        // both, so it is shown nowhere.
        for (FileInfoVo info : dataList)
        {
            switch (info.getFileType())
            {
                case 1:
                    this.showingPictureHistoryData.add(info);
                    this.showingAllHistoryData.add(info);
                    break;
                case 2:
                    this.showingVideoHistoryData.add(info);
                    this.showingAllHistoryData.add(info);
                    break;
                case 3:
                    this.showingAudioHistoryData.add(info);
                    this.showingAllHistoryData.add(info);
                    break;
                case 4:
                    this.showingAppHistoryData.add(info);
                    this.showingAllHistoryData.add(info);
                    break;
                case 5:
                    this.showingContactHistoryData.add(info);
                    this.showingAllHistoryData.add(info);
                    break;
                default:
                    break;
            }

        }

        // Always returns true, and the handler does not read the result.
        return true;
    }

    /** 初始化ViewPage */
    @SuppressLint("InflateParams")
    private void initViewPage()
    {
        // Six page views are inflated, but only five of them go into mViews below.
        this.mViewPager = (ViewPager) this.findViewById(R.id.my_view_page);
        this.mViews = new ArrayList<View>();

        View allContentView = this.mInflater.inflate(R.layout.inbox_list_content, null);
        View pictureContentView = this.mInflater.inflate(R.layout.inbox_grid_content, null);
        View audioContentView = this.mInflater.inflate(R.layout.inbox_list_content, null);
        View videoContentView = this.mInflater.inflate(R.layout.inbox_list_content, null);
        View appContentView = this.mInflater.inflate(R.layout.inbox_list_content, null);
        View contactView = this.mInflater.inflate(R.layout.contact_list_receive_layout, null);

        // The add order fixes each page's index: picture 0, video 1, audio 2, app 3, contact 4.
        // Reordering these lines would mean renumbering the TAB constants that onClick,
        // getAllSelectState and the receiver compare against.
        this.mViews.add(pictureContentView);
        this.mViews.add(videoContentView);
        this.mViews.add(audioContentView);
        this.mViews.add(appContentView);
        this.mViews.add(contactView);

        // The list layouts share the inbox_lsitview id, so each ListView has to be looked up in
        // its own inflated root rather than with this.findViewById.
        this.mAllListView = (ListView) allContentView.findViewById(R.id.inbox_lsitview);

        this.mPictureMultiListView = (GridView) pictureContentView.findViewById(R.id.inbox_gridview);

        this.mAudioListView = (ListView) audioContentView.findViewById(R.id.inbox_lsitview);

        this.mVideoListView = (ListView) videoContentView.findViewById(R.id.inbox_lsitview);

        this.mAppListView = (ListView) appContentView.findViewById(R.id.inbox_lsitview);

        this.contactsListView = (ListView) contactView.findViewById(R.id.select_files_listview);

        // One instance of each listener is shared by every list of its kind. The listeners work
        // out which list was touched by comparing parent with the stored views.
        ListItemClickListener listItemClickListener = new ListItemClickListener();
        ListItemLongClickListener listItemLongClickListener = new ListItemLongClickListener();
        PicGridViewItemClickListener muliListItemClickListrner = new PicGridViewItemClickListener();
        PicGridViewItemLongClickListener muliListItemLongClickListrner = new PicGridViewItemLongClickListener();

        // The contact list gets its listeners before its adapter exists. This order is harmless,
        // because a listener reads the adapter only when an item is touched.
        this.contactsListView.setOnItemLongClickListener(listItemLongClickListener);
        this.contactsListView.setOnItemClickListener(listItemClickListener);

        // Each list is created just before the adapter that is given it, so none is null by the
        // time the handler or a listener reaches it.
        this.showingAllHistoryData = new ArrayList<FileInfoVo>();
        this.mAllListViewAdapter = new HistoryListAdapter(this, this.showingAllHistoryData, false, this.handler);
        this.mAllListView.setAdapter(this.mAllListViewAdapter);
        this.mAllListView.setOnItemClickListener(listItemClickListener);
        this.mAllListView.setOnItemLongClickListener(listItemLongClickListener);
        this.allListEmptyLayout = (LinearLayout) allContentView.findViewById(R.id.empty_layout);
        TextView allTv = (TextView) allContentView.findViewById(R.id.empty_tv);
        // The empty text is one format string with the category name filled in, such as the
        // content string on the all page or the photo string on the picture page.
        allTv.setText(String.format(getString(R.string.inbox_empty), getString(R.string.content)));

        this.showingPictureHistoryData = new ArrayList<FileInfoVo>();
        this.mPictureMultiListViewAdapter = new HistoryMultiListAdapter(this, this.showingPictureHistoryData);
        this.mPictureMultiListView.setAdapter(this.mPictureMultiListViewAdapter);
        this.mPictureMultiListView.setOnItemClickListener(muliListItemClickListrner);
        this.mPictureMultiListView.setOnItemLongClickListener(muliListItemLongClickListrner);
        this.pictureListEmptyLayout = (LinearLayout) pictureContentView.findViewById(R.id.empty_layout);
        TextView pictureTv = (TextView) pictureContentView.findViewById(R.id.empty_tv);
        pictureTv.setText(String.format(getString(R.string.inbox_empty), getString(R.string.photo)));

        this.showingAudioHistoryData = new ArrayList<FileInfoVo>();
        this.mAudioListViewAdapter = new HistoryListAdapter(this, this.showingAudioHistoryData, false, this.handler);
        this.mAudioListView.setAdapter(this.mAudioListViewAdapter);
        this.mAudioListView.setOnItemClickListener(listItemClickListener);
        this.mAudioListView.setOnItemLongClickListener(listItemLongClickListener);
        this.audioListEmptyLayout = (LinearLayout) audioContentView.findViewById(R.id.empty_layout);
        TextView audioTv = (TextView) audioContentView.findViewById(R.id.empty_tv);
        audioTv.setText(String.format(getString(R.string.inbox_empty), getString(R.string.audio)));

        this.showingVideoHistoryData = new ArrayList<FileInfoVo>();
        this.mVideoListViewAdapter = new HistoryListAdapter(this, this.showingVideoHistoryData, false, this.handler);
        this.mVideoListView.setAdapter(this.mVideoListViewAdapter);
        this.mVideoListView.setOnItemClickListener(listItemClickListener);
        this.mVideoListView.setOnItemLongClickListener(listItemLongClickListener);
        this.videoListEmptyLayout = (LinearLayout) videoContentView.findViewById(R.id.empty_layout);
        ((TextView) videoContentView.findViewById(R.id.empty_tv)).setText(String.format(getString(R.string.inbox_empty), getString(R.string.video)));

        this.showingContactHistoryData = new ArrayList<FileInfoVo>();
        this.contactListAdapter = new HistoryListAdapter(this, this.showingContactHistoryData, true, this.handler);
        this.contactsListView.setAdapter(this.contactListAdapter);
        this.contactListEmptyLayout = (LinearLayout) contactView.findViewById(R.id.empty_layout);

        ((TextView) contactView.findViewById(R.id.empty_tv)).setText(String.format(getString(R.string.inbox_empty), getString(R.string.contact)));
        // The import widgets live inside the contact page, so they are looked up in contactView.
        // updateOneKeyImport later writes the count into oneKeyImportTv and shows or hides
        // onekeyimportlayout.
        oneKeyImportTv = (TextView) contactView.findViewById(R.id.one_key_import_tv);
        oneKeyImportBtn = (Button) contactView.findViewById(R.id.one_key_import_btn);
        onekeyimportlayout = (LinearLayout) contactView.findViewById(R.id.onekeyimportlayout);
        oneKeyImportBtn.setOnClickListener(this);
        this.showingAppHistoryData = new ArrayList<FileInfoVo>();
        this.mAppListViewAdapter = new HistoryListAdapter(this, this.showingAppHistoryData, false, this.handler);
        this.mAppListView.setAdapter(this.mAppListViewAdapter);
        this.mAppListView.setOnItemClickListener(listItemClickListener);
        this.mAppListView.setOnItemLongClickListener(listItemLongClickListener);
        this.appListEmptyLayout = (LinearLayout) appContentView.findViewById(R.id.empty_layout);
        ((TextView) appContentView.findViewById(R.id.empty_tv)).setText(String.format(getString(R.string.inbox_empty), getString(R.string.app)));

        // The pager adapter is set only after all five pages are filled in and have adapters.
        this.mViewPager.setAdapter(new ViewPagerAdapter(this.mViews));
        this.mViewPager.setCurrentItem(TAB_ALL);

        // Page changes reach this activity through the tab strip, not through a listener set on
        // the pager directly, and onPageSelected then ends selection mode.
        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.vp_tab_inbox);
        indicator.setViewPager(mViewPager);
        indicator.setOnPageChangeListener(this);

    }

    /**
     * 监听键盘按下
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isHandle = false;

        // Back during selection only leaves selection mode and consumes the key. Any other key, or
        // back outside selection mode, falls through to the default handling, so back then closes
        // the activity as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.isLongClickMode)
        {
            this.clearLongClickMode();
            isHandle = true;
        }
        else
        {
            isHandle = super.onKeyDown(keyCode, event);
        }

        return isHandle;
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.tv_inbox_delete_layout)
        {
            MobclickAgent.onEvent(mContext, "1102");

            // 删除
            boolean hasSelect = false;

            // Marks are looked up in the all list, because every marked item on any type page is
            // the same object in showingAllHistoryData. If nothing is marked, delete just leaves
            // selection mode.
            for (FileInfoVo info : this.showingAllHistoryData)
            {
                if (info.getFileState() == 1002)
                {
                    hasSelect = true;
                    break;
                }
            }

            if (hasSelect)
            {
                this.showDelDialog();
            }
            else
            {
                this.clearLongClickMode();
            }
        }
        else if (v.getId() == R.id.tv_inbox_select_all_layout)
        {
            MobclickAgent.onEvent(mContext, "1103");
            // 全选、全不选
            boolean allSelect = this.getAllSelectState();

            // allSelect is true when the current page has at least one 1001 item or is empty. In
            // that case every item on the page is set to 1002; otherwise every item is reset to
            // 1001. Example: states 1002, 1001, 1002 give true and end as three 1002s, while three
            // 1002s give false and end as three 1001s.
            if (allSelect)
            {
                this.selectAllTv.setText(R.string.all_receiver_noselected);
            }
            else
            {
                this.selectAllTv.setText(R.string.all_receiver_selected);
            }

            // Only items of the page in view change. Since the same objects also sit in the all
            // list, the all list's marks change along with them.
            switch (this.mViewPager.getCurrentItem())
            {
                case TAB_ALL:

                    for (FileInfoVo info : this.showingAllHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;

                case TAB_PICTURE:

                    for (FileInfoVo info : this.showingPictureHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;

                case TAB_VIDEO:

                    for (FileInfoVo info : this.showingVideoHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;

                case TAB_AUDIO:

                    for (FileInfoVo info : this.showingAudioHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;

                case TAB_APP:

                    for (FileInfoVo info : this.showingAppHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;

                case TAB_CONTACT:

                    for (FileInfoVo info : this.showingContactHistoryData)
                    {
                        if (allSelect)
                        {
                            info.setFileState(1002);
                        }
                        else
                        {
                            info.setFileState(1001);
                        }
                    }
                    break;
                default:
                    break;
            }

            // Redraws every list and resets the select-all label from the new states.
            notifyDataChange();
        }
        else if (v.getId() == R.id.one_key_import_btn)
        {
            // Import work is left to the contact adapter, which is handed the import layout.
            contactListAdapter.oneKeyImport(onekeyimportlayout);
        }
    }

    private void updateOneKeyImport()
    {
        // Counts contacts whose import status is 1; null statuses are skipped. The import layout
        // is shown only for two or more. Example: statuses 1, null, 1 give 2 and show it, while a
        // single 1 gives 1 and hides it. The text gets the count either way.
        int imporNumber = 0;

        for (FileInfoVo transFileInfoVo : showingContactHistoryData)
        {
            if (transFileInfoVo.getContactImportStatus() != null && transFileInfoVo.getContactImportStatus().intValue() == 1)
            {
                imporNumber++;
            }
        }

        if (imporNumber <= 1)
        {
            onekeyimportlayout.setVisibility(View.GONE);
        }
        else
        {
            onekeyimportlayout.setVisibility(View.VISIBLE);
        }

        oneKeyImportTv.setText(String.format(getString(R.string.contact_one_key_import_string_receive), imporNumber));
    }

    private void notifyDataChange()
    {
        // Central refresh after any mark or list change. It notifies all six adapters, attaches
        // empty views to lists that are now empty, and recomputes the select-all label for the
        // current page.
        this.mAllListViewAdapter.notifyDataSetChanged();
        this.mPictureMultiListViewAdapter.notifyDataSetChanged();
        this.mAudioListViewAdapter.notifyDataSetChanged();
        this.mVideoListViewAdapter.notifyDataSetChanged();
        this.mAppListViewAdapter.notifyDataSetChanged();
        this.contactListAdapter.notifyDataSetInvalidated();

        if (this.showingAllHistoryData.isEmpty())
        {
            this.mAllListView.setEmptyView(this.allListEmptyLayout);
        }

        if (this.showingPictureHistoryData.isEmpty())
        {
            this.mPictureMultiListView.setEmptyView(this.pictureListEmptyLayout);
        }

        if (this.showingAudioHistoryData.isEmpty())
        {
            this.mAudioListView.setEmptyView(this.audioListEmptyLayout);
        }

        if (this.showingVideoHistoryData.isEmpty())
        {
            this.mVideoListView.setEmptyView(this.videoListEmptyLayout);
        }

        if (this.showingAppHistoryData.isEmpty())
        {
            this.mAppListView.setEmptyView(this.appListEmptyLayout);
        }

        if (this.showingContactHistoryData.isEmpty())
        {
            this.contactsListView.setEmptyView(this.contactListEmptyLayout);
        }

        this.updateAllSelectState();
    }

    /** 弹出删除文件对话框 */
    private void showDelDialog()
    {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        View dialogView = this.mInflater.inflate(R.layout.dialog_delete_layout, null);
        builder.setContentView(dialogView);
        TextView delMsg = (TextView) dialogView.findViewById(R.id.dialog_delete_msg);
        // The checkbox decides whether files are removed from storage as well as from the
        // database. It is read only when the confirming button runs.
        final CheckBox delCb = (CheckBox) dialogView.findViewById(R.id.dialog_delete_cb);
        delMsg.setText(R.string.dialog_del_msg_string);
        // The positive button carries btn_cancel_string and only dismisses. The negative button,
        // carrying btn_ok_string, performs the delete.
        builder.setPositiveButton(R.string.btn_cancel_string, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                InboxActivity.this.delDialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.btn_ok_string, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {

                // Created on the first deletion and reused; it is cleared once a copy has been
                // handed to DeleteAsyncTask.
                if (deleteFileList == null)
                {
                    deleteFileList = new ArrayList<FileInfoVo>();
                }

                // Marked items leave their type list inside this loop but leave the all list only
                // after it. Removing from showingAllHistoryData while iterating it would throw
                // ConcurrentModificationException.
                for (FileInfoVo fileInfo : showingAllHistoryData)
                {
                    if (fileInfo.getFileState() == 1002)
                    {
                        deleteFileList.add(fileInfo);
                        switch (fileInfo.getFileType())
                        {
                            case 1:
                                showingPictureHistoryData.remove(fileInfo);
                                break;
                            case 2:
                                showingVideoHistoryData.remove(fileInfo);
                                break;
                            case 3:
                                showingAudioHistoryData.remove(fileInfo);
                                break;
                            case 4:
                                showingAppHistoryData.remove(fileInfo);
                                break;
                            case 5:
                                showingContactHistoryData.remove(fileInfo);
                                // Recounted for each removed contact, so the import bar follows
                                // the shrinking contact list.
                                updateOneKeyImport();
                                break;
                            default:
                                break;
                        }
                    }
                }

                showingAllHistoryData.removeAll(deleteFileList);

                if (delCb.isChecked())
                {
                    MobclickAgent.onEvent(mContext, "1101");
                }
                // The checkbox value becomes params[0] in doInBackground, where true also deletes
                // the file and its thumbnail from storage.
                new DeleteAsyncTask(new ArrayList<FileInfoVo>(deleteFileList)).execute(delCb.isChecked());
                deleteFileList.clear();
                dialog.dismiss();
                // Resets marks on the items that remain, hides the footer and refreshes every list
                // through notifyDataChange.
                InboxActivity.this.clearLongClickMode();
            }
        });

        this.delDialog = builder.create();
        this.delDialog.show();
    }

    /** 显示底部隐藏布局 */
    private void showFootLayout()
    {
        // A fresh animation is loaded on each call. The menu becomes visible as soon as the
        // animation starts, so it is on screen while the animation runs.
        Animation showAnim = AnimationUtils.loadAnimation(this, R.anim.alim_footer_show);
        showAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                InboxActivity.this.menuLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
            }
        });
        this.menuLayout.startAnimation(showAnim);
    }

    /** 隐藏底部隐藏布局 */
    private void hideFootLayout()
    {
        // The menu is set GONE both when the hide animation starts and when it ends. The call from
        // initView relies on this, so the footer starts out gone.
        Animation hideAnim = AnimationUtils.loadAnimation(this, R.anim.alim_foot_lay_hide);

        hideAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
                InboxActivity.this.menuLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {

            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                InboxActivity.this.menuLayout.setVisibility(View.GONE);
            }
        });
        this.menuLayout.startAnimation(hideAnim);
    }

    /** 清除长按模式 */
    private void clearLongClickMode()
    {
        // The reset runs only while selection mode is on, but notifyDataChange runs either way, so
        // a caller such as onPageSelected also gets a refresh. Marks are cleared through the all
        // list, which holds every sorted item, so the type lists are reset as well.
        if (isLongClickMode)
        {
            isLongClickMode = false;
            this.selectAllTv.setText(R.string.all_receiver_selected);
            for (FileInfoVo vo : this.showingAllHistoryData)
            {
                vo.setFileState(1001);
            }
            // The footer is animated out only if it is showing.
            if (this.menuLayout.getVisibility() == View.VISIBLE)
            {
                this.hideFootLayout();
            }
            this.mAllListViewAdapter.setLongClickMode(false);
            this.mAudioListViewAdapter.setLongClickMode(false);
            this.mVideoListViewAdapter.setLongClickMode(false);
            this.mAppListViewAdapter.setLongClickMode(false);
            this.mPictureMultiListViewAdapter.setLongClickMode(false);
            this.contactListAdapter.setLongClickMode(false);

        }
        notifyDataChange();
    }

    /** 更新全选状态 */
    private void updateAllSelectState()
    {
        // The label follows getAllSelectState. It shows all_receiver_selected while something on
        // the page is unmarked or the page is empty, and all_receiver_noselected once every item
        // on the page is marked.
        boolean isAllSelected = this.getAllSelectState();
        if (isAllSelected)
        {
            this.selectAllTv.setText(R.string.all_receiver_selected);
        }
        else
        {
            this.selectAllTv.setText(R.string.all_receiver_noselected);
        }
    }

    /** 获取全选状态 */
    private boolean getAllSelectState()
    {
        boolean isAllSelected = false;
        BaseAdapter adapter = null;

        switch (this.mViewPager.getCurrentItem())
        {
            case TAB_ALL:
                adapter = this.mAllListViewAdapter;
                break;
            case TAB_PICTURE:
                adapter = this.mPictureMultiListViewAdapter;
                break;
            case TAB_VIDEO:
                adapter = this.mVideoListViewAdapter;
                break;
            case TAB_AUDIO:
                adapter = this.mAudioListViewAdapter;
                break;
            case TAB_APP:
                adapter = this.mAppListViewAdapter;
                break;
            case TAB_CONTACT:
                adapter = this.contactListAdapter;
                break;
            default:
                break;
        }

        // Returns true if any item on the current page is 1001, or if the page has no adapter or
        // no items; it returns false only when every item is 1002. So true means at least one item
        // is still unmarked, and it is what makes select-all mark everything.
        if (adapter != null && adapter.getCount() > 0)
        {
            for (int i = 0; i < adapter.getCount(); i++)
            {
                FileInfoVo fileInfo = (FileInfoVo) adapter.getItem(i);
                if (fileInfo.getFileState() == 1001)
                {
                    isAllSelected = true;
                    break;
                }
            }
        }
        else
        {
            isAllSelected = true;
        }

        return isAllSelected;
    }

    /** 监听ViewPage改变 */
    @Override
    public void onPageScrollStateChanged(int arg0)
    {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2)
    {
    }

    @Override
    public void onPageSelected(int pageIndex)
    {
        // Switching pages always ends selection mode, so marks never carry over from one page to
        // the next.
        this.clearLongClickMode();
    }

    @Override
    protected void onDestroy()
    {
        // Resets marks on the FileInfoVo objects and the adapters' mode before the activity goes
        // away.
        if (this.isLongClickMode)
        {
            this.clearLongClickMode();
        }
        unregisterReceiver(seleMusicTagBroadcastReceiver);
        super.onDestroy();
    }

    /** 单击事件监听器 */
    private class ListItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            MobclickAgent.onEvent(mContext, "1010");
            // currentType records which list was tapped: 0 for all, 1 for audio, 2 for video, 3
            // for app and 4 for contact. Only 1 and 2 pick a player, so an audio or video file
            // tapped in the all list is opened through FileUtil.openFile instead.
            int currentType = -1;

            FileInfoVo fileInfo = null;
            // parent is compared by reference with the stored lists to find the adapter to read
            // from.
            if (parent == InboxActivity.this.mAllListView)
            {
                fileInfo = InboxActivity.this.mAllListViewAdapter.getItem(position);
                currentType = 0;
            }
            else if (parent == InboxActivity.this.mAudioListView)
            {
                fileInfo = InboxActivity.this.mAudioListViewAdapter.getItem(position);
                currentType = 1;
            }
            else if (parent == InboxActivity.this.mVideoListView)
            {
                fileInfo = InboxActivity.this.mVideoListViewAdapter.getItem(position);
                currentType = 2;
            }
            else if (parent == InboxActivity.this.mAppListView)
            {
                fileInfo = InboxActivity.this.mAppListViewAdapter.getItem(position);
                currentType = 3;
            }
            else if (parent == InboxActivity.this.contactsListView)
            {
                fileInfo = InboxActivity.this.contactListAdapter.getItem(position);
                currentType = 4;
            }

            if (InboxActivity.this.isLongClickMode)
            {
                // Unmarking an item here also ends selection mode once nothing in the all list is
                // still marked. The long-press listeners do not do this.
                if (fileInfo.getFileState() == 1002)
                {
                    fileInfo.setFileState(1001);
                    boolean hasSelect = false;
                    for (FileInfoVo selectFileInfo : InboxActivity.this.showingAllHistoryData)
                    {
                        if (selectFileInfo.getFileState() == 1002)
                        {
                            hasSelect = true;
                            break;
                        }
                    }

                    if (!hasSelect)
                    {
                        InboxActivity.this.clearLongClickMode();
                    }
                }
                else
                {
                    fileInfo.setFileState(1002);
                    // Plays the mark animation on the tag icon of the tapped row.
                    ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_list_tag);
                    operateIv.startAnimation(showAnim);
                }

                InboxActivity.this.notifyDataChange();
            }
            else
            {
                // isCanClick decides whether a tap opens the item. Outside selection mode, a tap
                // on an item where it is false does nothing.
                if (fileInfo.isCanClick())
                {
                    if (currentType == 1)
                    {
                        Intent intent = new Intent(mContext, AudioPlayerActivity.class);
                        // The player gets every audio path in list order plus the tapped position.
                        // That position indexes the same list, because the tap came from
                        // mAudioListView, which shows showingAudioHistoryData.
                        ArrayList<String> palyList = new ArrayList<String>();
                        for (FileInfoVo audio : showingAudioHistoryData)
                        {
                            palyList.add(audio.getFilePath());
                        }
                        intent.putStringArrayListExtra("extrax_path_list", palyList);
                        intent.putExtra("extrax_cur_index", position);
                        intent.putExtra("playlistFrom", "from_inbox");
                        startActivity(intent);
                    }
                    else if (currentType == 2)
                    {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        ArrayList<String> palyList = new ArrayList<String>();
                        for (FileInfoVo video : showingVideoHistoryData)
                        {
                            palyList.add(video.getFilePath());
                        }
                        // The video player takes different extra keys from the audio one:
                        // extra_play_list and extra_play_index.
                        intent.putStringArrayListExtra("extra_play_list", palyList);
                        intent.putExtra("extra_play_index", position);
                        startActivity(intent);
                    }
                    else
                    {
                        FileUtil.openFile(mContext, fileInfo.getFilePath(), fileInfo.getFileType());
                    }

                    // 标记为已读
                    fileInfo.setReadStatus(2);

                    // The read status is written back through DBService so that it is kept when
                    // the records are loaded again, and then the lists are redrawn.
                    DBService.getInstance(mContext).updateFile(fileInfo);

                    InboxActivity.this.notifyDataChange();
                }
            }
        }

    }

    /** 长按事件监听器 */
    private class ListItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            MobclickAgent.onEvent(mContext, "1100");
            FileInfoVo fileInfo = null;
            if (parent == InboxActivity.this.mAllListView)
            {
                fileInfo = InboxActivity.this.mAllListViewAdapter.getItem(position);
            }
            else if (parent == InboxActivity.this.mAudioListView)
            {
                fileInfo = InboxActivity.this.mAudioListViewAdapter.getItem(position);
            }
            else if (parent == InboxActivity.this.mVideoListView)
            {
                fileInfo = InboxActivity.this.mVideoListViewAdapter.getItem(position);
            }
            else if (parent == InboxActivity.this.mAppListView)
            {
                fileInfo = InboxActivity.this.mAppListViewAdapter.getItem(position);
            }
            else if (parent == InboxActivity.this.contactsListView)
            {
                fileInfo = InboxActivity.this.contactListAdapter.getItem(position);
            }

            // Inside selection mode a long press only toggles the item. It never leaves the mode,
            // even when the last mark is removed.
            if (InboxActivity.this.isLongClickMode)
            {
                if (fileInfo.getFileState() == 1002)
                {
                    fileInfo.setFileState(1001);
                }
                else
                {
                    fileInfo.setFileState(1002);

                    ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_list_tag);
                    operateIv.startAnimation(showAnim);

                }

                InboxActivity.this.notifyDataChange();
            }
            else
            {
                // The first long press starts selection mode with this item marked. It switches
                // all six adapters, the picture grid's included, so every page shows the selection
                // state.
                InboxActivity.this.isLongClickMode = true;
                fileInfo.setFileState(1002);

                ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_list_tag);
                operateIv.startAnimation(showAnim);

                InboxActivity.this.mAllListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mAudioListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mVideoListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mAppListViewAdapter.setLongClickMode(true);
                InboxActivity.this.contactListAdapter.setLongClickMode(true);
                InboxActivity.this.mPictureMultiListViewAdapter.setLongClickMode(true);

                // The footer is shown only if it is GONE, so its show animation is not restarted
                // while it is visible.
                if (InboxActivity.this.menuLayout.getVisibility() == View.GONE)
                {
                    InboxActivity.this.showFootLayout();
                }
            }

            return true;
        }
    }

    /**
     * <br>
     * 类描述：GridView点击事件监听器
     */
    private class PicGridViewItemClickListener implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            MobclickAgent.onEvent(mContext, "1010");
            FileInfoVo fileInfo = InboxActivity.this.mPictureMultiListViewAdapter.getItem(position);

            // Same toggle as the list click, except that removing the last mark does not end
            // selection mode here.
            if (InboxActivity.this.isLongClickMode)
            {
                if (fileInfo.getFileState() == 1002)
                {
                    fileInfo.setFileState(1001);
                }
                else
                {
                    fileInfo.setFileState(1002);
                    ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_multi_tag);
                    operateIv.startAnimation(showAnim);
                }

                InboxActivity.this.notifyDataChange();
            }
            else
            {
                // Outside selection mode, opens the picture browser over the whole picture list,
                // starting at the tapped item.
                PictureBrowers pictureBrowers = new PictureBrowers(mContext);
                pictureBrowers.setData(showingPictureHistoryData, fileInfo);
                pictureBrowers.show();
            }
        }
    }

    /**
     * <br>
     * 类描述：GridView长按事件监听器
     */
    private class PicGridViewItemLongClickListener implements AdapterView.OnItemLongClickListener
    {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
        {
            MobclickAgent.onEvent(mContext, "1100");
            FileInfoVo fileInfo = InboxActivity.this.mPictureMultiListViewAdapter.getItem(position);

            if (InboxActivity.this.isLongClickMode)
            {
                if (fileInfo.getFileState() == 1002)
                {
                    fileInfo.setFileState(1001);
                }
                else
                {
                    fileInfo.setFileState(1002);
                    ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_multi_tag);
                    operateIv.startAnimation(showAnim);
                }

                InboxActivity.this.notifyDataChange();
            }
            else
            {
                // Same entry path as the list long press, but it animates the grid cell's
                // inbox_multi_tag icon.
                InboxActivity.this.isLongClickMode = true;
                fileInfo.setFileState(1002);
                ImageView operateIv = (ImageView) view.findViewById(R.id.inbox_multi_tag);
                operateIv.startAnimation(showAnim);
                InboxActivity.this.mPictureMultiListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mAllListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mAudioListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mVideoListViewAdapter.setLongClickMode(true);
                InboxActivity.this.mAppListViewAdapter.setLongClickMode(true);
                InboxActivity.this.contactListAdapter.setLongClickMode(true);

                if (InboxActivity.this.menuLayout.getVisibility() == View.GONE)
                {
                    InboxActivity.this.showFootLayout();
                }
            }

            //返回true，OnItemClickListener不会响应onItemClick
            return true;
        }
    }

    /**
     * Compared with mViewPager.getCurrentItem() to pick the list for select-all and for the
     * select-all label. They follow the order of mViews; the all list has no page.
     */
    private static final int TAB_ALL = -1;
    private static final int TAB_PICTURE = 0;
    private static final int TAB_VIDEO = 1;
    private static final int TAB_AUDIO = 2;
    private static final int TAB_APP = 3;
    private static final int TAB_CONTACT = 4;

    /**
     * <br>
     * 类描述：删除文件的异步任务
     */
    class DeleteAsyncTask extends AsyncTask<Boolean, Void, Void>
    {
        /**
         * Iterated on the worker thread while the UI thread goes on changing its own lists.
         */
        private final List<FileInfoVo> files;

        DeleteAsyncTask(List<FileInfoVo> files)
        {
            this.files = files;
        }

        @Override
        protected Void doInBackground(Boolean... params)
        {
            // params[0] is the dialog checkbox. When it is true, the file and its thumbnail are
            // deleted from storage if their paths are non-empty and name a regular file;
            // directories and missing paths are left alone. The database record is deleted either
            // way.
            for (FileInfoVo vo : this.files)
            {
                if (params[0])
                {
                    String filepath = vo.getFilePath();
                    String fileThumbpath = vo.getThumbpath();
                    if (!TextUtils.isEmpty(filepath))
                    {
                        File file = new File(filepath);
                        if (file.exists() && file.isFile())
                        {
                            file.delete();
                        }
                    }
                    if (!TextUtils.isEmpty(fileThumbpath))
                    {
                        File file = new File(fileThumbpath);
                        if (file.exists() && file.isFile())
                        {
                            file.delete();
                        }
                    }
                }

                // DBService is called from the worker thread here, not from the UI thread as it is
                // in the click listener.
                DBService.getInstance(InboxActivity.this.mContext).deleteFile(vo);
            }
            return null;
        }
    }

    private class SelectMusicTagBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Acts only on the select_musictab_action action registered in initData.
            if (intent.getAction().equals("select_musictab_action"))
            {
                String musicPlayList = intent.getStringExtra("musicPlayList");
                // The extra must equal the literal "musicPlayList".
                if (!TextUtils.isEmpty(musicPlayList) && "musicPlayList".equals(musicPlayList))
                {
                    // TAB_AUDIO is page index 2, the audio list's place in mViews.
                    mViewPager.setCurrentItem(TAB_AUDIO);
                }
                // -1 is the default when the extra is absent. Any other value, even one past the
                // end of the list, goes to clearPlayStatus, which then unmarks every track.
                int currentIndex = intent.getIntExtra("currentPlayIndex", -1);
                if (currentIndex != -1 )
                {
                    clearPlayStatus(currentIndex);
                }
            }
        }
    }

    private void clearPlayStatus(int currentIndex)
    {
        // Marks only the item at currentIndex as playing and clears all the others, so an index
        // outside 0 to size-1 clears every item. Example: index 1 on three tracks gives false,
        // true, false.
        for (int i = 0; i < showingAudioHistoryData.size(); i++)
        {
            FileInfoVo fileInfoVo = showingAudioHistoryData.get(i);
            if (i == currentIndex)
            {
                fileInfoVo.setCurrentPlayMusic(true);
            }
            else
            {
                fileInfoVo.setCurrentPlayMusic(false);
            }
        }

        // Redraws only the audio page, the one list whose items carry the playing mark.
        mAudioListViewAdapter.notifyDataSetChanged();
    }

}
