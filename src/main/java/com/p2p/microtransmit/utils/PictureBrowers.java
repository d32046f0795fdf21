/*
 * Fullscreen dialog that pages through picture files, each shown as a zoomable PhotoView filled in
 * by the shared Universal Image Loader. The constructor inflates the layout, sets up the loader
 * and binds an empty list to the ViewPager adapter. setData then filters the caller's list into
 * that same list, notifies the adapter and jumps to the chosen picture. mPicturePosition is
 * written both by setData and by the page listener as the user swipes. Tapping any photo dismisses
 * the dialog.
 */
package com.p2p.microtransmit.utils;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.p2p.microtransmit.FileInfoVo;
import com.p2p.microtransmit.R;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureBrowers extends Dialog {

	private Context mContext;
	private ViewPager mPictureBrowerViewPager;
	private FrameLayout mPictureBrowerLayout;
	private PictureBrowerAdapter mPictureBrowerListAdapter;
	private List<FileInfoVo> mPictureBrowerList;
	private ImageLoader mImageLoader;

	private Window window = null;
	private int mPicturePosition;
	private View mRoot;

	public PictureBrowers(Context context) {
		this(context, R.style.Dialog_Fullscreen);
	}

	// The theme argument is ignored; the dialog is always fullscreen.
	public PictureBrowers(Context context, int theme) {
		super(context, R.style.Dialog_Fullscreen);
		this.mContext = context;
		setView();
	}

	private void setView() {
		mRoot = LayoutInflater.from(mContext).inflate(R.layout.common_picture_browses, null);

		setContentView(mRoot);

		mImageLoader = ImageLoader.getInstance();

		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(mContext.getApplicationContext());

		// ImageLoader.getInstance() is process-wide, so this configures the shared instance;
		// instantiateItem relies on it being initialised before any page loads.
		mImageLoader.init(config);

		mPictureBrowerLayout = (FrameLayout) findViewById(R.id.lay_picture_browse);

		mPictureBrowerViewPager = (ViewPager) mPictureBrowerLayout.findViewById(R.id.vp_picture_browse);

		// Keeps two pages on each side of the current one alive, so swiping back and forth within
		// that range does not recreate and reload the PhotoView.
		mPictureBrowerViewPager.setOffscreenPageLimit(2);

		// The adapter reads this list directly, so it is filled in place by setData rather than
		// replaced.
		mPictureBrowerList = new ArrayList<FileInfoVo>();
		mPictureBrowerListAdapter = new PictureBrowerAdapter();
		mPictureBrowerViewPager.setAdapter(mPictureBrowerListAdapter);

		mPictureBrowerViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if (mPictureBrowerList.size() > 0) {
					mPicturePosition = position;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		windowDeploy();
	}

	/**
	 * The current picture is matched by reference, not equality. If it is not among the kept
	 * entries, mPicturePosition keeps its previous value.
	 */
	public void setData(List<FileInfoVo> fileInfoList, FileInfoVo currentPicture) {

		mPictureBrowerList.clear();

		for (int i = 0; i < fileInfoList.size(); i++) {
			FileInfoVo fileInfoVo = fileInfoList.get(i);

			// Entries that are null, have an empty file name, or have a file size of exactly 1003
			// are dropped. Positions are therefore indices into the filtered list. For example, if
			// the third of three inputs is current and the first is dropped, the position becomes
			// 1.
			if (fileInfoVo != null &&!TextUtils.isEmpty( fileInfoVo.getFileName() ) && fileInfoVo.getFileSize().longValue() !=1003) {
				mPictureBrowerList.add(fileInfoVo);

				if (fileInfoVo == currentPicture) {
					mPicturePosition = mPictureBrowerList.size() - 1;
				}
			}
		}

		// With nothing kept, the adapter is not notified and the pager keeps whatever it showed
		// before.
		if (mPictureBrowerList.size() > 0) {
			mPictureBrowerListAdapter.notifyDataSetChanged();
			mPictureBrowerViewPager.setCurrentItem(mPicturePosition, true);
		}

	}

	/**
	 * 设置属性
	 */
	private void windowDeploy() {
		window = getWindow(); // 得到对话框
		window.setWindowAnimations(R.style.dialogWindowAnim); // 设置窗口弹出动画
	}

	class PictureBrowerAdapter extends PagerAdapter {

		/**
		 * Shown when the file URI is empty or loading fails. Decoded images are cached in memory,
		 * so revisiting a page can skip decoding.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_picture)
				.showImageOnFail(R.drawable.default_picture).cacheInMemory(true).build();

		@Override
		public int getCount() {
			return mPictureBrowerList.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());

			photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

				@Override
				public void onPhotoTap(View view, float x, float y) {
					dismissDialog();
				}
			});

			// The file path is prefixed with the file scheme, so the loader reads from local
			// storage.
			mImageLoader.displayImage("file:///" + mPictureBrowerList.get(position).getFilePath(), photoView, options);

			// 添加到viewpager
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the PhotoView itself as the page key, so an identity check
			// is enough.
			return view == object;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// 处理 销毁的view
			container.removeView((View) object);

		}

	}

	private void dismissDialog() {

		dismiss();
	}

}
