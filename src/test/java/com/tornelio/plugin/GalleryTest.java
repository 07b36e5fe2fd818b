/*
 * Robolectric UI tests of the gallery (ImagePage_activity) and of the screens it opens: the help
 * pages, the full-screen ImagePagerActivity and the VideoPlayer. Each test first writes JPEGs into
 * MoView/Photos, and MP4s with same-named JPEG thumbnails into MoView/Videos, on external storage,
 * then opens the gallery from the main screen. open sets the gallery, photos and videos fields
 * that tap, longPress and delete use, so it must be called before them. Pictures are judged by
 * colour: shows draws an ImageView's drawable small and tests its centre pixel with RED or BLUE.
 */
package com.tornelio.plugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tornelio.plugin.dataConfig.driveBundleInfo;

import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Rational;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    @Rule
    public final Plugin plugin = new Plugin();

    /** The test's pictures are plain red or blue (the placeholder is neither). */
    private static final IntPredicate RED = c -> (c >> 16 & 0xff) > 200 && (c & 0xff) < 100, BLUE = c -> (c & 0xff) > 200 && (c >> 16 & 0xff) < 100;
    /**
     * Set by open and used by the helpers that act on the gallery.
     */
    private ImagePage_activity gallery;
    private GridView photos, videos;

    @Test
    public void helpRowsOpenAndClose() {
        plugin.start();
        // Each pair is the main-screen button that opens a help screen and that screen's own close
        // button.
        int[][] screens = {{R.id.bu_question, R.id.lv_question}, {R.id.bu_product_teaching, R.id.lv_product_teaching}};
        for (int[] s : screens) {
            plugin.main.findViewById(s[0]).performClick();
            plugin.host.follow();
            Activity help = plugin.host.screen(Activity.class);
            for (int i = 1; i <= 5; i++) {
                // The row views are looked up by name at run time, since their names are built
                // with the row number.
                View child = help.findViewById(id("lv_child_" + i));
                assertEquals(View.GONE, child.getVisibility());
                // The question text opens its row and the row's extents icon closes it again, for
                // all five rows.
                help.findViewById(id("tv_quest" + i)).performClick();
                assertEquals(View.VISIBLE, child.getVisibility());
                help.findViewById(id("img_extents" + i)).performClick();
                assertEquals(View.GONE, child.getVisibility());
            }
            // The close button must finish the help screen.
            help.findViewById(s[1]).performClick();
            assertTrue(help.isFinishing());
        }
    }

    @Test
    public void listsPhotosAndVideosSorted() throws Exception {
        plugin.start();
        // Written out of order, 3, 5, 1, 4, 2; the grid must list them sorted by file name.
        for (int i : new int[]{3, 5, 1, 4, 2}) {
            photo("2024010" + i + "000000", Color.RED);
        }
        // Likewise 07 is written before 06, yet 06 must be shown first.
        video("20240107000000");
        video("20240106000000");
        open(5, 2);
        for (int i = 0; i < 5; i++) {
            assertEquals("2024010" + (i + 1) + "000000.jpg", new File((String) photos.getAdapter().getItem(i)).getName());
        }
        assertEquals("20240101000000.jpg", text(photos.getChildAt(0), R.id.child_tv));
        assertEquals("20240106000000.mp4", text(videos.getChildAt(0), R.id.tv_Videos_Name_Item));
        assertEquals("20240107000000.mp4", text(videos.getChildAt(1), R.id.tv_Videos_Name_Item));
    }

    @Test
    public void videoThumbnailsWithoutTheHost() throws Exception {
        plugin.start();
        driveBundleInfo.initBundel(new Intent()); // opened without the host's extras: the plug-in decodes thumbnails itself
        video("20240108000000"); // a name no other test loads, so no thumbnail is cached yet
        open(0, 1);
        assertEquals("20240108000000.mp4", text(videos.getChildAt(0), R.id.tv_Videos_Name_Item));
    }

    @Test
    public void photoOpensFullScreenAndSwipes() throws Exception {
        plugin.start();
        photo("1", Color.RED);
        photo("2", Color.BLUE);
        open(2, 0);
        // Position and id 1: the blue photo "2", so the pager must open on its page.
        photos.performItemClick(photos.getChildAt(1), 1, 1);
        plugin.host.follow();
        ViewPager pager = plugin.host.screen(ImagePagerActivity.class).findViewById(R.id.vp_image_pager);
        assertEquals(2, pager.getAdapter().getCount());
        // Two pages were counted; the one on screen must be blue.
        assertTrue(plugin.waitFor(() -> page(pager, BLUE), 10000));
        pager.setCurrentItem(0, false); // where a swipe ends
        assertTrue(plugin.waitFor(() -> page(pager, RED), 10000));
    }

    @Test
    public void videoPlays() throws Exception {
        plugin.start();
        // A 10 s clip: 20 frames at 2 fps.
        video("20240101000000");
        // a file that does not open, with its thumbnail
        Files.write(new File(folder("Videos"), "20240102000000.mp4").toPath(), new byte[100]);
        picture(new File(folder("Videos"), "20240102000000.jpg"), Color.RED);
        // Five photos are not needed here: zero photos, two videos.
        open(0, 2);
        tap(R.id.bu_videos);
        // Sorted by name, cell 0 is the playable 20240101000000.mp4.
        videos.performItemClick(videos.getChildAt(0), 0, 0);
        plugin.host.follow();
        VideoPlayer player = plugin.host.screen(VideoPlayer.class);
        TextView time = player.findViewById(R.id.tv_start);
        // Playback must reach 2 s of the 10 s length.
        assertTrue(plugin.waitFor(() -> String.valueOf(time.getText()).startsWith("0:02/0:10"), 10000));
        assertEquals("20240101000000.mp4", text(player.getWindow().getDecorView(), R.id.tv_file_path));
        // The first click pauses. After 100 ms the text is taken, and 1500 ms later it must be the
        // same.
        player.findViewById(R.id.iv_player_play).performClick();
        plugin.host.run(100);
        String paused = String.valueOf(time.getText());
        plugin.host.run(1500);
        assertEquals(paused, String.valueOf(time.getText()));
        player.findViewById(R.id.iv_player_play).performClick();
        SeekBar seek = player.findViewById(R.id.seekbar);
        // Presses at 10 % of the track; while the finger is down, playback must not move the bar
        // past 1500.
        touch(seek, MotionEvent.ACTION_DOWN, 0.1f);
        plugin.host.run(300);
        assertTrue(seek.getProgress() < 1500); // the bar stays under the finger
        // Letting go seeks there, so the time must read 0:01.
        touch(seek, MotionEvent.ACTION_UP, 0.1f);
        assertTrue(plugin.waitFor(() -> String.valueOf(time.getText()).startsWith("0:01/0:10"), 5000));
        player.findViewById(R.id.iv_player_top_back).performClick();
        assertTrue(player.isFinishing());
        // the progress thread ends with the screen
        assertTrue(plugin.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getName().startsWith(VideoPlayer.class.getName())), 5000));
        // the file that does not open: nothing starts, and play and the bar do nothing (a player
        // that is not prepared throws, as Android's does)
        String broken = new File(folder("Videos"), "20240102000000.mp4").getPath();
        // Robolectric's ShadowMediaPlayer is told to fail this file's prepare with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new IOException("Prepare failed"));
        // With ASSERT, a call on an unprepared player throws. The property is cleared in finally
        // so later tests get the default.
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "ASSERT");
        try {
            videos.performItemClick(videos.getChildAt(1), 1, 1);
            plugin.host.follow();
            VideoPlayer none = plugin.host.screen(VideoPlayer.class);
            plugin.host.run(500);
            none.findViewById(R.id.iv_player_play).performClick();
            touch(none.findViewById(R.id.seekbar), MotionEvent.ACTION_DOWN, 0.5f);
            touch(none.findViewById(R.id.seekbar), MotionEvent.ACTION_UP, 0.5f);
            // The time stays at zero, so neither play nor the bar started anything.
            assertEquals("0:00/0:00", String.valueOf(((TextView) none.findViewById(R.id.tv_start)).getText()));
        } finally {
            System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
        }
    }

    @Test
    public void selectsAndDeletes() throws Exception {
        plugin.start();
        // The two photos are the same colour, so only their file names tell them apart; "2" is at
        // index 1.
        File kept = photo("1", Color.RED), gone = photo("2", Color.RED);
        File clip = video("3");
        open(2, 1);
        // A long press on cell 1 selects photo "2", and its mark must show.
        longPress(photos, 1);
        assertEquals(View.VISIBLE, photos.getChildAt(1).findViewById(R.id.im_selected).getVisibility());
        delete();
        // After the delete, one cell must remain, and only the selected file must be removed.
        assertTrue(plugin.waitFor(() -> photos.getChildCount() == 1, 5000));
        assertTrue(kept.exists());
        assertFalse(gone.exists());
        // another screen deletes a photo and says so: the grid follows
        kept.delete();
        // The test changes the static photoList itself, as another screen would, before it sends
        // the broadcast.
        ImagePage_activity.photoList.remove(0);
        gallery.sendBroadcast(new Intent(ImagePage_activity.ACTION_DELETE_PHOTO));
        assertTrue(plugin.waitFor(() -> photos.getChildCount() == 0, 5000));

        tap(R.id.bu_videos);
        // On the videos tab, select-all must select the one clip.
        tap(R.id.bu_selectAll);
        assertEquals(1, selected(videos));
        delete();
        assertTrue(plugin.waitFor(() -> videos.getChildCount() == 0, 5000));
        assertFalse(clip.exists());
        // Deleting a video must remove its JPEG thumbnail with it.
        assertFalse(new File(clip.getPath().replace(".mp4", ".jpg")).exists());
    }

    @Test
    public void selectionRules() throws Exception {
        plugin.start();
        photo("1", Color.RED);
        photo("2", Color.RED);
        open(2, 0);
        // The bottom bar with the delete action; it must be hidden whenever nothing is selected.
        View bar = gallery.findViewById(R.id.layout_delect_Bottom);
        // a second long press unselects
        longPress(photos, 0);
        assertEquals(1, selected(photos));
        longPress(photos, 0);
        assertEquals(0, selected(photos));
        assertEquals(View.GONE, bar.getVisibility());
        // select-all selects all, then clears
        tap(R.id.bu_selectAll);
        assertEquals(2, selected(photos));
        tap(R.id.bu_selectAll);
        assertEquals(0, selected(photos));
        assertEquals(View.GONE, bar.getVisibility());
        // changing tabs drops the selection
        longPress(photos, 1);
        // Going to the videos tab and back to pictures.
        tap(R.id.bu_videos);
        tap(R.id.bu_pictures);
        assertEquals(0, selected(photos));
        assertEquals(View.GONE, bar.getVisibility());
        // the back tab first clears a selection, then closes
        longPress(photos, 1);
        // The first tap on the back tab only clears the selection and leaves the gallery open.
        tap(R.id.lv_images_tab);
        assertEquals(0, selected(photos));
        assertFalse(gallery.isFinishing());
        tap(R.id.lv_images_tab);
        assertTrue(gallery.isFinishing());
    }

    /** Opens the gallery from the main screen and waits until both tabs show their thumbnails. */
    private void open(int p, int v) {
        // follow and screen get the ImagePage_activity that this click starts.
        plugin.main.findViewById(R.id.bu_image_libs).performClick();
        plugin.host.follow();
        gallery = plugin.host.screen(ImagePage_activity.class);
        photos = gallery.findViewById(R.id.gd_Photos);
        videos = gallery.findViewById(R.id.gd_Videos);
        // p and v are the file counts the photo and video grids must reach; the wait is up to 10 s
        // for both.
        assertTrue(plugin.waitFor(() -> shown(photos, R.id.child_image, p) && shown(videos, R.id.iv_Videos_Item, v), 10000));
    }

    /** Whether the grid lists n files and its visible cells show their pictures. */
    private static boolean shown(GridView grid, int image, int n) {
        // The adapter must count n files, and there must be cells exactly when n > 0 (with n = 0
        // the grid must have no children); then each visible cell's picture must be red or blue.
        boolean all = grid.getAdapter() != null && grid.getAdapter().getCount() == n && (grid.getChildCount() > 0) == (n > 0);
        for (int i = 0; all && i < grid.getChildCount(); i++) {
            all = shows((ImageView) grid.getChildAt(i).findViewById(image), RED.or(BLUE));
        }
        return all;
    }

    /** How many cells show the selected mark. */
    private static int selected(GridView grid) {
        // Only cells that exist as child views are counted, so off-screen items are never
        // included.
        int n = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            n += grid.getChildAt(i).findViewById(R.id.im_selected).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** Whether the page the pager shows has a picture of that colour. */
    private static boolean page(ViewPager pager, IntPredicate colour) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page whose left edge equals the pager's scroll position is the one on screen;
            // the others are neighbours the pager keeps ready.
            if (page.getLeft() == pager.getScrollX() && shows((ImageView) page, colour)) {
                return true;
            }
        }
        return false;
    }

    /** The colour test on the centre of the image an ImageView shows. */
    private static boolean shows(ImageView view, IntPredicate colour) {
        Drawable d = view.getDrawable();
        // No drawable yet means the picture has not loaded, so the test fails.
        if (d == null) {
            return false;
        }
        Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A new drawable from the constant state is used, so setBounds does not change the one the
        // view is drawing.
        d = d.getConstantState().newDrawable();
        d.setBounds(0, 0, 4, 4);
        // Drawn into 4x4 pixels; pixel (2, 2) is near the centre.
        d.draw(new Canvas(b));
        return colour.test(b.getPixel(2, 2));
    }

    private void tap(int id) {
        gallery.findViewById(id).performClick();
        // Runs the host for 50 ms so work posted by the click takes effect before the checks.
        plugin.host.run(50);
    }

    private void longPress(GridView grid, int i) {
        // Calls the grid's long-click listener directly, with position and id both i.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(i), i, i);
        plugin.host.run(50);
    }

    /** Taps delete and confirms. */
    private void delete() {
        gallery.findViewById(R.id.iv_Actionbar_Bottom_Delete).performClick();
        plugin.host.run(50);
        // Finds the confirm dialog among the gallery's fragments and presses its sure button; the
        // 50 ms run after it lets the deletion start.
        for (Fragment f : gallery.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.getView() != null) {
                f.getView().findViewById(R.id.dlg_sure).performClick();
            }
        }
        plugin.host.run(50);
    }

    private static void touch(View v, int action, float at) {
        long t = SystemClock.uptimeMillis();
        // x is the given fraction of the track between the paddings, y the middle of the height.
        // For width 200, paddings of 10 and at = 0.1: x = 10 + 0.1 × 180 = 28.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getPaddingLeft() + at * (v.getWidth() - v.getPaddingLeft() - v.getPaddingRight()), v.getHeight() / 2f, 0);
        v.dispatchTouchEvent(e);
    }

    private static String text(View parent, int id) {
        return String.valueOf(((TextView) parent.findViewById(id)).getText());
    }

    private int id(String name) {
        // Resolves an id name in the main activity's package at run time.
        return plugin.main.getResources().getIdentifier(name, "id", plugin.main.getPackageName());
    }

    private static File folder(String name) {
        // Makes MoView/name under external storage; what mkdirs returns is not checked.
        File f = new File(Environment.getExternalStorageDirectory(), "MoView/" + name);
        f.mkdirs();
        return f;
    }

    private static File photo(String name, Color colour) throws Exception {
        return picture(new File(folder("Photos"), name + ".jpg"), colour);
    }

    private static File picture(File f, Color colour) throws Exception {
        // A solid 64x48 image in the given colour, written as a JPEG.
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, 64, 48);
        ImageIO.write(image, "jpg", f);
        return f;
    }

    /** A 10 s MP4 and its red thumbnail, as a recording leaves them. */
    private static File video(String name) throws Exception {
        File f = new File(folder("Videos"), name + ".mp4");
        // At 2 fps, the 20 frames below make the 10 s clip that videoPlays expects.
        SequenceEncoder encoder = SequenceEncoder.createWithFps(NIOUtils.writableChannel(f), Rational.R(2, 1));
        for (int i = 0; i < 20; i++) {
            encoder.encodeNativeFrame(Picture.create(64, 48, ColorSpace.RGB));
        }
        encoder.finish();
        // The red thumbnail gets the clip's base name with .jpg, beside the MP4.
        picture(new File(folder("Videos"), name + ".jpg"), Color.RED);
        return f;
    }
}
