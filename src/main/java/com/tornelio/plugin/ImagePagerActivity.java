/*
 * A full-screen pager over the shared static photo list. The adapter builds each page only when it
 * is needed: a new ImageView that Glide fills from the photo's file path.
 */
package com.tornelio.plugin;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.io.File;

/**
 * 全屏看图：the gallery starts it with the extra "position"; it pages through
 * ImagePage_activity.photoList from that photo, one photo a page, fitted to the screen.
 */
public class ImagePagerActivity extends PluginFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_pager_activity);
        ViewPager vp_image_pager = findViewById(R.id.vp_image_pager);
        vp_image_pager.setAdapter(new ImagePagerAdapter());
        // ViewPager clamps a position outside the list into range, and a missing extra opens the
        // first photo.
        vp_image_pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reads the static list on each call, so the count follows whatever the gallery left
            // in it.
            return ImagePage_activity.photoList.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(ImagePagerActivity.this);
            // Glide 解码时按控件大小缩小
            Glide.with(ImagePagerActivity.this).load(new File(ImagePage_activity.photoList.get(position))).into(image);
            // Match-parent sizes make the image fill the page; the view itself is returned as the
            // page's key.
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key handed back by instantiateItem is the page's view, so it can be removed
            // directly.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are keyed by their own view, so a view matches only the object it was returned
            // as.
            return view == object;
        }
    }
}
