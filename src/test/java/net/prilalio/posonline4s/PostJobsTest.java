/*
 * Robolectric UI tests drive the app's screens as a logged-in user would: writing a post on a
 * trip, choosing photos from a stubbed gallery and a faked camera, adding points of interest, and
 * creating, publishing, sharing, liking, commenting on and deleting road books. Every test first
 * logs in through the real login screen, then builds activities, taps their views and hands
 * results between screens by hand, because Robolectric only records the intents an activity starts
 * and launches nothing. Server data is set up or removed directly through ObjectList calls, and
 * several tests end by deleting what they posted. A shadow of ImageDecoder and a MediaStore
 * ContentProvider stand in for the device's file decoding and picture library.
 */
package net.prilalio.posonline4s;

import static net.prilalio.posonline4s.AppTestSupport.MOBILE;
import static net.prilalio.posonline4s.AppTestSupport.PASSWORD;
import static net.prilalio.posonline4s.AppTestSupport.longPress;
import static net.prilalio.posonline4s.AppTestSupport.nextStarted;
import static net.prilalio.posonline4s.AppTestSupport.shownRow;
import static net.prilalio.posonline4s.AppTestSupport.tap;
import static net.prilalio.posonline4s.AppTestSupport.texts;
import static net.prilalio.posonline4s.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.time.LocalDate;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.prilalio.posonline4s.bean.POIInfo;
import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.ui.MyRoadBookActivity;
import net.prilalio.posonline4s.ui.PhotoViewerActivity;
import net.prilalio.posonline4s.ui.RoadBookCommentV2Activity;
import net.prilalio.posonline4s.ui.RoadBookCreateActivity;
import net.prilalio.posonline4s.ui.RoadBookLikeListActivity;
import net.prilalio.posonline4s.ui.RoadBookPreviewActivity;
import net.prilalio.posonline4s.ui.ShuoShuoAddPOIActivity;
import net.prilalio.posonline4s.widget.HorizontalListView;
import net.prilalio.posonline4s.widget.PullToRefreshListView;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.ImageDecoder;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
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
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;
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

/** Posts on trips, photos, POIs, road books, likes / collects / comments, full-screen photos. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostJobsTest.FileImageDecoder.class)
public class PostJobsTest {
    /**
     * Robolectric's legacy image decoder lacks the file-descriptor form that Android 14+ uses for a file:// picture
     * (ImageView.setImageURI); it reads the file as a stream instead.
     */
    @Implements(value = ImageDecoder.class, isInAndroidSdk = false)
    public static class FileImageDecoder extends ShadowImageDecoder {
        /**
         * Applies only when the simulated SDK is 34 or higher; on lower levels the inherited
         * shadow runs unchanged. The length argument is not used: the descriptor is wrapped in a
         * FileInputStream and handed to the stream-based form, which reads it to its end.
         */
        @Implementation(minSdk = 34)
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
                ImageDecoder.Source src) throws IOException {
            // The 16384-byte array is the buffer the stream form works with. The caller's
            // preferAnimation and source are passed through untouched.
            return nCreate(new FileInputStream(fd), new byte[16384], preferAnimation, src);
        }
    }

    /**
     * Runs once before any test of the class, so whatever AppTestSupport.server() prepares is
     * shared by all of them. Tests therefore remove the posts and road books they create where
     * they can, so later tests still find the data they wait for.
     */
    @BeforeClass
    public static void server() {
        AppTestSupport.server();
    }

    /** Logs in through the app's login screen, as the user does. */
    private static void login() {
        // setup() takes the activity through create, start and resume, so its input fields exist
        // before they are filled.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.input_username)).setText(MOBILE);
        ((EditText) login.findViewById(R.id.input_password)).setText(PASSWORD);
        // The login button starts the sign-in. nextStarted then takes the screen the login screen
        // opens next, so later steps run after login has stored the session that token(), userId()
        // and cred() read back from UserPref.
        tap(login, R.id.login_btn);
        nextStarted(login);
    }

    /**
     * Searches from the window's decor view rather than the content view, so it also reaches the
     * action-bar views (the ab_* ids) that the tests pass to it.
     */
    private static View bar(Activity a, int id) {
        return a.getWindow().getDecorView().findViewById(id);
    }

    /**
     * Every visible text of the screen, as the user sees it scrolling down: read from a tall layout, after which
     * the window is laid out at its own size again.
     */
    private static List<String> shown(Activity a) {
        // Measures the decor view at its current width but a fixed 8000-pixel height, so lists
        // bind and lay out rows that would be below the fold and texts() can read them.
        View d = a.getWindow().getDecorView();
        d.measure(View.MeasureSpec.makeMeasureSpec(d.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        // The layout uses the same 8000-pixel height as the measure; if the two differed, children
        // would be placed for a different size than they were measured at.
        d.layout(0, 0, d.getWidth(), 8000);
        List<String> out = texts(a);
        // Asking for a new layout and idling the looper returns the window to its real size, so
        // later taps and shownRow calls work on what the screen actually shows.
        d.requestLayout();
        AppTestSupport.idle();
        return out;
    }

    /**
     * month is 1-based here, while DatePickerDialog.updateDate takes a 0-based month, hence the
     * minus one: pickDate(y, 12, 14) sets month 11. The latest dialog must be a DatePickerDialog,
     * or the cast fails.
     */
    private static void pickDate(int year, int month, int day) {
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        d.updateDate(year, month - 1, day);
        // Pressing the positive button runs the screen's date listener; idling then lets the load
        // it starts be posted.
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        AppTestSupport.idle();
    }

    /**
     * Presses the positive button of the most recently shown dialog, which has to be an
     * AlertDialog; idling lets the work that button triggers run before the next assertion.
     */
    private static void confirm() {
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        AppTestSupport.idle();
    }

    /** The day's trips of vehicle 1001 (2026-12-14: trips 29 then 21, newest first). */
    private static ActivityController<TravelRecordsActivity> tripsOf14th() {
        // The list takes the vehicle's name and id as extras; the name is only shown, the id
        // selects whose trips load.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), TravelRecordsActivity.class)
                .putExtra("ObjectName", "粤B12345").putExtra("ObjectId", "1001");
        ActivityController<TravelRecordsActivity> ctl = Robolectric.buildActivity(TravelRecordsActivity.class, in).setup();
        // Waits until either loading view is no longer visible, so the first load has settled
        // before a day is picked and the day's load starts.
        waitUntil(() -> ctl.get().findViewById(R.id.pb_loading).getVisibility() != View.VISIBLE
                || ctl.get().findViewById(R.id.ll_loading).getVisibility() != View.VISIBLE);
        // Tapping the time field opens the date picker that pickDate fills in.
        tap(ctl.get(), R.id.tv_time);
        pickDate(2026, 12, 14);
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        // Both the row count and a shown time are required: the count says the adapter holds the
        // day's two trips, the time text says the rows are bound and visible. Row 0 is then trip
        // 29, as the tests rely on.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2
                && shown(ctl.get()).contains("18:10"));
        return ctl;
    }

    /**
     * Types the text, taps the action-bar send button and waits for the screen to finish, which it
     * does after posting; the toast returned is the server outcome shown to the user.
     */
    private static String sent(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_shuoshuo_edittext)).setText(text);
        tap(bar(a, R.id.ab_menu_right_btn));
        waitUntil(() -> a.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void postSeeEditAndDeleteAShuoshuoOnATrip() {
        // This test writes a post on trip 29, edits it and deletes it through the UI, so no direct
        // server cleanup follows.
        login();
        ActivityController<TravelRecordsActivity> ctl = tripsOf14th();
        ListView lv = (ListView) ctl.get().findViewById(R.id.lv_xcjl);
        tap(shownRow(lv, 0).findViewById(R.id.tv_item_left_btn));
        Intent write = nextStarted(ctl.get());
        // Row 0 is the newest trip, so its write button must start the post screen for trip 29.
        assertEquals(29, write.getIntExtra("TravelID", 0));
        ShuoShuoActivity post = Robolectric.buildActivity(ShuoShuoActivity.class, write).setup().get();
        // The send button starts disabled while the text field is empty.
        assertFalse(bar(post, R.id.ab_menu_right_btn).isEnabled());
        assertEquals("发表成功...", sent(post, "傍晚回家，一路顺畅"));

        // Pausing and resuming the day list makes it reload, which is how the new post reaches its
        // row.
        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，一路顺畅"));
        // Once the trip has a post, its left button, which opened a new post before, now reads as
        // delete.
        assertTrue(shown(ctl.get()).contains("删除"));

        // Tapping the post frame of the row opens the same post screen in edit mode, filled with
        // the saved text.
        tap(shownRow(lv, 0).findViewById(R.id.rl_rdb_travel_shuoshuo_frame));
        Intent edit = nextStarted(ctl.get());
        ShuoShuoActivity again = Robolectric.buildActivity(ShuoShuoActivity.class, edit).setup().get();
        assertEquals("傍晚回家，一路顺畅", ((EditText) again.findViewById(R.id.et_shuoshuo_edittext)).getText().toString());
        assertEquals("发表成功...", sent(again, "傍晚回家，有点堵"));
        ctl.pause().resume();
        waitUntil(() -> shown(ctl.get()).contains("傍晚回家，有点堵"));

        // The same left button now deletes; confirm() accepts the question it shows.
        tap(shownRow(lv, 0).findViewById(R.id.tv_item_left_btn));
        confirm();
        // The post text must be gone while the trip's time is still shown, so the row stays and
        // only its post is removed.
        waitUntil(() -> !shown(ctl.get()).contains("傍晚回家，有点堵") && shown(ctl.get()).contains("18:10"));
    }

    // ---- photos ----

    /** The device's gallery (MediaStore images): the files given, newest first. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so that the test can fill it before Robolectric creates the provider instance;
         * gallery() replaces its content for each test that uses it.
         */
        static final List<File> FILES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true tells the framework the provider is ready to answer queries.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Ignores the projection, selection and sort order: every query returns all files, in
            // list order, with the four columns the picture screens read.
            MatrixCursor c = new MatrixCursor(new String[] {"_id", "_data", "mime_type", "date_modified"});
            for (int i = 0; i < FILES.size(); i++) {
                // Ids start at 1 and date_modified falls by one per entry, so list order is newest
                // first: gallery(c, b, a) gives c id 1 at 100, b id 2 at 99, a id 3 at 98.
                c.addRow(new Object[] {i + 1, FILES.get(i).getAbsolutePath(), "image/jpeg", 100 - i});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as a JPEG, matching the mime_type column.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The picture library is read-only here: inserts store nothing and return null.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A small real JPEG photo at the path (what a camera or the gallery holds). */
    private static File jpeg(File f) throws Exception {
        // Creates the missing folders first, since ImageIO cannot write into a directory that does
        // not exist.
        f.getParentFile().mkdirs();
        // Draws a 64×48 picture filled with one colour using the desktop JVM's AWT classes and
        // encodes it as JPEG, so the app's decoders get real image bytes.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(new java.awt.Color(0x3a7bd5));
        g.fillRect(0, 0, 64, 48);
        g.dispose();
        javax.imageio.ImageIO.write(img, "jpg", f);
        return f;
    }

    private static File sd(String path) {
        // Resolves the path under the simulated external storage folder, where the gallery and
        // camera pictures are placed.
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static void gallery(File... newestFirst) {
        // Marks external storage as mounted before the picture screens read it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Gallery.FILES.clear();
        Gallery.FILES.addAll(Arrays.asList(newestFirst));
        // Registers the provider under the authority "media", the one MediaStore URIs use, so the
        // app's queries for images reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** ShuoShuoActivity as the day list starts it for a trip. */
    private static ActivityController<ShuoShuoActivity> writeOn(int travelId) {
        // Only TravelID is passed, which opens the screen for a new post on that trip rather than
        // an edit.
        Intent in = new Intent(RuntimeEnvironment.getApplication(), ShuoShuoActivity.class).putExtra("TravelID", travelId);
        return Robolectric.buildActivity(ShuoShuoActivity.class, in).setup();
    }

    /** Taps the photo grid's add cell, then an item of the popup that opens. */
    private static Intent fromPopup(ShuoShuoActivity post, int item) {
        // The last cell of the photo grid is the add cell, so its index is count minus one: with
        // two photos chosen the grid holds three cells and the add cell is at 2.
        GridView grid = (GridView) post.findViewById(R.id.photo_post_select_grid);
        tap(shownRow(grid, grid.getCount() - 1));
        // The popup is looked up from the application shadow's latest PopupWindow, so it must be
        // the one the add cell just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // item is the id of an entry inside the popup's content, such as the album or camera
        // choice.
        tap(popup.getContentView().findViewById(item));
        return nextStarted(post);
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private static void deliver(Activity to, Intent request, Activity from) {
        // The finished screen must have called finish, after setting its result, before that
        // result can be handed back.
        assertTrue(from.isFinishing());
        // Passing the original request intent lets Robolectric match it to the request code the
        // asking screen used, so its onActivityResult sees the right request with the finished
        // screen's code and data.
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        AppTestSupport.idle();
    }

    private static int photos(ShuoShuoActivity post) {
        // Minus one for the add cell that always ends the grid: a grid of three cells means two
        // photos.
        return ((GridView) post.findViewById(R.id.photo_post_select_grid)).getCount() - 1;
    }

    private static <T extends Activity> T open(Intent in) {
        // The return type is taken from the variable it is assigned to, so a wrong type fails with
        // a ClassCastException at the call site.
        return AppTestSupport.start(in);
    }

    private static String title(Activity a) {
        return ((TextView) bar(a, R.id.ab_title)).getText().toString();
    }

    private static void tapRow(AbsListView list, int pos) {
        tap(shownRow(list, pos));
    }

    private static String token() {
        // Read from UserPref, so it is only set once login() has run.
        return UserPref.getInstance().getUserToken();
    }

    private static TravelShuoShuo storedSay(int travelId) {
        // Asks the server directly, bypassing the UI, for the post of the given trip on vehicle
        // 1001; the post itself sits under the "Entity" key of the answer.
        return (TravelShuoShuo) ObjectList.getShuoShuoForSingleTravel(token(), "1001", travelId).getSerializable("Entity");
    }

    /** The saved thumbnail paths that a tap on the first row's post hands to its edit screen. */
    private static int savedPathsOfFirstRow(ActivityController<TravelRecordsActivity> trips) {
        // The post text must be shown before its row can be tapped.
        ListView lv = (ListView) trips.get().findViewById(R.id.lv_xcjl);
        waitUntil(() -> shown(trips.get()).contains("三张照片"));
        // A one-element array holds the result, because the lambda below cannot assign a local
        // variable.
        ArrayList<String>[] paths = new ArrayList[1];
        // The tap is repeated until the started intent carries the imgPaths list, and that list's
        // size is what the test checks.
        waitUntil(() -> {
            tap(shownRow(lv, 0).findViewById(R.id.tv_rdb_travel_shuoshuo_idea));
            return (paths[0] = nextStarted(trips.get()).getStringArrayListExtra("imgPaths")) != null;
        });
        return paths[0].size();
    }

    @Test
    public void choosePhotosFromRecentCameraAndAlbumPreviewAndDropThenPost() throws Exception {
        // Two camera pictures and one screenshot give the album screen two folders besides the
        // recent list.
        File a = jpeg(sd("DCIM/Camera/a.jpg")), b = jpeg(sd("DCIM/Camera/b.jpg")), c = jpeg(sd("Pictures/Screenshots/c.jpg"));
        // Passed newest first, so the recent grid shows c, b, a at positions 0, 1, 2.
        gallery(c, b, a);
        login();
        ActivityController<ShuoShuoActivity> ctl = writeOn(29);
        ShuoShuoActivity post = ctl.get();

        Intent pick = fromPopup(post, R.id.tv_from_local_album);
        ShuoShuoPhotoSelectActivity recent = open(pick);
        assertEquals("最近照片", title(recent));
        GridView grid = (GridView) recent.findViewById(R.id.child_grid);
        waitUntil(() -> grid.getCount() == 3);
        // Positions 1 and 2 select b and a.
        tapRow(grid, 1);
        tapRow(grid, 2);
        tap(recent, R.id.tv_shuoshuo_pic_select_confirm);
        // Confirming finishes the picker with the chosen paths, which deliver hands back to the
        // post screen.
        deliver(post, pick, recent);
        assertEquals(2, photos(post));

        // Tapping the first photo cell opens the viewer on that photo; "1/2" shows it is the first
        // of two.
        tapRow((GridView) post.findViewById(R.id.photo_post_select_grid), 0);
        Intent look = nextStarted(post);
        ShuoShuoPhotoViewerActivity viewer = open(look);
        assertEquals("1/2", title(viewer));
        // The viewer's action-bar button drops the shown photo, and confirming returns the shorter
        // list, so one photo remains.
        tap(bar(viewer, R.id.ab_menu_right_btn));
        tap(viewer, R.id.tv_shuoshuo_photo_viewer_confirm);
        deliver(post, look, viewer);
        assertEquals(1, photos(post));

        Intent camera = fromPopup(post, R.id.tv_from_camera);
        // The camera choice starts the system capture action with an output URI where the picture
        // is to be written.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Writes a real JPEG at the requested output path, as a camera app would, before reporting
        // success.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        // Camera results arrive with no data intent; the app finds the picture at the output path
        // it gave, so the count grows to two.
        shadowOf(post).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(2, photos(post));

        ShuoShuoPhotoSelectActivity recentAgain = open(fromPopup(post, R.id.tv_from_local_album));
        waitUntil(() -> ((GridView) recentAgain.findViewById(R.id.child_grid)).getCount() == 3);
        // The left action-bar button of the recent list opens the album list.
        tap(bar(recentAgain, R.id.ab_menu_left_btn));
        ShuoShuoAlbumSelectActivity albums = open(nextStarted(recentAgain));
        ListView folders = (ListView) albums.findViewById(R.id.main_grid);
        waitUntil(() -> folders.getAdapter() != null);
        // The album list shows the recent entry first, then one folder per picture folder.
        assertTrue(shown(albums).containsAll(Arrays.asList("最新照片", "Screenshots", "Camera")));
        // Row 1 is the screenshots folder, so the picker that opens is titled with that folder
        // name.
        tapRow(folders, 1);
        ShuoShuoPhotoSelectActivity album = open(nextStarted(albums));
        assertEquals("Screenshots", title(album));
        tapRow((GridView) album.findViewById(R.id.child_grid), 0);
        tap(album, R.id.tv_shuoshuo_pic_select_confirm);
        // The album screen sends its choice back by starting the post screen with a new intent
        // rather than through a result, so the intent is delivered with newIntent.
        ctl.newIntent(nextStarted(album));
        assertEquals(3, photos(post));

        assertEquals("发表成功...", sent(post, "三张照片"));
        // The stored post on the server holds all three pictures.
        assertEquals(3, storedSay(29).getImgs().size());
        ActivityController<TravelRecordsActivity> trips = tripsOf14th();
        assertEquals(3, savedPathsOfFirstRow(trips));
        ListView lv = (ListView) trips.get().findViewById(R.id.lv_xcjl);
        // The adapter object of the first load is kept so a later reload can be recognised by a
        // different adapter.
        Object firstLoad = lv.getAdapter();
        tap(trips.get(), R.id.tv_time);
        pickDate(2026, 12, 14);
        // Picking the same day again makes the list load anew; the wait ends when the adapter has
        // been replaced.
        waitUntil(() -> lv.getAdapter() != firstLoad);
        // The saved paths are still three after a fresh load, not only right after posting.
        assertEquals(3, savedPathsOfFirstRow(trips));
        // Removes the post from the server so later tests see trip 29 without one.
        ObjectList.detShuoShuoPost(token(), "1001", 29);
    }

    @Test
    public void photoRulesFourAtMostNothingToPreviewAndAPreviewDropIsNotPosted() throws Exception {
        File[] five = new File[5];
        for (int i = 0; i < 5; i++) {
            // Five pictures, one more than the limit a trip accepts.
            five[i] = jpeg(sd("DCIM/Camera/p" + i + ".jpg"));
        }
        // p0 is newest, so grid position i shows p i.
        gallery(five);
        login();
        ActivityController<ShuoShuoActivity> ctl = writeOn(29);
        ShuoShuoPhotoSelectActivity pick = open(fromPopup(ctl.get(), R.id.tv_from_local_album));
        GridView grid = (GridView) pick.findViewById(R.id.child_grid);
        waitUntil(() -> grid.getCount() == 5);
        // Preview with nothing chosen is refused with a toast.
        tap(pick, R.id.tv_preview);
        assertEquals("您未选中任何图片!", ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 5; i++) {
            tapRow(grid, i);
        }
        tap(pick, R.id.tv_shuoshuo_pic_select_confirm);
        // Confirming five pictures is refused with the four-picture limit and the picker stays
        // open.
        assertEquals("一笔行程最多可上传4张图片哦", ShadowToast.getTextOfLatestToast());
        assertFalse(pick.isFinishing());

        // Tapping positions 4 and 3 again clears them, leaving p0, p1 and p2 chosen, so the viewer
        // counts three.
        tapRow(grid, 4);
        tapRow(grid, 3);
        tap(pick, R.id.tv_preview);
        ShuoShuoPhotoViewerActivity viewer = open(nextStarted(pick));
        assertEquals("1/3", title(viewer));
        // The viewer opened on the first chosen picture, p0, so dropping it leaves p1 and p2.
        tap(bar(viewer, R.id.ab_menu_right_btn));
        tap(viewer, R.id.tv_shuoshuo_photo_viewer_confirm);
        // The viewer sends its list back by starting a screen with it under imgPathList, and that
        // list is checked in order.
        Intent back = nextStarted(viewer);
        assertEquals(Arrays.asList(five[1].getAbsolutePath(), five[2].getAbsolutePath()),
                back.getStringArrayListExtra("imgPathList"));
        // Delivered as a new intent to the post screen, which now shows the two remaining
        // pictures, so a picture dropped in preview is not posted.
        ctl.newIntent(back);
        assertEquals(2, photos(ctl.get()));
    }

    // ---- POIs ----

    private static HorizontalListView types(Activity poi) {
        // The horizontal list of POI types; the tests wait until it shows four type cells.
        return (HorizontalListView) poi.findViewById(R.id.hlv_listview);
    }

    private static EditText field(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    @Test
    public void addAndEditAPoiOnTheMapThenPostItWithItsPoint() {
        // The first point, where the POI is placed; the later stored point is checked against it.
        AppTestSupport.phoneIsAt(22.4839, 113.9125);
        login();
        ShuoShuoActivity post = writeOn(29).get();
        tap(post, R.id.tv_shuoshuo_add_poi);
        Intent add = nextStarted(post);
        ShuoShuoAddPOIActivity poi = open(add);
        assertEquals("添加兴趣点", title(poi));
        ListView places = (ListView) poi.findViewById(R.id.lv_poi_loc_list);
        // Both the nearby places and the type cells load in the background, so the test waits for
        // both before acting.
        waitUntil(() -> places.getAdapter().getCount() > 0 && types(poi).getChildCount() == 4);
        assertEquals(View.VISIBLE, places.getVisibility());
        // The first nearby row carries the position marker text.
        assertTrue(textsOf(shownRow(places, 0)).contains("[位置]"));
        // The drawer button opens the form, whose location field is already filled from the place
        // list.
        tap(poi, R.id.iv_poi_loc_list_drawer);
        assertFalse(field(poi, R.id.shuoshuo_poi_loc_val).getText().toString().isEmpty());
        field(poi, R.id.shuoshuo_poi_name_val).setText("海上世界");
        // The second type cell; the stored POI below records it as tag "2".
        tap(types(poi).getChildAt(1));
        field(poi, R.id.shuoshuo_poi_describe_val).setText("夜景很美");
        // The action-bar button checks the form, finishes with the POI as result, and deliver
        // hands it to the post screen.
        tap(bar(poi, R.id.ab_menu_right_btn));
        deliver(post, add, poi);
        assertTrue(shown(post).containsAll(Arrays.asList("海上世界", "夜景很美")));

        // the phone has moved on since: the edited POI keeps the point it was placed at
        AppTestSupport.phoneIsAt(22.5350, 113.9500);
        // Rows of the post's POI list open that POI in the editor when tapped.
        ListView pois = (ListView) post.findViewById(R.id.ll_shuoshuo_added_POIs);
        tap(shownRow(pois, 0).findViewById(R.id.rl_poi_info_content));
        Intent edit = nextStarted(post);
        // The POI passed to the editor, including the point it was placed at, is kept to compare
        // with the map.
        POIInfo placed = (POIInfo) edit.getSerializableExtra("mPoiInfo");
        ShuoShuoAddPOIActivity again = open(edit);
        BaiduMap map = ((MapView) again.findViewById(R.id.shuoshuo_poi_map)).getMap();
        // The map centre must be known before it can be compared.
        waitUntil(() -> types(again).getChildCount() == 4 && map.getMapStatus().target != null);
        // The map centres on the saved point, within 1e-6 degrees, not on the phone's new
        // position.
        assertEquals(placed.getLat(), map.getMapStatus().target.latitude, 1e-6);
        assertEquals(placed.getLng(), map.getMapStatus().target.longitude, 1e-6);
        tap(again, R.id.iv_poi_loc_list_drawer);
        assertEquals("海上世界", field(again, R.id.shuoshuo_poi_name_val).getText().toString());
        // The location field is refilled from the saved address, not from the new position.
        assertEquals(placed.getAddress(), field(again, R.id.shuoshuo_poi_loc_val).getText().toString());
        field(again, R.id.shuoshuo_poi_describe_val).setText("夜景很美，人不多");
        tap(bar(again, R.id.ab_menu_right_btn));
        deliver(post, edit, again);
        assertTrue(shown(post).contains("夜景很美，人不多"));

        // a second POI, removed again by a long press on its row, which opens no editor
        tap(post, R.id.tv_shuoshuo_add_poi);
        // The second POI is fed straight into the post screen's result handler with only a name
        // and tag, skipping the POI screen.
        POIInfo other = new POIInfo();
        other.setName("加油站");
        other.setTag("1");
        shadowOf(post).receiveResult(nextStarted(post), Activity.RESULT_OK, new Intent().putExtra("mPoiInfo", other));
        AppTestSupport.idle();
        // Row 1 is the second POI; a long press on it asks to delete it.
        longPress(shownRow(pois, 1).findViewById(R.id.rl_poi_info_content));
        assertEquals("是否删除该POI点？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        confirm();
        // No screen is started, so the long press only deletes and never opens the editor.
        assertNull(shadowOf(post).getNextStartedActivity());
        assertFalse(shown(post).contains("加油站"));

        assertEquals("发表成功...", sent(post, "看夜景"));
        // Only the first POI is stored, with its name, type tag and point.
        POIInfo stored = storedSay(29).getPois().get(0);
        assertEquals(1, storedSay(29).getPois().size());
        assertEquals("海上世界", stored.getName());
        assertEquals("2", stored.getTag());
        // A tolerance of 0.02 accepts the first point (22.4839 is 0.0061 away) but would reject
        // the moved one (22.5350 is 0.045 away), so the stored point is where the POI was placed.
        assertEquals(22.49, stored.getLat(), 0.02);
        // Likewise 113.9125 is within 0.0075 of 113.92, while the moved 113.9500 is 0.03 away.
        assertEquals(113.92, stored.getLng(), 0.02);
        // Removes the post from the server for the tests that follow.
        ObjectList.detShuoShuoPost(token(), "1001", 29);
    }

    @Test
    public void poiRulesFormCheckedInOrderAndThreeAtMost() {
        AppTestSupport.phoneIsAt(22.4839, 113.9125);
        login();
        ShuoShuoActivity post = writeOn(29).get();
        tap(post, R.id.tv_shuoshuo_add_poi);
        ShuoShuoAddPOIActivity poi = open(nextStarted(post));
        ListView places = (ListView) poi.findViewById(R.id.lv_poi_loc_list);
        // The form can only be checked once places and types have loaded.
        waitUntil(() -> places.getAdapter().getCount() > 0 && types(poi).getChildCount() == 4);
        // the drawer shows the form, filled from the first place; the user empties it
        tap(poi, R.id.iv_poi_loc_list_drawer);
        // Both fields are emptied so each rule can be met in turn.
        field(poi, R.id.shuoshuo_poi_name_val).setText("");
        field(poi, R.id.shuoshuo_poi_loc_val).setText("");
        View done = bar(poi, R.id.ab_menu_right_btn);
        tap(done);
        // With every field empty only the name message shows, so the name is checked first.
        assertEquals("名称不能为空!", ShadowToast.getTextOfLatestToast());
        field(poi, R.id.shuoshuo_poi_name_val).setText("加油");
        tap(done);
        // Then the location, once a name is given.
        assertEquals("位置不能为空!", ShadowToast.getTextOfLatestToast());
        field(poi, R.id.shuoshuo_poi_loc_val).setText("南山大道");
        tap(done);
        // Then the type, once the location is given.
        assertEquals("请选择一个POI类型!", ShadowToast.getTextOfLatestToast());
        tap(types(poi).getChildAt(2));
        tap(done);
        // Then the description, the last rule; the screen stays open while any rule fails.
        assertEquals("请填写个描述!", ShadowToast.getTextOfLatestToast());
        assertFalse(poi.isFinishing());

        // Three POIs are added through the result handler alone, reaching the limit of three.
        for (int i = 0; i < 3; i++) {
            tap(post, R.id.tv_shuoshuo_add_poi);
            Intent add = nextStarted(post);
            POIInfo p = new POIInfo();
            p.setName("点" + i);
            p.setTag("1");
            shadowOf(post).receiveResult(add, Activity.RESULT_OK, new Intent().putExtra("mPoiInfo", p));
            AppTestSupport.idle();
        }
        assertTrue(shown(post).containsAll(Arrays.asList("点0", "点1", "点2")));
        // A fourth add tap is refused with a toast instead of opening the POI screen.
        tap(post, R.id.tv_shuoshuo_add_poi);
        assertEquals("一笔行程最多可设置3个兴趣点", ShadowToast.getTextOfLatestToast());
    }

    // ---- road books ----

    /** Runs the main looper (its clock too, for delayed posts) until the condition holds. */
    private static void await(BooleanSupplier cond) {
        // Each check first advances the main looper by 50 ms and runs what is due, so tasks posted
        // with a delay get to run while the condition is polled.
        waitUntil(() -> {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    private static ActivityController<MyRoadBookActivity> myRoadBooks() {
        ActivityController<MyRoadBookActivity> my = Robolectric.buildActivity(MyRoadBookActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyRoadBookActivity.class)).setup();
        // The list is ready once it shows a road book that already exists on the server; later
        // tests open that same book.
        await(() -> shown(my.get()).contains("周末深圳湾一日游"));
        return my;
    }

    /** Taps the road book row with that title and gives the preview it opens. */
    private static Intent tapBook(Activity my, String title) {
        // Rows live in the list wrapped by the pull-to-refresh view.
        ListView list = ((PullToRefreshListView) my.findViewById(R.id.lv_rdb_list)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = shownRow(list, i);
            // shownRow can give null for a position, so such rows are skipped.
            if (r != null && textsOf(r).contains(title)) {
                // The tap goes to the row's content area, which opens the preview; the intent it
                // starts is returned.
                tap(r.findViewById(R.id.rl_roadbook_item_content));
                return nextStarted(my);
            }
        }
        throw new AssertionError("no road book " + title);
    }

    /** The first view with that id that a row of the list shows, the list scrolled to it. */
    private static View shownIn(AbsListView list, int id) {
        // getCount counts every flat position, so in an ExpandableListView both group and child
        // rows are searched.
        for (int i = 0; i < list.getCount(); i++) {
            View v = shownRow(list, i).findViewById(id);
            // isShown, not mere presence, decides: a row can hold the view but hide it, as with
            // the post frame on trips without a post.
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // The failure names the missing id by its resource entry name, such as
        // iv_rdb_shuoshuo_add.
        throw new AssertionError("no row shows " + list.getResources().getResourceEntryName(id));
    }

    /** The road book that the row with that title shows. */
    private static RoadBookList.RoadBook book(Activity my, String title) {
        ListView list = ((PullToRefreshListView) my.findViewById(R.id.lv_rdb_list)).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View r = shownRow(list, i);
            if (r != null && textsOf(r).contains(title)) {
                // The adapter keeps the road book as the tag of the row's content view, which is
                // read here to check its status.
                return (RoadBookList.RoadBook) r.findViewById(R.id.rl_roadbook_item_content).getTag();
            }
        }
        throw new AssertionError("no road book " + title);
    }

    private static List<String> textsOf(View v) {
        // Collects depth-first, a view's own text before its children's, including empty texts and
        // those of TextView subclasses such as buttons and edit fields.
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(textsOf(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The preview's WebView finishing its page, which is what shows the toolbar. */
    private static String pageLoaded(Activity preview) throws Exception {
        WebView wv = (WebView) preview.findViewById(R.id.wv_rdb_preview);
        // Robolectric loads no page and calls no page callbacks, so the last loaded URL is read
        // and onPageFinished is called by hand; that shows the toolbar.
        String url = shadowOf(wv).getLastLoadedUrl();
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        // The same URL is fetched over plain Java networking so the test can check the page's
        // HTML, read as UTF-8.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    private static String alertMessage() {
        // String.valueOf turns a missing message into "null", so a check polled before the message
        // is set compares false instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String cred(int i) {
        // The stored value is a list of key=value pairs joined by "&"; index 0 gives the user name
        // and index 1 the password: for "a=x&b=y", cred(1) is "y".
        return UserPref.getInstance().getUserNameAndPassword().split("&")[i].split("=")[1];
    }

    private static String userId() {
        // The user id from UserPref, used by the road book state calls that clean up.
        return UserPref.getInstance().getUserID();
    }

    @Test
    public void writeARoadBookFromTripsThenEditIt() throws Exception {
        login();
        // A post on trip 29 is written directly through the server call, so the create screen's
        // trip list holds one trip with a post and one without.
        String xml = "<root><username>" + cred(0) + "</username><pwd>" + cred(1) + "</pwd><objectid>1001</objectid>"
                + "<travelid>29</travelid><say>傍晚到家</say><pois></pois><imgs></imgs>"
                + "<createtime>2026-12-14 19:00:00</createtime></root>";
        // A Result of 1 is the server's success answer for the post.
        assertEquals(1, ObjectList.postShuoshuo(xml).getInt("Result"));
        ActivityController<MyRoadBookActivity> my = myRoadBooks();
        tap(bar(my.get(), R.id.ab_menu_right_btn));
        RoadBookCreateActivity create = open(nextStarted(my.get()));
        assertEquals("撰写路书", title(create));
        // The create screen is ready once the day of the trips shows in its list.
        await(() -> shown(create).contains("2026-12-14"));
        // in the trip list, a trip's post opens to be edited, a trip without one opens a new post
        ExpandableListView trips = (ExpandableListView) create.findViewById(R.id.roadbook_create_list);
        // The first visible post frame belongs to trip 29, the trip with a post.
        tap(shownIn(trips, R.id.rl_rdb_travel_shuoshuo_frame));
        Intent editSay = nextStarted(create);
        assertEquals(ShuoShuoActivity.class.getName(), editSay.getComponent().getClassName());
        // An existing post opens with modify set and the trip in travelData, the form of the edit.
        assertTrue(editSay.getBooleanExtra("modify", false));
        assertEquals("29", ((TravelWithShuoShuo.Travel) editSay.getSerializableExtra("travelData")).getTravelid());
        tap(shownIn(trips, R.id.iv_rdb_shuoshuo_add));
        Intent write = nextStarted(create);
        assertEquals(ShuoShuoActivity.class.getName(), write.getComponent().getClassName());
        // The add icon of a trip without a post starts a new post on that other trip, so its id is
        // positive and not 29.
        assertTrue(write.getIntExtra("TravelID", 0) > 0 && write.getIntExtra("TravelID", 0) != 29);
        // The direct post is removed again before the road book is saved.
        ObjectList.detShuoShuoPost(token(), "1001", 29);
        field(create, R.id.roadbook_create_title_edit).setText("深圳两日游");
        tap(bar(create, R.id.ab_menu_right_btn));
        // Saving finishes the create screen, and the toast confirms the save.
        await(create::isFinishing);
        assertEquals("路书保存成功", ShadowToast.getTextOfLatestToast());
        // Resuming reloads the road book list with the new title.
        my.pause().resume();
        await(() -> shown(my.get()).contains("深圳两日游"));

        Intent preview = tapBook(my.get(), "深圳两日游");
        // The book's isbn is kept to delete the book at the end.
        String isbn = ((RoadBookList.RoadBook) preview.getSerializableExtra("bookData")).getIsbn();
        RoadBookPreviewActivity pv = open(preview);
        // The edit button is in the toolbar that only shows once the page has loaded.
        pageLoaded(pv);
        tap(pv, R.id.tv_up_toolbar_edit);
        RoadBookCreateActivity edit = open(nextStarted(pv));
        assertEquals("编辑路书", title(edit));
        assertEquals("深圳两日游", field(edit, R.id.roadbook_create_title_edit).getText().toString());
        field(edit, R.id.roadbook_create_title_edit).setText("深圳两日自驾");
        tap(bar(edit, R.id.ab_menu_right_btn));
        await(edit::isFinishing);
        my.pause().resume();
        // The renamed title shows and the old one is gone, so the edit changed the book rather
        // than adding one.
        await(() -> shown(my.get()).contains("深圳两日自驾") && !shown(my.get()).contains("深圳两日游"));
        // Deletes the book through the user-state call.
        ObjectList.postRoadbookUserState(userId(), isbn, "del");
    }

    @Test
    public void roadBookRulesTitleAndTripsAreNeeded() {
        login();
        Intent in = new Intent(RuntimeEnvironment.getApplication(), RoadBookCreateActivity.class);
        RoadBookCreateActivity create = Robolectric.buildActivity(RoadBookCreateActivity.class, in).setup().get();
        await(() -> shown(create).contains("2026-12-14"));
        // Saving without a title is refused first.
        tap(bar(create, R.id.ab_menu_right_btn));
        assertEquals("请填写路书标题", ShadowToast.getTextOfLatestToast());
        tap(create, R.id.roadbook_create_stime);
        // A start date one day after the current date is refused as later than the end date.
        LocalDate tomorrow = LocalDate.now().plusDays(1);
        pickDate(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
        assertEquals("开始日期不能晚于结束日期", ShadowToast.getTextOfLatestToast());
        tap(create, R.id.roadbook_create_stime);
        // A valid start date starts loading the range's trips.
        pickDate(2026, 12, 1);
        // the range's trips load behind a progress dialog, which holds the screen until they are in
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !ShadowDialog.getLatestDialog().isShowing());
        tap(create, R.id.roadbook_create_etime);
        pickDate(2026, 12, 2);
        // A range without trips shows an empty message in the list.
        await(() -> shown(create).contains("该时段没有行程"));
        field(create, R.id.roadbook_create_title_edit).setText("空的");
        tap(bar(create, R.id.ab_menu_right_btn));
        // With a title but no trips saving is refused and the screen stays.
        assertEquals("路书中还没有行程", ShadowToast.getTextOfLatestToast());
        assertFalse(create.isFinishing());
    }

    @Test
    public void myRoadBooksPreviewPublishShareAndDelete() throws Exception {
        login();
        // The book is saved directly, unpublished.
        saveBook("待发表的路书");
        ActivityController<MyRoadBookActivity> my = myRoadBooks();
        Intent preview = tapBook(my.get(), "待发表的路书");
        // Unpublished books open with isPublished false, shown in the title.
        assertFalse(preview.getBooleanExtra("isPublished", true));
        RoadBookPreviewActivity pv = open(preview);
        assertEquals("路书查看-未发表", title(pv));
        String page = pageLoaded(pv);
        // The book lists only trip 21 (see saveBook), so the page holds 08:00 but not 18:10: it
        // renders just the chosen trip, not the whole day.
        assertTrue(page.contains("待发表的路书") && page.contains("08:00") && !page.contains("18:10"));
        assertEquals(View.VISIBLE, pv.findViewById(R.id.ll_unpublished_toolbar).getVisibility());

        // Publishing asks first; the first confirm accepts that question, the second closes the
        // success message and finishes the preview.
        tap(bar(pv, R.id.ab_menu_right_btn));
        confirm();
        await(() -> "路书发表成功，感谢您的分享!".equals(alertMessage()));
        confirm();
        assertTrue(pv.isFinishing());
        my.pause().resume();
        // After a reload the book has status 1, which is how a published book is told apart here.
        await(() -> book(my.get(), "待发表的路书").getStatus() == 1);
        Intent again = tapBook(my.get(), "待发表的路书");
        assertTrue(again.getBooleanExtra("isPublished", false));
        String isbn = ((RoadBookList.RoadBook) again.getSerializableExtra("bookData")).getIsbn();
        RoadBookPreviewActivity published = open(again);
        assertEquals("路书查看-已发表", title(published));

        tap(bar(published, R.id.ab_menu_right_btn));
        Intent share = nextStarted(published);
        // Sharing opens a chooser; the wrapped intent's text holds the book's preview link with
        // its isbn.
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("roadbook/preview.aspx?isbn=" + isbn));

        // The delete button is in the toolbar that shows after the page loads.
        pageLoaded(published);
        tap(published, R.id.tv_pd_toolbar_del);
        // Deleting also asks first, then reports success; after closing that the book is gone from
        // the list.
        confirm();
        await(() -> "路书删除成功!".equals(alertMessage()));
        confirm();
        assertTrue(published.isFinishing());
        my.pause().resume();
        await(() -> !shown(my.get()).contains("待发表的路书"));
    }

    /** Saves an unpublished road book of the 14 Dec trip, as the create screen does. */
    private void saveBook(String title) throws Exception {
        // An empty isbn saves a new book; travelids names trip 21 alone and sayids is empty.
        String xml = "<root><username>" + cred(0) + "</username><pwd>" + cred(1) + "</pwd><objectid>1001</objectid>"
                + "<isbn></isbn><title>" + title + "</title><stime>2026-12-14</stime><etime>2026-12-14</etime>"
                + "<travelids>21</travelids><sayids></sayids><createtime>2026-12-14 20:00:00</createtime></root>";
        // A Result of 1 means the server accepted the book.
        assertEquals(1, ObjectList.postRoadbook(xml).getInt("Result"));
    }

    @Test
    public void publishRuleAfterDontAskAgainPublishingGoesStraightToTheServer() throws Exception {
        login();
        saveBook("不再提示的路书");
        ActivityController<MyRoadBookActivity> my = myRoadBooks();
        Intent preview = tapBook(my.get(), "不再提示的路书");
        RoadBookPreviewActivity pv = open(preview);
        tap(bar(pv, R.id.ab_menu_right_btn));
        // The negative button of the publish question is the don't-ask-again choice, so the second
        // tap publishes without a question.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE));
        tap(bar(pv, R.id.ab_menu_right_btn));
        await(() -> "路书发表成功，感谢您的分享!".equals(alertMessage()));
        confirm();
        my.pause().resume();
        // Status 1 after reload shows the book was published.
        await(() -> book(my.get(), "不再提示的路书").getStatus() == 1);
        // Deletes the book so later tests do not find it.
        ObjectList.postRoadbookUserState(userId(), ((RoadBookList.RoadBook) preview.getSerializableExtra("bookData")).getIsbn(), "del");
    }

    @Test
    public void likeCollectCommentAndReplyWithEmojiAndSeeWhoLiked() throws Exception {
        login();
        ActivityController<MyRoadBookActivity> my = myRoadBooks();
        Intent preview = tapBook(my.get(), "周末深圳湾一日游");
        String isbn = ((RoadBookList.RoadBook) preview.getSerializableExtra("bookData")).getIsbn();
        RoadBookPreviewActivity pv = open(preview);
        pageLoaded(pv);
        // The existing book starts with one like and is not collected.
        await(() -> shown(pv).containsAll(Arrays.asList("赞(1)", "收藏")));
        tap(pv, R.id.tv_pd_toolbar_nice);
        await(() -> shown(pv).contains("赞(2)"));
        // Collecting switches the label to collected; collecting again asks to remove it, and
        // confirming restores the plain label.
        tap(pv, R.id.tv_pd_toolbar_collect);
        await(() -> shown(pv).contains("已收藏"));
        tap(pv, R.id.tv_pd_toolbar_collect);
        assertEquals("真的要删除吗？以后见不到我咯", alertMessage());
        confirm();
        await(() -> shown(pv).contains("收藏"));

        tap(pv, R.id.tv_pd_toolbar_comment);
        RoadBookCommentV2Activity talk = open(nextStarted(pv));
        // The comment screen shows the existing reply and the like count of 2 made above.
        await(() -> shown(talk).containsAll(Arrays.asList("回复 @老王: 风景不错！", "赞 2")));
        // Submitting an empty comment is refused with a toast.
        tap(talk, R.id.dest_comm_submit);
        assertEquals("亲，您还没填评论内容呢", ShadowToast.getTextOfLatestToast());
        ListView list = ((PullToRefreshListView) talk.findViewById(R.id.lv_comment_list)).getRefreshableView();
        // The pull-to-refresh list puts header views first, so the first comment row is at the
        // header count.
        int first = list.getHeaderViewsCount();
        // Tapping a comment turns the next comment into a reply to its author, shown as the hint.
        tap(shownRow(list, first).findViewById(R.id.rl_roadbook_comment_item_area));
        EmojiconEditText box = (EmojiconEditText) talk.findViewById(R.id.dest_comm_edit);
        assertEquals("回复 小李: ", box.getHint().toString());
        box.setText("谢谢");
        // The cursor is set to the end so the emoji is added after the text.
        box.setSelection(box.length());
        // The emoji with code point 0x1F60A is inserted through the screen's emoji callback, as
        // the emoji keyboard would.
        talk.onEmojiconClicked(Emojicon.fromCodePoint(0x1F60A));
        tap(talk, R.id.dest_comm_submit);
        // The escape pair is the UTF-16 form of that same code point, so the reply shows with its
        // author and the emoji.
        await(() -> shown(talk).contains("回复 @小李: 谢谢\uD83D\uDE0A"));
        // After the reply is sent, a plain comment is posted.
        box.setText("好地方");
        tap(talk, R.id.dest_comm_submit);
        await(() -> shown(talk).contains("好地方"));

        // The list of who liked is opened directly with the book's isbn under mIsbn.
        RoadBookLikeListActivity likers = open(new Intent(talk, RoadBookLikeListActivity.class).putExtra("mIsbn", isbn));
        await(() -> shown(likers).containsAll(Arrays.asList("小李", "老王")));
        ObjectList.postRoadbookUserState(userId(), isbn, "nice");
    }

    @Test
    public void roadBookPhotosFullScreen() throws Exception {
        login();
        // The JPEG is written to a temporary file and read back as bytes to embed in the post.
        byte[] photo = java.nio.file.Files.readAllBytes(jpeg(File.createTempFile("sunset", ".jpg")).toPath());
        // The post on trip 11 carries one picture, sent base64-encoded, so the book's page has a
        // picture to open.
        String xml = "<root><username>" + cred(0) + "</username><pwd>" + cred(1) + "</pwd><objectid>1001</objectid>"
                + "<travelid>11</travelid><say>夕阳</say><pois></pois><imgs><img><format>jpg</format><data>"
                + java.util.Base64.getEncoder().encodeToString(photo) + "</data></img></imgs>"
                + "<createtime>2026-12-13 18:20:00</createtime></root>";
        assertEquals(1, ObjectList.postShuoshuo(xml).getInt("Result"));
        ActivityController<MyRoadBookActivity> my = myRoadBooks();
        RoadBookPreviewActivity pv = open(tapBook(my.get(), "周末深圳湾一日游"));
        // Group 1 takes the index digits and group 2 the quoted text: "nativeObj.showImage(0,
        // 'p.jpg')" gives 0 and "p.jpg".
        Matcher m = Pattern.compile("nativeObj\\.showImage\\((\\d+), '([^']*)'\\)").matcher(pageLoaded(pv));
        assertTrue(m.find());
        // Robolectric runs no page scripts, so the object the page calls as nativeObj is fetched
        // and its showImage is called reflectively with the arguments found.
        Object js = shadowOf((WebView) pv.findViewById(R.id.wv_rdb_preview)).getJavascriptInterface("nativeObj");
        java.lang.reflect.Method show = js.getClass().getMethod("showImage", int.class, String.class);
        // setAccessible lets the call succeed even when the interface class is not public.
        show.setAccessible(true);
        show.invoke(js, Integer.parseInt(m.group(1)), m.group(2));
        Intent full = nextStarted(pv);
        PhotoViewerActivity viewer = open(full);
        // One picture was posted, so the viewer counts one of one.
        assertEquals("1/1", title(viewer));
        ImageView img = (ImageView) viewer.findViewById(R.id.photo_viewer_image);
        // The picture has loaded once it is set on the view and the progress view is gone; on SDK
        // 34 and above this relies on FileImageDecoder.
        await(() -> img.getDrawable() != null
                && viewer.findViewById(R.id.photo_viewer_progress).getVisibility() == View.GONE);
        // Removes the trip 11 post so later tests see the book without it.
        ObjectList.detShuoShuoPost(token(), "1001", 11);
    }
}
