/*
 * Fills a GridView with video cells from a list of paths, each showing a still image, a name with
 * ".jpg" swapped for ".mp4", and a selection marker when the path is in Configs.selectedPhotoList.
 * The still's path is the cell path with ".mp4" replaced by ".jpg". When
 * driveBundleInfo.getBundle() is null, the still comes from NativeImageLoader with a callback;
 * otherwise Glide loads it. No handler is involved.
 */
package com.sydevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tornelio.plugin.R;
import com.tornelio.plugin.dataConfig.Configs;
import com.tornelio.plugin.dataConfig.driveBundleInfo;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("all")
public class VideosAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;

	private GridView mGridView;
	private List<String> list;
	/**
	 * No measure listener is set in this adapter, so the loader receives this point as created.
	 */
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	public VideosAdapter(Context context, List<String> list, GridView gridView) {
		this.list = list;
		mGridView = gridView;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = list.get(position);
		File mfile = new File(path);
		// Example: "clip.jpg" becomes "clip.mp4"; every occurrence is replaced, so "a.jpg.jpg"
		// becomes "a.mp4.mp4".
		String name = mfile.getName().replace(".jpg", ".mp4");
		View mView = mInflater.inflate(R.layout.item_gridview_videos, null);
		ViewHolder mviewHolder = new ViewHolder();

		mviewHolder.mImageView = mView.findViewById(R.id.iv_Videos_Item);
		mviewHolder.mTextView = mView.findViewById(R.id.tv_Videos_Name_Item);
		mviewHolder.im_selected = mView.findViewById(R.id.im_selected);
		// Same lookup as the photo grid: the marker is only switched on, never off.
		for (int j = 0; j < Configs.selectedPhotoList.size(); j++) {
			if (path.equals(Configs.selectedPhotoList.get(j))) {
				mviewHolder.im_selected.setVisibility(View.VISIBLE);
			}
		}

		// Example: "/v/clip.mp4" becomes "/v/clip.jpg"; a path already ending in ".jpg" passes
		// through unchanged.
		final String strPath = path.replace(".mp4", ".jpg");
		if (driveBundleInfo.getBundle()==null) {
			//这个是本地浏览
			// The loader calls back with strPath, and the callback finds this cell by that tag
			// (only here: Glide keeps its own request in the tag).
			mviewHolder.mImageView.setTag(strPath);
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(strPath, mPoint, new NativeImageLoader.NativeImageCallBack() {
				public void onImageLoader(Bitmap bitmap, String path) {
					ImageView mImageView = mGridView.findViewWithTag(path);
					if (bitmap != null && mImageView != null) {
						mImageView.setImageBitmap(bitmap);
						File file = new File(path);
						String fileName = file.getName().replace(".jpg", ".mp4");
						mviewHolder.mTextView.setText(fileName);
					}

				}
			});
			// The name is set before the check so a cached bitmap shows it at once; on a miss it
			// is cleared until the callback sets it again from the still's path.
			mviewHolder.mTextView.setText(name);
			if (bitmap != null) {
				mviewHolder.mImageView.setImageBitmap(bitmap);
			} else {
				mviewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
				mviewHolder.mTextView.setText("");
			}
		}else {
			// Glide is bound to Configs.mContext rather than the constructor's context, and the
			// name is shown at once without waiting for the image.
			Glide.with(Configs.mContext).load(strPath).into(mviewHolder.mImageView);
			mviewHolder.mTextView.setText(name);
		}

		return mView;
	}

	/**
	 * im_selected is a RelativeLayout used only as the selection marker.
	 */
	public static class ViewHolder {
		public ImageView mImageView;
		public TextView mTextView;
		public RelativeLayout im_selected;
	}

}
