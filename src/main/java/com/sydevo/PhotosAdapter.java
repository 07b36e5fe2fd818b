/*
 * Fills a GridView with one cell per file path in the list, each showing a thumbnail, the file
 * name, and a selection marker when the path is in Configs.selectedPhotoList. getView builds the
 * cell and asks NativeImageLoader for the bitmap, passing the shared mPoint as the size. A
 * non-null result is shown at once; otherwise a placeholder is shown, and the loader's callback
 * later looks the cell up in the grid by its path tag to fill it in. The handler gets message 80
 * after every cell is built.
 */
package com.sydevo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.util.Log;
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

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("all")
public class PhotosAdapter extends BaseAdapter {
	protected LayoutInflater mInflater;

	private GridView mGridView;
	private List<String> list;
	private Handler mhander;
	private Point mPoint = new Point(0, 0);// 用来封装ImageView的宽和高的对象

	/**
	 * Maps positions to selection flags; getSelectItems returns only the keys whose flag is true.
	 */
	private HashMap<Integer, Boolean> mSelectMap = new HashMap<Integer, Boolean>();

	/**
	 * The list reference itself is stored, so later changes to it only reach the grid after
	 * notifyDataSetChanged.
	 */
	public PhotosAdapter(Context context, List<String> list, GridView gridView, Handler handler) {
		this.list = list;
		mGridView = gridView;
		mInflater = LayoutInflater.from(context);
		mhander = handler;

	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids follow list order rather than the file.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The id is not used: notifyDataSetChanged rebuilds every visible cell.
	 */
	public void updateSingleRow(long id) {
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		final String path = list.get(position);
		File mfile = new File(path);
		String name = mfile.getName();
		Log.i("path", path);
		// Each call inflates a new cell without a parent; the holder is tagged on it but not read
		// back in this method.
		View mView = mInflater.inflate(R.layout.item_gridview_photos, null);
		ViewHolder mviewHolder = new ViewHolder();
		
		mviewHolder.mImageView = mView.findViewById(R.id.child_image);
		mviewHolder.mTextView = mView.findViewById(R.id.child_tv);
		mviewHolder.im_selected = mView.findViewById(R.id.im_selected);
		// Compares the path with every selected entry and only ever turns the marker on, so
		// unselected cells keep the layout's default visibility.
		for (int j = 0; j < Configs.selectedPhotoList.size(); j++) {
			if (path.equals(Configs.selectedPhotoList.get(j))) {
				mviewHolder.im_selected.setVisibility(View.VISIBLE);
			}
		}
		
		// Every cell writes the one shared mPoint, so the size passed to the loader is that of
		// whichever cell measured last, and (0, 0) before any has.
		mviewHolder.mImageView.setOnMeasureListener(new MyImageView.OnMeasureListener() {
			public void onMeasureSize(int width, int height) {
				mPoint.set(width, height);
			}
		});
		mView.setTag(mviewHolder);
		// The callback finds this ImageView by this path tag; if no view in the grid carries it
		// any more, findViewWithTag returns null and the bitmap is not shown.
		mviewHolder.mImageView.setTag(path);

		Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(path, mPoint, new NativeImageLoader.NativeImageCallBack() {
			public void onImageLoader(Bitmap bitmap, String path) {
				ImageView mImageView = mGridView.findViewWithTag(path);
				if (bitmap != null && mImageView != null) {
					mImageView.setImageBitmap(bitmap);
					File file = new File(path);
					String fileName = file.getName();
					mviewHolder.mTextView.setText(fileName);
				}

			}
		});
		if (bitmap != null) {
			mviewHolder.mImageView.setImageBitmap(bitmap);
			mviewHolder.mTextView.setText(name);
		} else {
			mviewHolder.mImageView.setImageResource(R.drawable.friends_sends_pictures_no);
			mviewHolder.mTextView.setText("");
		}
		// Sent on every getView call, so the handler sees one message per cell drawn, redraws
		// included.
		mhander.sendEmptyMessage(80);
		return mView;
	}

	public static class ViewHolder {
		public MyImageView mImageView;
		public TextView mTextView;
		public RelativeLayout im_selected;
	}

	/**
	 * Order follows HashMap iteration, not position: {3:true, 5:false, 1:true} yields 1 and 3 in
	 * whatever order the map gives.
	 */
	public List<Integer> getSelectItems() {
		List<Integer> list = new ArrayList<Integer>();
		for (Iterator<Map.Entry<Integer, Boolean>> it = mSelectMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry<Integer, Boolean> entry = it.next();
			if (entry.getValue()) {
				list.add(entry.getKey());
			}
		}
		return list;
	}
}
