/*
 * Binds a list of received-file records to inbox rows. Contact records (file type 5) are handled
 * apart: their file name holds JSON that Gson parses into a ContactVo for display and import.
 * getView recycles rows through ViewHolder and fills in text and a preview for each type. It also
 * attaches click handlers that import a contact or open a file through FileUtil, write the changed
 * record back through DBService and redraw the list. oneKeyImport imports every pending contact in
 * one background batch. The list is held by reference, so the owner must call notifyDataSetChanged
 * after changing it or after setLongClickMode.
 */
package com.p2p.microtransmit.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;
import com.p2p.microtransmit.dao.ContactManager;
import com.p2p.microtransmit.dao.database.DBService;
import com.p2p.microtransmit.model.contact.ContactVo;
import com.p2p.microtransmit.utils.FileUtil;
import com.p2p.microtransmit.utils.ThumbnailUtil;

import java.util.ArrayList;
import java.util.List;

public class HistoryListAdapter extends BaseAdapter{
    private final Context context;
    /**
     * Receives message 27 after a single contact is imported from a row's button; the constructor
     * stores the handler as given.
     */
    private Handler mHandler;
    /**
     * When true, rows show a selection tag and hide the operator button; the change appears only
     * on the next redraw.
     */
    private boolean isLongClickMode;
    private final List<FileInfoVo> transmissionFileList;
    private final Gson gson;
    /**
     * Scratch slot reused across getView calls: each contact row overwrites it before binding, so
     * click handlers copy it into rowContactVo rather than reading it later.
     */
    private ContactVo contactVo;
    private final ImageLoader imageLoader;

    public void setLongClickMode(boolean isLongClickMode) {
        this.isLongClickMode = isLongClickMode;
    }

    public HistoryListAdapter(final Context mcontext, final List<FileInfoVo> transmissionFileList, boolean isContact, Handler handler){
        // Keeps the application context so the adapter does not hold an Activity; it serves
        // inflation, strings, the image loader and database access.
        this.context = mcontext.getApplicationContext();
        this.transmissionFileList = transmissionFileList;
        this.mHandler=handler;
        // Picture rows show default_picture while loading, for an empty URI and on failure, and
        // cache bitmaps in memory and on disk; RGB_565 uses two bytes per pixel instead of four.
        pictureOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_picture)
                .showImageForEmptyUri(R.drawable.default_picture)
                .showImageOnFail(R.drawable.default_picture)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        videoOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_video)
                .showImageForEmptyUri(R.drawable.default_video)
                .showImageOnFail(R.drawable.default_video)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        gson = new Gson();
        imageLoader=ImageLoader.getInstance();
        // Initialises the shared ImageLoader singleton with default settings; every adapter
        // instance makes this call on the same instance.
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));
    }
    @Override
    public int getCount() {
        return transmissionFileList.size();
    }

    @Override
    public FileInfoVo getItem(int position) {
        return transmissionFileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        // Views are inflated and looked up only for a new row; a recycled row reuses the holder
        // stored in its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.inbox_list_item, null);
            holder.fileNameTv  = (TextView) convertView.findViewById(R.id.inbox_file_name);
            holder.fileSizeTv  = (TextView) convertView.findViewById(R.id.inbox_file_size);
            holder.isReadIv    = (ImageView) convertView.findViewById(R.id.inbox_isread_icon);
            holder.previewIv   = (ImageView) convertView.findViewById(R.id.inbox_preview);
            holder.sourceTv    = (TextView) convertView.findViewById(R.id.inbox_file_source);
            holder.operateIv   = (ImageView) convertView.findViewById(R.id.inbox_list_tag);
            holder.operatorBtn = (TextView) convertView.findViewById(R.id.trans_item_operator);
            holder.mediaIv = (ImageView) convertView.findViewById(R.id.inbox_media_play);
            holder.inbox_phone_num= (TextView) convertView.findViewById(R.id.inbox_phone_num);
            holder.llayout_come_size= (LinearLayout)convertView.findViewById(R.id.llayout_come_size);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        final FileInfoVo fileInfo = getItem(position);
        // For a contact row the trimmed file name is parsed as ContactVo JSON; malformed JSON is
        // logged and leaves contactVo null, which later shows an empty name and a failure toast on
        // click.
        if (fileInfo.getFileType()==5)
        {
        	contactVo = null;
        	try {
        		contactVo = gson.fromJson(fileInfo.getFileName().trim(), ContactVo.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
        }
        // 每行保留自己的联系人，点击时不受其他行绑定的影响
        final ContactVo rowContactVo = contactVo;
        holder.operatorBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // canClick is set false during binding once the import status is 2, so an imported
                // contact cannot be imported again from this button.
                if(!fileInfo.isCanClick()) {
                    return;
                }
                // The parsed contact gets the record id and type 5 before FileUtil handles it.
                // Only a true result marks the record imported (2) and read (2), persists it,
                // redraws and sends message 27 to the handler.
                if (fileInfo.getFileType()==5){
                	if (rowContactVo!=null) {
                    	rowContactVo.setId(fileInfo.getId());
                    	rowContactVo.setFileType(5);
                		if (FileUtil.transFileInfoOperators(rowContactVo,context)) {
							fileInfo.setContactImportStatus(2);
							fileInfo.setReadStatus(2);
                            DBService.getInstance(context).updateFile(fileInfo);
							notifyDataSetChanged();
							mHandler.sendEmptyMessage(27);
						}
                	}else {
						Toast.makeText(context, R.string.contact_import_fail, Toast.LENGTH_SHORT).show();
					}

                }
                // Redraws when the record is still unread (read status 1) after the click, for
                // example after a failed import.
                if(fileInfo.getReadStatus()==1){
                	notifyDataSetChanged();
                }
            }
        });

        holder.mediaIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Opens the file through FileUtil whatever it returns, then marks an unread record
                // (1) as read (2), persists it and redraws so the unread icon disappears.
                FileUtil.transFileInfoOperators(fileInfo,context);
                if(fileInfo.getReadStatus()==1){
                	fileInfo.setReadStatus(2);
                    DBService.getInstance(context).updateFile(fileInfo);
                    notifyDataSetChanged();
				}
			}
		});

        // The media button is hidden at the start of every bind, so a recycled row never keeps it.
        holder.mediaIv.setVisibility(View.GONE);
        if(fileInfo.getFileType() == 5){
            //显示联系人
        	if (contactVo != null) {
                holder.fileNameTv.setText(contactVo.getDisplayName());
                holder.inbox_phone_num.setVisibility(View.VISIBLE);
                holder.inbox_phone_num.setText(contactVo.getPhoneNumber());
			}else {
                holder.fileNameTv.setText("");
                holder.inbox_phone_num.setVisibility(View.GONE);
			}
            holder.llayout_come_size.setVisibility(View.GONE);
            // The source line is the inbox_file_source string followed by the sender names from
            // getUsernames.
            holder.sourceTv.setText( new StringBuilder(context.getString(R.string.inbox_file_source)).append(fileInfo.getUsernames()).toString());
            holder.fileSizeTv.setText(Formatter.formatShortFileSize(context, fileInfo.getFileSize()));
            // Read status 2 makes the unread icon INVISIBLE (4), which keeps its space in the
            // layout; any other value shows it.
            holder.isReadIv.setVisibility(fileInfo.getReadStatus() == 2 ? 4 : View.VISIBLE);
            // Cancelling any pending load for this recycled ImageView stops a late image from
            // replacing the fixed contacts icon.
            imageLoader.cancelDisplayTask(holder.previewIv);
            holder.previewIv.setImageResource(R.drawable.default_contacts);
            holder.operatorBtn.setVisibility(View.VISIBLE);
            // Import status 2 gives the button the imported look and disables clicks through
            // canClick; any other status shows the import button.
            if(fileInfo.getContactImportStatus() == 2) {
                holder.operatorBtn.setBackgroundResource(R.drawable.btn_operator_contact_imported);
                holder.operatorBtn.setText(R.string.trans_operator_imported);
                holder.operatorBtn.setTextColor(context.getResources().getColor(R.color.bg_color_onetoone_textline));
                fileInfo.setCanClick(false);
            }else{
                holder.operatorBtn.setBackgroundResource(R.drawable.btn_import_selector);
                holder.operatorBtn.setText(R.string.trans_operator_import);
            }
        }else{
            // Non-contact rows hide the operator button and the phone number and show the size
            // block; audio rows may turn the button back on below.
            holder.operatorBtn.setVisibility(View.GONE);
            holder.inbox_phone_num.setVisibility(View.GONE);
            holder.llayout_come_size.setVisibility(View.VISIBLE);
            holder.fileNameTv.setText(fileInfo.getFileName());
            holder.sourceTv.setText(new StringBuilder(context.getString(R.string.inbox_file_source)).append(fileInfo.getUsernames()).toString());
            holder.fileSizeTv.setText(Formatter.formatFileSize(context, fileInfo.getFileSize()));
            holder.isReadIv.setVisibility(fileInfo.getReadStatus() == 2 ? 4 : View.VISIBLE);

            // Type 1 loads the picture file itself. Type 2 loads a video thumbnail path from
            // ThumbnailUtil, or falls back to default_video. Type 3 shows the audio icon, with the
            // button only for the track currently playing. Type 4 shows the app icon.
            switch (fileInfo.getFileType()) {
            case 1:
            	 imageLoader.displayImage("file://"+fileInfo.getFilePath(), holder.previewIv, pictureOptions, null, null);
                break;
            case 2:
            	String bitmappath = ThumbnailUtil.getVideoThumbnail(context.getContentResolver(),fileInfo.getFilePath());
                if (!TextUtils.isEmpty(bitmappath)) {
                	 imageLoader.displayImage("file://"+bitmappath,holder.previewIv);
				}else{
                        imageLoader.cancelDisplayTask(holder.previewIv);
                        holder.previewIv.setImageResource(R.drawable.default_video);
				}
                break;
            case 3:
                imageLoader.cancelDisplayTask(holder.previewIv);
                holder.previewIv.setImageResource(R.drawable.default_audio);
                if(fileInfo.isCurrentPlayMusic()) {
                    holder.operatorBtn.setVisibility(View.VISIBLE);
                }else{
                    holder.operatorBtn.setVisibility(View.GONE);
                }
                break;
            case 4:
                imageLoader.cancelDisplayTask(holder.previewIv);
                holder.previewIv.setImageResource(R.drawable.default_app);
                break;
            }

        }

        // Runs after the type branches, so long-click mode overrides their button visibility.
        // Outside it, contact rows get the button back and other rows keep what their branch set.
        if(isLongClickMode){
            holder.operateIv.setVisibility(View.VISIBLE);
            //长按选择模式下隐藏操作按钮
            holder.operatorBtn.setVisibility(View.GONE);
            // File state 1002 shows the selected tag; any other state shows the normal tag.
            if(fileInfo.getFileState() == 1002){
                holder.operateIv.setImageResource(R.drawable.test_select_tag_grid_selected);
            }else{
                holder.operateIv.setImageResource(R.drawable.select_tag_normal);
            }
        }else{
            holder.operateIv.setVisibility(View.INVISIBLE);
            if(fileInfo.getFileType()==5){
                //显示联系人
                holder.operatorBtn.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

	/**
	 * Imports all contact rows with import status 1 in one batch off the UI thread. A ProgressBar
	 * shows inside the given layout meanwhile, and the layout is hidden on success.
	 */
	public void oneKeyImport(final LinearLayout layout){
        new AsyncTask<Object, Object, String>(){
            ProgressBar dialog;
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the background work, so adding the spinner to the
                // layout is allowed here.
                dialog=new ProgressBar(context);
                layout.addView(dialog);
            }
            @Override
            protected String doInBackground(Object... params) {
                // contactList and parsedRows grow in step, so only rows whose JSON parsed to a
                // non-null contact are later marked imported. For example, given one valid pending
                // row, one malformed pending row and one row already at status 2, only the first
                // is inserted and updated.
                List<ContactVo> contactList = new ArrayList<ContactVo>();
                List<FileInfoVo> parsedRows = new ArrayList<FileInfoVo>();
                for (FileInfoVo fileInfo : transmissionFileList) {
                    if(fileInfo.getFileType() == 5 && fileInfo.getContactImportStatus()==1) {
                        try {
                            ContactVo contactVo = gson.fromJson(fileInfo.getFileName().trim(), ContactVo.class);
                            if (contactVo != null) {
                                contactVo.setId(fileInfo.getId());
                                contactVo.setFileType(5);
                                contactList.add(contactVo);
                                parsedRows.add(fileInfo);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // With nothing to import the task returns "fail" without calling ContactManager; a
                // failed batch insert also returns "fail" and leaves every record unchanged.
                if(!contactList.isEmpty()) {
                    ContactManager contactManager = new ContactManager(context);
                    boolean isSuccess = contactManager.insertContactList(contactList);
                    if(isSuccess) {
                        for (FileInfoVo fileInfo : parsedRows) {
                            // After a successful batch insert, every contact row that was imported
                            // is marked imported and read and persisted.
                            if (fileInfo.getFileType() == 5) {
                                fileInfo.setContactImportStatus(2);
                                fileInfo.setReadStatus(2);
                                DBService.getInstance(context).updateFile(fileInfo);
                            }
                        }
                        return "success";
                    }
                }
                return "fail";
            }
            @Override
            protected void onPostExecute(String result) {
                if(dialog!=null) {
                    layout.removeView(dialog);
                }
                if("success".equals(result)) {
                    layout.setVisibility(View.GONE);
                }
                notifyDataSetChanged();
            }
        }.execute();
    }
    /**
     * Caches each row's child views so a recycled row skips findViewById.
     */
    public static class ViewHolder{
        ImageView previewIv;
        TextView  fileNameTv;
        TextView  sourceTv;
        TextView  fileSizeTv;
        ImageView isReadIv;
        ImageView operateIv;
        TextView  operatorBtn;
        TextView  inbox_phone_num;
        LinearLayout llayout_come_size;
        ImageView mediaIv;
    }
    DisplayImageOptions pictureOptions;
    DisplayImageOptions videoOptions;
}
