package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.TravelShuoShuo;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.ui.ShuoShuoAlbumSelectActivity;
import net.prilalio.posonline4s.ui.ShuoShuoPhotoSelectActivity;
import net.prilalio.posonline4s.ui.ShuoShuoPhotoViewerActivity;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;

import java.util.List;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.ui.LoginActivity;
import net.prilalio.posonline4s.ui.ShuoShuoActivity;
import net.prilalio.posonline4s.ui.TravelRecordsActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs P1–P7: posts on trips, photos, POIs, road books, likes / collects / comments, full-screen photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostJobsTest.FileImageDecoder.class)
public class PostJobsTest {
    /**
     * Robolectric's legacy image decoder lacks the file-descriptor form that Android 14+ uses for a file:// picture
     * (ImageView.setImageURI); it reads the file as a stream instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Logs in through the app's login screen, as the user does. */
    private static void login() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        nextStarted(login);
    }

    private static View bar(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    /** Every visible text of the screen, laid out as on a phone. */
    private static List<String> shown(Activity a) {
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        d.layout(0, 0, 480, 4000);
        return texts(a);
    }

    /** The list's row views as shown on screen. */
    private static View row(ListView lv, int pos) {
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 8000);
        return lv.getChildAt(pos - lv.getFirstVisiblePosition());
    }

    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The day's trips of vehicle 1001 (2026-12-14: trips 29 then 21, newest first). */
    private static ActivityController<TravelRecordsActivity> tripsOf14th() {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelRecordsActivity.class)
                .putExtra("ObjectName", "粤B12345").putExtra("ObjectId", "1001");
        ActivityController<TravelRecordsActivity> ctl = Robolectric.buildActivity(TravelRecordsActivity.class, in).setup();
        waitUntil(() -> ctl.get().findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE
                || ctl.get().findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        ctl.get().findViewById(R.id.tv_time).performClick();
        pickDate(2026, 12, 14);
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
                && shown(ctl.get()).contains("18:10"));
        return ctl;
    }

    private static String sent(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_shuoshuo_edittext)).setText(text);
        bar(a, R.id.ab_menu_right_btn).performClick();
        waitUntil(() -> a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void p1_postSeeEditAndDeleteAShuoshuoOnATrip() {
        login();
        ActivityController<TravelRecordsActivity> ctl = tripsOf14th();
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        row(lv, 0).findViewById(R.id.tv_item_left_btn).performClick();
        Intent write = nextStarted(ctl.get());
        assertEquals(29, write.getIntExtra("TravelID", 0));
        ShuoShuoActivity post = Robolectric.buildActivity(ShuoShuoActivity.class, write).setup().get();
        assertFalse(bar(post, R.id.ab_menu_right_btn).isEnabled());
        assertEquals("发表成功...", sent(post, "傍晚回家，一路顺畅"));

        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，一路顺畅"));
        View frame = row(lv, 0).findViewById(R.id.rl_rdb_travel_shuoshuo_frame);
        assertTrue(shown(ctl.get()).contains("删除"));

        frame.performClick();
        Intent edit = nextStarted(ctl.get());
        ShuoShuoActivity again = Robolectric.buildActivity(ShuoShuoActivity.class, edit).setup().get();
        assertEquals("傍晚回家，一路顺畅", ((EditText) again.findViewById(R.id.et_shuoshuo_edittext)).getText().toString());
        assertEquals("发表成功...", sent(again, "傍晚回家，有点堵"));
        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，有点堵"));

        row(lv, 0).findViewById(R.id.tv_item_left_btn).performClick();
        confirm();
        waitUntil(() -> !shown(ctl.get()).contains("傍晚回家，有点堵") && shown(ctl.get()).contains("18:10"));
    }

    // ---- P2: photos ----

    /** The device's gallery (MediaStore images): the files given, newest first. */
    public static class Gallery extends ContentProvider {
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "mime_type", "date_modified"});
            for (int i = 0; i < FILES.size(); i++) {
                c.addRow(new Object[] {i + 1, FILES.get(i).getAbsolutePath(), "image/jpeg", 100 - i});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small real JPEG photo at the path (what a camera or the gallery holds). */
    private static File jpeg(File f) throws Exception {
        f.getParentFile().mkdirs();
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x3a7bd5));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        javax.imageio.ImageIO.write(img, "jpg", f);
        return f;
    }

    private static File sd(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static void gallery(File... newestFirst) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.FILES.clear();
        Gallery.FILES.addAll(Arrays.asList(newestFirst));
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** ShuoShuoActivity as the day list starts it for a trip. */
    private static ActivityController<ShuoShuoActivity> writeOn(int travelId) {
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShuoShuoActivity.class).putExtra("TravelID", travelId);
        return Robolectric.buildActivity(ShuoShuoActivity.class, in).setup();
    }

    /** Taps the photo grid's add cell, then an item of the popup that opens. */
    private static Intent fromPopup(ShuoShuoActivity post, int item) {
        GridView grid = (GridView) post.findViewById(R.id.photo_post_select_grid);
        grid.performItemClick(null, grid.getCount() - 1, 0);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(item).performClick();
        return nextStarted(post);
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private static void deliver(Activity to, Intent request, Activity from) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static int photos(ShuoShuoActivity post) {
        return ((GridView) post.findViewById(R.id.photo_post_select_grid)).getCount() - 1;
    }

    private static <T extends Activity> T open(Intent in) {
        return AppTestSupport.start(in);
    }

    private static String title(Activity a) {
        return ((TextView) bar(a, R.id.ab_title)).getText().toString();
    }

    private static void tapRow(AdapterView<?> list, int pos) {
        list.performItemClick(null, pos, pos);
    }

    private static String token() {
        return UserPref.getInstance().getUserToken();
    }

    private static TravelShuoShuo storedSay(int travelId) {
        return (TravelShuoShuo) ObjectList.getShuoShuoForSingleTravel(token(), "1001", travelId).getSerializable("Entity");
    }

    @Test
    public void p2_choosePhotosFromRecentCameraAndAlbumPreviewAndDropThenPost() throws Exception {
        File a = jpeg(sd("DCIM/Camera/a.jpg")), b = jpeg(sd("DCIM/Camera/b.jpg")), c = jpeg(sd("Pictures/Screenshots/c.jpg"));
        gallery(c, b, a);
        login();
        ActivityController<ShuoShuoActivity> ctl = writeOn(29);
        ShuoShuoActivity post = ctl.get();

        Intent pick = fromPopup(post, R.id.tv_from_local_album);
        ShuoShuoPhotoSelectActivity recent = open(pick);
        assertEquals("最近照片", title(recent));
        GridView grid = (GridView) recent.findViewById(R.id.child_grid);
        waitUntil(() -> grid.getCount() == 3);
        tapRow(grid, 1);
        tapRow(grid, 2);
        recent.findViewById(R.id.tv_shuoshuo_pic_select_confirm).performClick();
        deliver(post, pick, recent);
        assertEquals(2, photos(post));

        tapRow((GridView) post.findViewById(R.id.photo_post_select_grid), 0);
        Intent look = nextStarted(post);
        ShuoShuoPhotoViewerActivity viewer = open(look);
        assertEquals("1/2", title(viewer));
        bar(viewer, R.id.ab_menu_right_btn).performClick();
        viewer.findViewById(R.id.tv_shuoshuo_photo_viewer_confirm).performClick();
        deliver(post, look, viewer);
        assertEquals(1, photos(post));

        Intent camera = fromPopup(post, R.id.tv_from_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, photos(post));

        ShuoShuoPhotoSelectActivity recent2 = open(fromPopup(post, R.id.tv_from_local_album));
        waitUntil(() -> ((GridView) recent2.findViewById(R.id.child_grid)).getCount() == 3);
        bar(recent2, R.id.ab_menu_left_btn).performClick();
        ShuoShuoAlbumSelectActivity albums = open(nextStarted(recent2));
        ListView folders = (ListView) albums.findViewById(R.id.main_grid);
        waitUntil(() -> folders.getAdapter() != null);
        assertTrue(shown(albums).containsAll(Arrays.asList("最新照片", "Screenshots", "Camera")));
        tapRow(folders, 1);
        ShuoShuoPhotoSelectActivity album = open(nextStarted(albums));
        assertEquals("Screenshots", title(album));
        tapRow((GridView) album.findViewById(R.id.child_grid), 0);
        album.findViewById(R.id.tv_shuoshuo_pic_select_confirm).performClick();
        ctl.newIntent(nextStarted(album));
        assertEquals(3, photos(post));

        assertEquals("发表成功...", sent(post, "三张照片"));
        assertEquals(3, storedSay(29).getImgs().size());
        ObjectList.detShuoShuoPost(token(), "1001", 29);
    }

    @Test
    public void photoRulesFourAtMostNothingToPreviewAndAPreviewDropIsNotPosted() throws Exception {
        File[] five = new File[5];
        for (int i = 0; i < 5; i++) {
            five[i] = jpeg(sd("DCIM/Camera/p" + i + ".jpg"));
        }
        gallery(five);
        login();
        ActivityController<ShuoShuoActivity> ctl = writeOn(29);
        ShuoShuoPhotoSelectActivity pick = open(fromPopup(ctl.get(), R.id.tv_from_local_album));
        GridView grid = (GridView) pick.findViewById(R.id.child_grid);
        waitUntil(() -> grid.getCount() == 5);
        pick.findViewById(R.id.tv_preview).performClick();
        assertEquals("您未选中任何图片!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            tapRow(grid, i);
        }
        pick.findViewById(R.id.tv_shuoshuo_pic_select_confirm).performClick();
        assertEquals("一笔行程最多可上传4张图片哦", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        tapRow(grid, 4);
        tapRow(grid, 3);
        pick.findViewById(R.id.tv_preview).performClick();
        ShuoShuoPhotoViewerActivity viewer = open(nextStarted(pick));
        assertEquals("1/3", title(viewer));
        bar(viewer, R.id.ab_menu_right_btn).performClick();
        viewer.findViewById(R.id.tv_shuoshuo_photo_viewer_confirm).performClick();
        Intent back = nextStarted(viewer);
        assertEquals(Arrays.asList(five[1].getAbsolutePath(), five[2].getAbsolutePath()),
                back.getStringArrayListExtra("imgPathList"));
        ctl.newIntent(back);
        assertEquals(2, photos(ctl.get()));
    }
}
