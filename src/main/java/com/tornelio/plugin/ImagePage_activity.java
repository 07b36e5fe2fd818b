/*
 * Gallery screen with two ViewPager pages, a photo grid and a video grid, filled from the
 * MoView/Photos and MoView/Videos folders under PathConfig's root. onCreate shows a loading dialog
 * and scans both folders on a background thread; the sorted lists reach the main thread through
 * the SCAN_OK handler message, which builds the grid adapters. Long presses and select-all fill
 * the shared Configs.selectedPhotoList, whose emptiness decides whether the bottom delete bar and
 * cancel icon show; page switches and the back tab clear it. Handler messages 96 and 97 delete the
 * selected files and drop them from the lists, and an ACTION_DELETE_PHOTO broadcast refreshes the
 * photo grid.
 */
package com.tornelio.plugin;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.MinoMex.popDialog.deImagesDialogFragment;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.config.PathConfig;
import com.sydevo.PhotosAdapter;
import com.sydevo.VideosAdapter;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 图片预览界面
 */

public class ImagePage_activity extends PluginFragmentActivity implements View.OnClickListener {

    private static final String TAG = "ImagePage_Activity";
    TextView bu_pictures;
    TextView bu_videos;

    TextView tv_select_all;

    private ColorTheme newTheme = new ColorTheme(this);
    /**
     * Chooses which list delectForTheSelected works on; the video branch also removes a matching
     * thumbnail file.
     */
    public enum TYPE {PHOTO, VIDEO}

    private ViewPager mPager;
    private List<View> listViews;
    private static final int SCAN_OK = 0;
    private int screenWidth; // 屏幕分辨率宽
    private int offset = 0; // 动画图片偏移量
    /**
     * 0 is the photo page and 1 the video page; onClick reads it to decide whether delete and
     * select-all act on photoList or videoList.
     */
    private int currIndex = 0;// 当前页卡编号

    private ImageView cursor; // 动画图片
    private ImageView back_img;
    /**
     * Public and static, so the list outlives this activity instance; the scan thread replaces the
     * field with a new list object rather than filling the old one.
     */
    public static List<String> photoList = new ArrayList<>();

    private ImageView iv_Actionbar_Bottom_Delete;
    private LinearLayout layout_delect_Bottom;
    private LinearLayout lv_images_tab;
    private Button bu_selectAll;

    private ProgressBar image_progressBar;
    private deImagesDialogFragment dialogimagesfragment;
    private PhotosAdapter mPhotosAdapter;
    private VideosAdapter mVideosAdapter;
    private ProgressDialog mProgressDialog;

    private GridView gd_Photos;
    private GridView gd_Videos;
    /**
     * Set by loadImage to 1 when the external card is used and to 0 otherwise.
     */
    private int currSdcardItem = 0; //当前正在使用的sd卡
    private List<String> videoList = new ArrayList<>();
    public static final String ACTION_DELETE_PHOTO = "com.action.send.ACTION_DELETE_PHOTO";


    /**
     * Built during field initialization on the thread that constructs the activity, so messages
     * posted from the scan thread run on that thread's looper, where views may be changed.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Arrives only after the scan thread has replaced and sorted both lists, so the
                // adapters built here see the final lists; until then mPhotosAdapter and
                // mVideosAdapter are null.
                case SCAN_OK:
                    if (mProgressDialog != null) {
                        if (mProgressDialog.isShowing()) {
                            mProgressDialog.dismiss();
                        }
                    }
                    // 90 * 3 gives a fixed column width of 270 pixels.
                    gd_Photos.setColumnWidth(90 * 3); // 设置列表项宽
                    gd_Photos.setHorizontalSpacing(12); // 设置列表项水平间距
                    gd_Photos.setVerticalSpacing(12);
                    // The photo adapter is handed this handler as well; message 80 in this switch
                    // only hides the progress bar.
                    mPhotosAdapter = new PhotosAdapter(Configs.mContext, photoList, gd_Photos, handler);
                    gd_Photos.setAdapter(mPhotosAdapter);

                    gd_Videos.setColumnWidth(90 * 3); // 设置列表项宽
                    gd_Videos.setHorizontalSpacing(12); // 设置列表项水平间距
                    gd_Videos.setVerticalSpacing(12);
                    mVideosAdapter = new VideosAdapter(Configs.mContext, videoList, gd_Videos);
                    gd_Videos.setAdapter(mVideosAdapter);


                    break;
                case 80:
                    setHendProc();
                    break;

                // 96 deletes the selected photos and 97 the selected videos; this handler is also
                // given to the delete dialog fragment in onCreate.
                case 96:
                    delectForTheSelected(TYPE.PHOTO);
                    break;
                case 97:
                    delectForTheSelected(TYPE.VIDEO);
                    break;

                default:
                    break;
            }

            // Returning true marks every message as handled, including unknown codes that fall to
            // default.
            return true;
        }
    });



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "goto newTheme");
        // The theme is loaded before setContentView so the inflated layout is built with it.
        newTheme.loadTheme(ImagePage_activity.this);
        setContentView(R.layout.activity_image_page);
        // The light status bar flag exists only from API 23, and it is set only when the light
        // style is on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Configs.isStyleLight) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        Log.e(TAG, "ImagePage_activity onCreate");
        bu_pictures = findViewById(R.id.bu_pictures);
        bu_videos = findViewById(R.id.bu_videos);
        layout_delect_Bottom = findViewById(R.id.layout_delect_Bottom);
        cursor = findViewById(R.id.cursor);
        back_img = findViewById(R.id.back_img);
        bu_selectAll = findViewById(R.id.bu_selectAll);
        bu_selectAll.setOnClickListener(this);
        bu_videos.setOnClickListener(this);

        iv_Actionbar_Bottom_Delete = findViewById(R.id.iv_Actionbar_Bottom_Delete);
        iv_Actionbar_Bottom_Delete.setOnClickListener(this);

        bu_pictures.setOnClickListener(this);
        lv_images_tab = findViewById(R.id.lv_images_tab);
        tv_select_all = findViewById(R.id.tv_select_all);
        lv_images_tab.setOnClickListener(this);

        layout_delect_Bottom.setOnClickListener(this);
        image_progressBar = findViewById(R.id.image_progressBar);
        listViews = new ArrayList<>();
        // Adapters, intents, toasts and dialogs later use Configs.mContext, so it must point to
        // this instance; the selection starts empty for each new screen.
        Configs.mContext = this;
        Configs.selectedPhotoList = new ArrayList<>();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        dialogimagesfragment = deImagesDialogFragment.newInstance(handler); //弹出删除对话框
        // initImageView starts the scan before InitViewPager looks up gd_Photos and gd_Videos;
        // this works because SCAN_OK is handled on this same thread, which cannot happen before
        // onCreate returns and the grids are found.
        initImageView();
        InitViewPager(); // 初始化ViewPager
        // Only prints the measured text widths of the two tab labels to standard output.
        System.out.println(getTextviewSize(bu_pictures));
        System.out.println(getTextviewSize(bu_videos));
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the created activity.
        registerReceiver(broadcastReceivers, new IntentFilter(ACTION_DELETE_PHOTO));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceivers);
        // Closes the loading dialog if the activity is destroyed before SCAN_OK arrives.
        if (mProgressDialog != null) mProgressDialog.dismiss();
        super.onDestroy();
    }





    private void initImageView() {
        DisplayMetrics metrics = new DisplayMetrics(); // 获取分辨率
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Matrix matrix = new Matrix();
        // offset is 0, so the tab cursor starts at its laid-out position and the page listener
        // animates it from there.
        matrix.postTranslate(offset, 0);
        cursor.setImageMatrix(matrix);// 设置动画初始位置
        loadImage();

    }


    /**
     * 算出TextView文字占的宽度
     */
    private float getTextviewSize(TextView tv) {
        // A fresh Paint copies only the text size, so the width in pixels ignores the TextView's
        // typeface.
        Paint paint = new Paint();
        paint.setTextSize(tv.getTextSize());
        float textLength = paint.measureText(tv.getText().toString());
        return textLength;
    }

    /**
     * 获取sdcard中的image list
     */
    private void loadImage() {

        mProgressDialog = ProgressDialog.show(this, null, "Loading...");
        // When the external card is selected but PathConfig reports no root, a toast is shown and
        // the selector falls back to BUILT_IN; getRootPath is queried again below after this
        // switch, so the scan uses whichever card was finally chosen.
        if (PathConfig.sdcardItem == PathConfig.SdcardSelector.EXTERNAL) {  //外插sd卡
            if (PathConfig.getRootPath() == null) {
                Toast.makeText(Configs.mContext, R.string.str_playback_notfindexcard, Toast.LENGTH_LONG).show();
                currSdcardItem = 0;
                PathConfig.sdcardItem = PathConfig.SdcardSelector.BUILT_IN;
            } else {
                PathConfig.sdcardItem = PathConfig.SdcardSelector.EXTERNAL;
                currSdcardItem = 1;
            }
        } else {
            currSdcardItem = 0; //内置sd卡
        }

        // For a root of /storage/x the scan reads /storage/x/MoView/Photos and
        // /storage/x/MoView/Videos.
        getPhotoVideoList(new File(PathConfig.getRootPath() + "/MoView/Photos"), new File(PathConfig.getRootPath() + "/MoView/Videos")); // 扫描照片和视频列表

    }


    private void setHendProc() {
        image_progressBar.setVisibility(View.GONE);
    }


    /**
     * 开一个线程进行图片扫描，并且照片和视频路径保存
     */

    private void getPhotoVideoList(final File photoDir, final File videoDir) {

        // Scanning runs off the main thread; SCAN_OK is sent once both lists are loaded and
        // sorted, and all view work waits for that message.
        new Thread(new Runnable() {

            @Override
            public void run() {

                // clear empties the old list object before the field is pointed at the new list
                // from PathConfig, so anything still holding the old object sees it empty.
                photoList.clear();
                photoList = PathConfig.getImagesList(photoDir);

                srocList(photoList);

                videoList.clear();
                videoList = PathConfig.getVideosList(videoDir);
                srocList(videoList);
                Log.e(TAG, "images size:" + photoList.size() + " videos size:" + videoList.size());


                handler.sendEmptyMessage(SCAN_OK);

            }
        }).start();

    }

    /**
     * 将照片、视频列表按照路径字符串排序
     */

    private void srocList(List list) {

        // Returns 1 when lhs sorts after rhs by String.compareTo and -1 otherwise, giving
        // ascending, case-sensitive path order; for example /p/IMG_10.jpg comes before
        // /p/IMG_2.jpg because '1' precedes '2'.
        Collections.sort(list, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {

                if (lhs.compareTo(rhs) > 0) {
                    return 1;
                } else if (lhs.compareTo(rhs) > 0) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });

    }

    /**
     * ViewPager初始化
     */

    private void InitViewPager() {
        mPager = findViewById(R.id.vPager);
        // The two pages are inflated once and kept in listViews; MyPagerAdapter only adds and
        // removes these same views.
        listViews = new ArrayList<>();
        LayoutInflater mInflater = getLayoutInflater();
        listViews.add(mInflater.inflate(R.layout.layout_photos, null));
        listViews.add(mInflater.inflate(R.layout.layout_videos, null));
        mPager.setAdapter(new MyPagerAdapter(listViews)); // 绑定适配器
        // Page 0 matches currIndex's starting value, so the first page change compares against the
        // photo page.
        mPager.setCurrentItem(0); //默认选择第一个Page
        mPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 页面变化监听

        /**
         * 下面是图片列表
         */

        gd_Photos = listViews.get(0).findViewById(R.id.gd_Photos);
        gd_Photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                    // The grid position is passed unchanged, so it indexes photoList in its sorted
                    // order.
                    Intent intent = new Intent(Configs.mContext, ImagePagerActivity.class);
                    intent.putExtra("position", position);
                    startActivity(intent);


            }
        });


        gd_Photos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // isSelectedPhoto deselects an already selected path and returns true; only an
                // unselected path is added, which also shows the delete bar and the cancel icon.
                // Either way the pressed cell is refreshed.
                if (!isSelectedPhoto(position, photoList)) {
                    Configs.selectedPhotoList.add(photoList.get(position));
                    layout_delect_Bottom.setVisibility(View.VISIBLE);
                    back_img.setImageDrawable(getDrawable(R.drawable.cancel_light_24_24));
                }

                mPhotosAdapter.updateSingleRow(position);
                return true;
            }
        });
        /**
         *下面是视频列表
         */
        gd_Videos = listViews.get(1).findViewById(R.id.gd_Videos);
        gd_Videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // Videos open in VideoPlayer by full path rather than by position.
                        Intent intent = new Intent(Configs.mContext, VideoPlayer.class);
                        intent.putExtra("videoPath", videoList.get(position));
                        startActivity(intent);
                    }


        });

        gd_Videos.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {


                // Same toggle as for photos, writing into the same shared selection list; the
                // whole video grid is redrawn instead of one cell.
                if (!isSelectedPhoto(position, videoList)) {
                    Configs.selectedPhotoList.add(videoList.get(position));
                    back_img.setImageDrawable(getDrawable(R.drawable.cancel_light_24_24));
                    layout_delect_Bottom.setVisibility(View.VISIBLE);
                }
                mVideosAdapter.notifyDataSetChanged();
                return true;
            }

        });


    }

    /**
     * 判断视频、图片列表中的条目是否处于selected 状态，是则取消选中
     */
    private boolean isSelectedPhoto(int position, List selectList) {
        // Despite its name it toggles: the first entry equal to the path at position is removed
        // and true is returned, while a path not found returns false and the caller adds it.
        // Example: selection [a, b] with position pointing to a leaves [b] and keeps the bar;
        // removing the last entry restores the back icon and hides the bar.
        for (int i = 0; i < Configs.selectedPhotoList.size(); i++) {
            if (Configs.selectedPhotoList.get(i).equals(selectList.get(position))) {
                Configs.selectedPhotoList.remove(i);
                if (Configs.selectedPhotoList.size() == 0) {
                    back_img.setImageDrawable(getDrawable(R.drawable.back_img));
                    layout_delect_Bottom.setVisibility(View.GONE);
                }

                return true;
            }
        }
        return false;
    }

    /**
     * 头标点击监听
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bu_pictures:
                mPager.setCurrentItem(0);
                break;
            case R.id.iv_Actionbar_Bottom_Delete: {

                // The fragment is shown with tag PHOTO on page 0 and VIDEO otherwise.
                if (currIndex == 0) {
                    dialogimagesfragment.show(getSupportFragmentManager(), "PHOTO");
                } else {
                    dialogimagesfragment.show(getSupportFragmentManager(), "VIDEO");
                }
            }
            break;
            case R.id.bu_videos:
                mPager.setCurrentItem(1);
                break;
            case R.id.bu_selectAll: { //全选功能
                if (currIndex == 0) {

                    // Select-all toggles on counts: with 5 photos and 2 selected, 2 < 5 so the
                    // selection is rebuilt with all 5; pressing again finds 5 not below 5 and
                    // clears it. An empty page always takes the clear branch, since 0 < 0 is
                    // false.
                    if (Configs.selectedPhotoList.size() < photoList.size()) {
                        // The selection is cleared before filling so no path appears twice.
                        Configs.selectedPhotoList.clear();

                        bu_selectAll.setBackground(getDrawable(R.drawable.pick));
                        for (int i = 0; i < photoList.size(); i++) {
                            Configs.selectedPhotoList.add(photoList.get(i));
                        }
                        back_img.setImageDrawable(getDrawable(R.drawable.cancel_light_24_24));
                        layout_delect_Bottom.setVisibility(View.VISIBLE);

                    } else clearAllSelected();

                    mPhotosAdapter.updateSingleRow(0L);
                } else {
                    // Same count rule, applied to videoList.
                    if (Configs.selectedPhotoList.size() < videoList.size()) {
                        Configs.selectedPhotoList.clear();

                        bu_selectAll.setBackground(getDrawable(R.drawable.pick));
                        for (int i = 0; i < videoList.size(); i++) {
                            Configs.selectedPhotoList.add(videoList.get(i));
                        }
                        back_img.setImageDrawable(getDrawable(R.drawable.cancel_light_24_24));
                        layout_delect_Bottom.setVisibility(View.VISIBLE);

                    } else clearAllSelected();

                    mVideosAdapter.notifyDataSetChanged();
                }
            }
            break;
            case R.id.lv_images_tab: //后退键
                // With a selection active the back tab only clears it; it finishes the activity
                // only when nothing is selected.
                if (Configs.selectedPhotoList.size() > 0) {
                    clearAllSelected();
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Restores the unselected look, meaning select-all text colour and background, back icon and
     * hidden delete bar, together with an empty selection.
     */
    private void clearAllSelected() {
        tv_select_all.setTextColor(getResources().getColor(R.color.black90));
        bu_selectAll.setBackground(getResources().getDrawable(R.drawable.normal));

        Configs.selectedPhotoList.clear();
        back_img.setImageDrawable(getDrawable(R.drawable.back_img));
        layout_delect_Bottom.setVisibility(View.GONE);
    }


    /**
     * 底部栏中删除功能弹出弹窗删除
     */

    private void dialogDelete(final TYPE mType) {

        String title = getString(R.string.str_playback_warning);

        String message = "";
        if (mType == TYPE.PHOTO) {
            message = String.format(getString(R.string.str_playback_deletephoto), Configs.selectedPhotoList.size());
        } else if (mType == TYPE.VIDEO) {
            message = String.format(getString(R.string.str_playback_deletevideo), Configs.selectedPhotoList.size());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Configs.mContext);
        builder.setMessage(message);
        builder.setTitle(title);
        builder.setPositiveButton(R.string.str_playback_confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                delectForTheSelected(mType);
            }
        });

        builder.setNegativeButton(R.string.str_playback_cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    /**
     * 删除图片和视频
     */
    private void delectForTheSelected(TYPE mType) {

        if (mType == TYPE.PHOTO) {

            // Each selected path is deleted from storage first; only after a successful delete is
            // the first matching entry removed from photoList. Example: selection [a, b] where b
            // cannot be deleted leaves photoList without a but still with b.
            for (int i = 0; i < Configs.selectedPhotoList.size(); i++) {

                String item = Configs.selectedPhotoList.get(i); //获取单个的string
                File file = new File(item);
                if (!file.delete()) continue; // a file that stays stays listed
                for (int j = 0; j < photoList.size(); j++) {

                    if (item.equals(photoList.get(j))) {
                        photoList.remove(j);  //从文件列表中移除
                        break;
                    }
                }
            }

            // The selection is emptied afterwards for successes and failures alike.
            Configs.selectedPhotoList.clear();
            layout_delect_Bottom.setVisibility(View.GONE);
            mPhotosAdapter.updateSingleRow(1L);

        } else if (mType == TYPE.VIDEO) {
            for (int i = 0; i < Configs.selectedPhotoList.size(); i++) {

                // Every "mp4" substring becomes "jpg", so /v/clip.mp4 maps to the thumbnail
                // /v/clip.jpg; the thumbnail is removed only after the video itself was deleted,
                // and its delete result is ignored.
                String jpgItem = Configs.selectedPhotoList.get(i).replace("mp4", "jpg"); //获取单个的string
                String item = Configs.selectedPhotoList.get(i); //获取单个的string
                File videofile = new File(item);
                if (!videofile.delete()) continue; //删除视频文件; a video that stays stays listed
                File file = new File(jpgItem);
                file.delete(); //删除预览文件
                for (int j = 0; j < videoList.size(); j++) {

                    if (item.equals(videoList.get(j))) {
                        videoList.remove(j);  //从文件列表中移除
                        break;
                    }
                }
            }

            Configs.selectedPhotoList.clear();
            layout_delect_Bottom.setVisibility(View.GONE);
            mVideosAdapter.notifyDataSetChanged();
        }


    }


    /**
     * 定义适配器
     */

    public class MyPagerAdapter extends PagerAdapter {
        /**
         * Holds the page views passed in; the list is used directly, so its order sets the page
         * order.
         */
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        /**
         * Removes the same view that instantiateItem added for that position.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {

            ((ViewPager) container).removeView(mListViews.get(position));
        }

        @Override
        public void finishUpdate(View container) {

            // Prints the container id to standard output after each pager update.
            System.out.println(container.getId());
        }

        @Override
        public int getCount() {

            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {

            ((ViewPager) container).addView(mListViews.get(position), 0);
            // The view itself is returned as the page key, which is why isViewFromObject can
            // compare by identity.
            return mListViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No state is saved, and restoreState ignores what it gets, so pages are rebuilt from
            // listViews.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

    /**
     * 页卡切换监听
     */

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * Distance in pixels the cursor travels between tabs: going to photos it animates from 300
         * back to 0, and going to videos from offset (0) to 300.
         */
        int cursorTravel = 300;

        @Override
        public void onPageSelected(int position) {
            Animation animation = null;
            // Colours and animation change only when the new page differs from currIndex; in the
            // dark style the inactive label is white instead of black.
            switch (position) {
                case 0:  //photo page
                    if (currIndex == 1) {
                        bu_pictures.setTextColor(getResources().getColor(R.color.blue_font_on_images));
                        bu_videos.setTextColor(getResources().getColor(R.color.black));
                        if(!Configs.isStyleLight)   bu_videos.setTextColor(getResources().getColor(R.color.white));
                        animation = new TranslateAnimation(cursorTravel, 0, 0, 0);
                    }
                    break;
                case 1:  //video page
                    if (currIndex == 0) {
                        bu_pictures.setTextColor(getResources().getColor(R.color.black));
                        if(!Configs.isStyleLight)   bu_pictures.setTextColor(getResources().getColor(R.color.white));
                        bu_videos.setTextColor(getResources().getColor(R.color.blue_font_on_images));
                        animation = new TranslateAnimation(offset, cursorTravel, 0, 0);
                    }
                    break;
            }
            // currIndex is updated only after the switch because both branches compare against the
            // previous page. Both pages share Configs.selectedPhotoList, so any selection is
            // dropped on each page change.
            currIndex = position;
            Configs.selectedPhotoList.clear();
            layout_delect_Bottom.setVisibility(View.GONE);
            animation.setFillAfter(true);// True:图片停在动画结束位置
            // Each slide between tabs takes 290 ms.
            animation.setDuration(290);
            cursor.startAnimation(animation);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Refreshes the photo grid when another screen reports a deletion. It is registered from
     * onCreate to onDestroy, and it assumes the scan has already created mPhotosAdapter.
     */
    private BroadcastReceiver broadcastReceivers = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the photo grid is refreshed for this action; the video grid is left as it is.
            if (intent.getAction().equals(ACTION_DELETE_PHOTO)) {
                Log.e(TAG, "get receiver");
                mPhotosAdapter.notifyDataSetChanged();
            }
        }
    };

}
