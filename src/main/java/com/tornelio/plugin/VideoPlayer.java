/*
 * Plays one video file, whose path comes in the "videoPath" intent extra, onto a SurfaceView. Once
 * the views are wired, a one-thread scheduler waits 200 ms and posts message 1 to a handler
 * created on the main thread. That handler builds, prepares and starts the MediaPlayer unless a
 * press of the play button has already done so. Later presses toggle pause and resume. A
 * background thread copies the playback position into the seek bar, and the seek-bar listener
 * shows elapsed and total time and seeks while the user drags. All these paths share the
 * mediaPlayer field; release and the progress loop synchronize on the activity, and onDestroy
 * stops the scheduler and releases the player.
 */
package com.tornelio.plugin;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.MinoMex.BaikeTextView;
import com.tornelio.plugin.dataConfig.Configs;
import com.comm.ColorTheme;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 视频播放页面
 */
public class VideoPlayer extends PluginFragmentActivity {
    /**
     * Null until initMedia or playVidoe succeeds, and null again after releaseMediaPlayer, so each
     * listener and the progress loop check for null before using it.
     */
    private MediaPlayer mediaPlayer;
    private SurfaceView sv_main_surface;
    private TextView tv_start;
    private BaikeTextView tv_file_path;
    private ImageButton iv_player_play;
    private LinearLayout iv_player_top_back;
    private SeekBar seekbar;
    /**
     * Used only for the 200 ms delayed start; shutdownNow in onDestroy drops a task that has not
     * run yet.
     */
    private ScheduledExecutorService executorService;
    private SurfaceHolder surfaceHolder;
    private ColorTheme newTheme = new ColorTheme(this);
    /**
     * Replaced in onCreate by the intent extra; both setup paths read it.
     */
    private String filePath = "";   /**传过来的视频路径*/
    private MyHandler myHandler;
    /**
     * Static and holding the activity only weakly, so a message still queued does not keep a
     * finished activity from being collected.
     */
    private static class MyHandler extends Handler {
        // WeakReference to the outer class's instance.
        private final WeakReference<VideoPlayer> mActivity;

        public MyHandler(VideoPlayer activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer activity = mActivity.get();

            // The activity can be gone by the time the delayed message arrives; the message is
            // then ignored.
            if(activity == null) {
                return;
            }

            // Message 1 is the only one sent, from the 200 ms delayed task scheduled in
            // initialize; a play button pressed before it has already set the player up.
            if (msg.what == 1 && activity.mediaPlayer == null) {
                activity.initMedia();
            }
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be loaded before super.onCreate, so the views are inflated with it.
        newTheme.loadTheme(this);
        super.onCreate(savedInstanceState);  //要写在loadTheme和setContentView之间
        setContentView(R.layout.activity_player);
        myHandler = new MyHandler(this);
        //获取通过intent传递过来的filepath值
        filePath = getIntent().getStringExtra("videoPath");
        initialize();
    }

    /**
     * 控件初始化
     */
    private void initialize() {
        sv_main_surface = findViewById(R.id.sv_main_surface);
        tv_start = findViewById(R.id.tv_start);
        tv_file_path = findViewById(R.id.tv_file_path);
        iv_player_play = findViewById(R.id.iv_player_play);
        // Every press goes to playVidoe, which either creates the player or toggles it.
        iv_player_play.setOnClickListener(this::isPlayOrPause);
        iv_player_top_back = findViewById(R.id.iv_player_top_back);
        iv_player_top_back.setOnClickListener(view -> isClose(view));
        // A dark style swaps in the night background image; the light style keeps the layout's
        // own.
        if (!Configs.isStyleLight){
            findViewById(R.id.back_img).setBackground(getResources().getDrawable(R.drawable.back_img_night));
        }
        //设置seekbar 并且设置监听器
        seekbar = findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            //播放进度发生改变时调用，这所谓的进度是指seekbar的进度
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (mediaPlayer == null) return; // no player yet, or the file did not open
                //获取完整时间
                int totleTime = mediaPlayer.getDuration() / 1000;
                //获取完当前时间
                int curTime = mediaPlayer.getCurrentPosition();
                // Position and duration are in milliseconds and are divided by 1000 before
                // formatting, so 125000 ms shows as "2:05".
                tv_start.setText(calculateTime(curTime / 1000) + "/" + calculateTime(totleTime));
            }

            //开始拖动
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) return;
                //获取seekbar的播放进度
                int progress = seekBar.getProgress();
                // Progress is in milliseconds because the bar's max is set to the duration in
                // milliseconds, so it can be passed to seekTo unchanged.
                mediaPlayer.seekTo(progress);
            }

            //停止拖动
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer == null) return;
                //获取seekbar的播放进度
                int progress = seekBar.getProgress();
                mediaPlayer.seekTo(progress);
            }
        });

        executorService = Executors.newScheduledThreadPool(1);
        surfaceHolder = sv_main_surface.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // 延迟200毫秒后初始化播放器
        executorService.schedule(new Runnable() {
            @Override
            public void run() {
                // Runs on the scheduler thread; posting the message moves player setup onto the
                // handler's main thread, where the views may be touched.
                myHandler.sendEmptyMessage(1);
            }
        }, 200, TimeUnit.MILLISECONDS);
    }

    private void isClose(View view) {
        finish();
    }

    // 初始化MediaPlayer对象
    private void initMedia() {
        // 初始化MediaPlayer对象
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Binds video output to the holder kept from initialize.
            mediaPlayer.setDisplay(surfaceHolder);

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    iv_player_play.setImageResource(R.drawable.play_light_24_24);
                }
            });
            // A file that does not open is printed and its player released; nothing is started.
            try {
                mediaPlayer.setDataSource(filePath);
                // Shows only the text after the last "/", so "/sdcard/v/clip.mp4" shows
                // "clip.mp4"; with no "/", lastIndexOf gives -1 and the whole path is shown.
                tv_file_path.setText(filePath.substring(filePath.lastIndexOf("/")+1));
                // prepare is synchronous and blocks the main thread until the file is ready or
                // fails.
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releaseMediaPlayer();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                releaseMediaPlayer();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                releaseMediaPlayer();
                return;
            }
            //开始播放
            mediaPlayer.start();
            iv_player_play.setImageResource(android.R.drawable.ic_media_pause);
            //getDuration()方法返回的是毫秒
            int totleTime = mediaPlayer.getDuration();
            // 为进度条匹配资源文件总时间
            seekbar.setMax(totleTime);
            // 更新进度条
            new MyThread().start();
        }else {
            if (mediaPlayer.isPlaying()) { // 是否在播放
                mediaPlayer.pause();
                iv_player_play.setImageResource(R.drawable.play_light_24_24);
            }else {
                mediaPlayer.start();
                iv_player_play.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }

    // 是否播放和暂停
    public void isPlayOrPause(View view) {
        playVidoe();
    }

    private void playVidoe() {
        // 初始化MediaPlayer
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            try {
                // Unlike initMedia, this goes through a Uri and the activity as context, and the
                // display is attached after prepare.
                mediaPlayer.setDataSource(this, Uri.parse(filePath));
                tv_file_path.setText(filePath.substring(filePath.lastIndexOf("/")+1));
                mediaPlayer.prepare();
                mediaPlayer.setDisplay(sv_main_surface.getHolder());
            } catch (IOException e) {
                e.printStackTrace();
                // Resetting to null lets the next press try to open the file again.
                releaseMediaPlayer();
                return;
            }
            mediaPlayer.start();
            iv_player_play.setImageResource(android.R.drawable.ic_media_pause);
            //getDuration()方法返回的是毫秒
            int totleTime = mediaPlayer.getDuration();
            // 为进度条匹配资源文件总时间
            seekbar.setMax(totleTime);
            // 更新进度条
            new MyThread().start();
        }else {
            // Pause shows the platform play icon here, whereas initMedia's pause and the
            // completion listener show the themed one.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                iv_player_play.setImageResource(android.R.drawable.ic_media_play);
            } else {
                mediaPlayer.start();
                iv_player_play.setImageResource(android.R.drawable.ic_media_pause);
            }
        }
    }

    // 释放播放器资源
    private synchronized void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling the field makes the progress loop break and the listeners return early.
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the delayed start if the screen closes within 200 ms; a message already posted
        // is still handled.
        executorService.shutdownNow();
        releaseMediaPlayer();
    }

    /**
     * 计算视频播放时间
     */
    public String calculateTime(int time) {
        // Seconds are padded to two digits, so 65 gives "1:05" and 5 gives "0:05"; minutes are
        // never split into hours.
        if (time >= 60) {
            // For example, 3725 seconds gives 62 minutes and 5 seconds, "62:05".
            return time / 60 + ":" + String.format(Locale.ROOT, "%02d", time % 60);
        } else if (time < 60) {
            return "0:" + String.format(Locale.ROOT, "%02d", time);
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //停止播放
        if (mediaPlayer != null) {
            // Stops playback right away; onDestroy later releases the player.
            mediaPlayer.stop();
        }
        finish();
    }

    // 更新进度条
    class MyThread extends Thread {
        /**
         * Copies the player position into the bar while the screen is open and progress is at most
         * the maximum; the loop has no sleep between updates.
         */
        @Override
        public void run() {
            super.run();
            // 判断进度条是否小于最大值
            while (!isFinishing() && seekbar.getProgress() <= seekbar.getMax()) {
                // 获取播放位置, unless onDestroy has released the player (a screen turned, say)
                int currentPosition;
                synchronized (VideoPlayer.this) {
                    if (mediaPlayer == null) break;
                    currentPosition = mediaPlayer.getCurrentPosition();
                }
                // 更新进度条, but not under a dragging finger: the drag's position would be lost before the seek
                if (!seekbar.isPressed()) seekbar.setProgress(currentPosition);
            }
        }
    }
}
