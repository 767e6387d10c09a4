/*
 * Drives the admin news screens end to end under Robolectric. A post is seeded in the database
 * with a picture in storage, its list is opened and a row tapped, and the started editor is opened
 * with that intent as Android would. The tests then type, pick a picture through the gallery and
 * cropper, save or delete, and read the record, view count, counter and stored files back. The
 * four arrays are indexed together by k, so most scenarios run once per kind of post with the same
 * steps.
 */
package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Map;

/**
 * Native graphics make bitmaps real, so the cropper's output and the decoded bounds of stored
 * pictures have true sizes to assert.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewsAdminTest extends AppTest {
    /**
     * LISTS, EDITORS, NODES and FOLDERS are parallel: index k names a list screen, the editor it
     * opens, the node both use and the storage folder that editor saves into, so all four must
     * keep the same order.
     */
    static final Class<?>[] LISTS = {Forecastlist.class, Admingennewslist.class, Breakingnewslist.class};
    static final Class<?>[] EDITORS = {Updateforecast.class, Updategenews.class, UpdateBreakingnews.class};
    static final String[] NODES = {"forecast", "genews", "breakingnews"};
    /**
     * Each folder ends with a slash because file names are appended directly, as in FOLDERS[k] +
     * "old.jpg".
     */
    static final String[] FOLDERS = {"forecastpic/", "gennewspic/", "Breakingnewspic/"};

    /** Posts "p1" with a stored picture under NODES[k], taps it in its list and waits for the old picture. */
    private static Activity editor(int k) throws IOException {
        // Counter 7 lets editPost check that a save keeps the counter; c_castpic gets the stored
        // picture's download URL and g_picpath its storage path.
        post(NODES[k], "p1", "قديم", 7, stored(FOLDERS[k] + "old.jpg"), FOLDERS[k] + "old.jpg");
        Activity list = open(LISTS[k].asSubclass(Activity.class));
        ListView rows = list.findViewById(R.id.listView);
        // Each test starts from a fresh backend, so the seeded post is the only row.
        assertEquals(1, rows.getCount());
        // Tapping row 0 makes the list start the editor with that post's fields as extras; next
        // opens it with that same intent.
        rows.performItemClick(rows, 0, 0);
        Activity editor = next(list, EDITORS[k].asSubclass(Activity.class));
        assertEquals("قديم", text(editor, R.id.edtitle));
        assertEquals("نص قديم", text(editor, R.id.eddec));
        ImageView picture = editor.findViewById(R.id.imcastpic);
        // The old picture arrives off the main thread, so this polls up to 200 times, each
        // advancing the main looper by 50 ms and sleeping 10 ms of real time, about two seconds of
        // real waiting at most.
        for (int i = 0; i < 200 && picture.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertNotNull("old picture not shown", picture.getDrawable());
        return editor;
    }

    /** Edits the post of editor(k): new title, text and picture; checks the record, the files and the list. */
    private static void editPost(int k) throws IOException {
        Activity editor = editor(k);
        // The old URL is read before saving, because after the save the record points at the new
        // picture and the old file must be shown gone.
        String old = (String) read(NODES[k] + "/p1/c_castpic");
        type(editor, R.id.edtitle, "جديد");
        type(editor, R.id.eddec, "نص جديد");
        pickPicture(editor, R.id.btspic);
        click(editor, R.id.btsave);
        assertEquals("تم التعديل بنجاح", toast());
        Map<?, ?> saved = (Map<?, ?>) read(NODES[k] + "/p1");
        assertEquals("جديد", saved.get("a_casttitle"));
        assertEquals("نص جديد", saved.get("b_castdes"));
        // Only the date part is compared with today's, since the saved time of day can't be
        // predicted exactly by the test.
        assertTrue(((String) saved.get("d_castdate")).startsWith(
                day(0, "dd/MM/yyyy")));
        // The counter must survive an edit, so the post keeps its place in the list, which is
        // ordered by f_idconter.
        assertEquals(7L, saved.get("f_idconter"));
        assertPicture(saved, FOLDERS[k]);
        assertFalse("old picture kept", exists(old));
        // Saving returns to the list, whose first row must already show the new title.
        ListView rows = next(editor, LISTS[k].asSubclass(Activity.class)).findViewById(R.id.listView);
        assertEquals("جديد", rows.getItemAtPosition(0));
    }

    /** The record's picture: stored under folder at g_picpath, the 300x100 pick cropped 2:1. */
    private static void assertPicture(Map<?, ?> saved, String folder) {
        String url = (String) saved.get("c_castpic");
        String path = (String) saved.get("g_picpath");
        // The path must sit under the kind's own folder and end in .jpg, and the URL must end with
        // that path and name an existing local file.
        assertTrue(path, path.startsWith(folder) && path.endsWith(".jpg"));
        assertTrue(url, url.endsWith("/" + path) && exists(url));
        BitmapFactory.Options size = new BitmapFactory.Options();
        // Only the bounds are decoded, which is enough to read the size without loading pixels.
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(Uri.parse(url).getPath(), size);
        // A 2:1 crop of the 300x100 pick keeps the full height of 100 and takes 200 of the 300
        // pixels of width.
        assertEquals(200, size.outWidth);
        assertEquals(100, size.outHeight);
    }

    /** A forecast post edited with a new picture is saved, the old picture deleted. */
    @Test
    public void editForecastPost() throws IOException {
        editPost(0);
    }

    /**
     * A general news item with a picture is added under the next lower counter, with a view
     * count; its editor can then delete the picture.
     */
    @Test
    public void addGeneralNews() throws IOException {
        Addgenews add = open(Addgenews.class);
        type(add, R.id.edtitle, "خبر");
        type(add, R.id.eddec, "نص خبر");
        pickPicture(add, R.id.btspic);
        click(add, R.id.btsave);
        assertEquals("تمت الاضافة بنجاح", toast());
        Map<?, ?> all = (Map<?, ?>) read("genews");
        assertEquals(1, all.size());
        String id = (String) all.keySet().iterator().next();
        Map<?, ?> saved = (Map<?, ?>) all.get(id);
        assertEquals("خبر", saved.get("a_casttitle"));
        assertEquals("نص خبر", saved.get("b_castdes"));
        assertEquals(id, saved.get("e_castid"));
        // The fresh backend holds idgencounter "1000000", as bothFieldsEmptyIsRefused shows, and
        // an add takes one less, 999999, so newer items sort before older ones by f_idconter.
        assertEquals(999999L, saved.get("f_idconter"));
        assertEquals("999999", read("appsetteng/idgencounter"));
        // A new item starts with a view count of "0", stored as a string like the counter.
        assertEquals("0", read("viewcounts/" + id));
        assertPicture(saved, "gennewspic/");
        // After a successful add the screen starts Adminprofile.
        next(add, Adminprofile.class);

        Activity list = open(Admingennewslist.class);
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows, 0, 0);
        // The same item is then opened from the list and deleted with the dialog confirmed, to
        // check that the picture file the add stored is removed.
        click(next(list, Updategenews.class), R.id.btdel);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse("the editor left the picture", exists((String) saved.get("c_castpic")));
    }

    /** A general news item edited with a new picture is saved, the old picture deleted. */
    @Test
    public void editGeneralNews() throws IOException {
        editPost(1);
    }

    /** A breaking news item edited with a new picture is saved, the old picture deleted. */
    @Test
    public void editBreakingNews() throws IOException {
        editPost(2);
    }

    /** A crop error leaves the picture view empty; a crop shows the picture and enables save. */
    @Test
    public void cropResultShowsThePicture() throws IOException {
        // Addgenews and the three editors share the pick-and-crop flow, so each is checked in
        // turn; Addgenews shows its picture in imupic, the editors in imcastpic.
        Class<?>[] screens = {Addgenews.class, Updateforecast.class, Updategenews.class, UpdateBreakingnews.class};
        for (Class<?> type : screens) {
            Activity screen = open(type.asSubclass(Activity.class));
            ImageView picture = screen.findViewById(type == Addgenews.class ? R.id.imupic : R.id.imcastpic);
            // Save is disabled first so that a crop turning it on, and an error leaving it off,
            // can both be seen.
            screen.findViewById(R.id.btsave).setEnabled(false);
            click(screen, R.id.btspic);
            Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
            File notPicture = File.createTempFile("picked", ".png", app().getCacheDir());
            try (FileOutputStream out = new FileOutputStream(notPicture)) {
                // Plain text is handed back as the picked picture, so the cropper cannot decode it
                // and ends with its error code.
                out.write("no picture".getBytes());
            }
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
            Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            assertEquals(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, shadowOf(cropper).getResultCode());
            shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
            idle();
            assertNull(picture.getDrawable());
            assertFalse(screen.findViewById(R.id.btsave).isEnabled());

            // A real pick then yields the 200x100 crop in the view and turns save on.
            pickPicture(screen, R.id.btspic);
            assertEquals(200, picture.getDrawable().getIntrinsicWidth());
            assertEquals(100, picture.getDrawable().getIntrinsicHeight());
            assertTrue(screen.findViewById(R.id.btsave).isEnabled());
        }
    }

    /** Delete asks first; "لا" keeps the post, "نعم" removes it and its picture and opens its list. */
    @Test
    public void deleteAfterConfirmation() throws IOException {
        // Each kind runs in the same test on its own node, so posts of different kinds don't meet.
        for (int k = 0; k < NODES.length; k++) {
            Activity editor = editor(k);
            String pic = (String) read(NODES[k] + "/p1/c_castpic");
            click(editor, R.id.btdel);
            // Declining must leave the record, its picture file and the screen as they were.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idle();
            assertNotNull(read(NODES[k] + "/p1"));
            assertTrue(exists(pic));
            assertNull(shadowOf(editor).getNextStartedActivity());

            click(editor, R.id.btdel);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            idle();
            // warned also clears the shown toasts, so a later check sees only new ones.
            warned("تم  الحذف  بنجاح");
            assertNull(read(NODES[k] + "/p1"));
            assertFalse(exists(pic));
            next(editor, LISTS[k].asSubclass(Activity.class));
        }
    }

    /** Saving with title and text both empty warns and changes nothing. */
    @Test
    public void bothFieldsEmptyIsRefused() throws IOException {
        Addgenews add = open(Addgenews.class);
        click(add, R.id.btsave);
        warned("الرجاء تعبئة الحقول !!");
        assertNull(read("genews"));
        // A refused add must not take a number from the counter, which the fresh backend holds at
        // "1000000".
        assertEquals("1000000", read("appsetteng/idgencounter"));
        for (int k = 0; k < NODES.length; k++) {
            Activity editor = editor(k);
            // Title and text are both emptied; this is the case the warning is checked for.
            type(editor, R.id.edtitle, "");
            type(editor, R.id.eddec, "");
            click(editor, R.id.btsave);
            warned("الرجاء تعبئة الحقول !!");
            assertEquals("قديم", read(NODES[k] + "/p1/a_casttitle"));
            assertTrue(exists((String) read(NODES[k] + "/p1/c_castpic")));
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    /** Without a network the save buttons warn and change nothing. */
    @Test
    public void saveWithoutNetworkIsRefused() throws IOException {
        // The network is removed before any screen opens, so every save in the test sees no
        // network.
        noNetwork();
        Addgenews add = open(Addgenews.class);
        type(add, R.id.edtitle, "خبر");
        click(add, R.id.btsave);
        warned("لا يوجد انترنت");
        assertNull(read("genews"));
        for (int k = 0; k < NODES.length; k++) {
            Activity editor = editor(k);
            type(editor, R.id.edtitle, "جديد");
            click(editor, R.id.btsave);
            warned("لا يوجد انترنت");
            assertEquals("قديم", read(NODES[k] + "/p1/a_casttitle"));
            assertTrue(exists((String) read(NODES[k] + "/p1/c_castpic")));
            assertNull(shadowOf(editor).getNextStartedActivity());
        }
    }

    /** Posts "p1" under NODES[k] with a picture stored at path, taps it in its list; the editor's intent. */
    private static Intent edit(int k, String path) throws IOException {
        // Returns the editor's intent without opening it, so a test can change the stored file or
        // the storage layout before the editor starts.
        post(NODES[k], "p1", "قديم", 7, stored(path), path);
        Activity list = open(LISTS[k].asSubclass(Activity.class));
        ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows, 0, 0);
        return shadowOf(list).getNextStartedActivity();
    }

    /** Saving before the post's picture is shown keeps the picture. */
    @Test
    public void saveBeforePictureShownKeepsIt() throws IOException {
        for (int k = 0; k < NODES.length; k++) {
            Intent intent = edit(k, FOLDERS[k] + "early.jpg");
            // Emptied, so the picture never reaches the view, as when saving before it loads.
            new FileOutputStream(Uri.parse(intent.getStringExtra("cpic")).getPath()).close();
            // The editor is opened with the list's own intent, so it gets the same extras a tap
            // gives.
            Activity editor = open(EDITORS[k].asSubclass(Activity.class), intent);
            assertNull(((ImageView) editor.findViewById(R.id.imcastpic)).getDrawable());
            click(editor, R.id.btsave);
            warned("تم التعديل بنجاح");
            // Saving with no picture in the view must keep the old URL and its file, not treat the
            // picture as removed.
            assertEquals(intent.getStringExtra("cpic"), read(NODES[k] + "/p1/c_castpic"));
            assertTrue(exists(intent.getStringExtra("cpic")));
        }
    }

    /** A failed upload closes the progress and warns; the post keeps its picture. */
    @Test
    public void failedUploadKeepsThePicture() throws IOException {
        for (int k = 0; k < NODES.length; k++) {
            // The old picture is stored outside FOLDERS, under kept/, for example kept/1.jpg for k
            // = 1, so blocking the kind's folder below can't touch it.
            Intent intent = edit(k, "kept/" + k + ".jpg");
            // An ordinary file is created where the kind's folder would be among the app's local
            // storage files, so the upload into that folder fails; assertTrue checks the file did
            // not exist yet.
            assertTrue(new File(app().getFilesDir(), "firebase-storage/your-project-id.appspot.com/" + FOLDERS[k]).createNewFile());
            Activity editor = open(EDITORS[k].asSubclass(Activity.class), intent);
            pickPicture(editor, R.id.btspic);
            click(editor, R.id.btsave);
            warned("حدث خطا ما !!");
            // The progress dialog shown during the upload must be closed after the failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(intent.getStringExtra("cpic"), read(NODES[k] + "/p1/c_castpic"));
            assertTrue(exists(intent.getStringExtra("cpic")));
        }
    }

    /** Without a counter the first item gets -1; a second save after a save adds one without picture. */
    @Test
    public void addTwiceWithoutCounter() throws IOException {
        // With the counter removed it counts as zero: the first add gets 0 - 1 = -1 and the second
        // -2, stored back as the string "-2".
        put("appsetteng/idgencounter", null);
        Addgenews add = open(Addgenews.class);
        type(add, R.id.edtitle, "خبر");
        pickPicture(add, R.id.btspic);
        click(add, R.id.btsave);
        // The second save reuses the same screen without a new pick, so that item is stored with
        // c_castpic "no".
        type(add, R.id.edtitle, "خبر ثان");
        click(add, R.id.btsave);
        warned("تمت الاضافة بنجاح");
        assertEquals("-2", read("appsetteng/idgencounter"));
        Map<?, ?> all = (Map<?, ?>) read("genews");
        assertEquals(2, all.size());
        for (Object item : all.values()) {
            boolean second = ((Map<?, ?>) item).get("a_casttitle").equals("خبر ثان");
            // Map order is not fixed, so each item is told apart by its title before its counter
            // and picture are checked.
            assertEquals(second ? -2L : -1L, ((Map<?, ?>) item).get("f_idconter"));
            assertEquals(second, ((Map<?, ?>) item).get("c_castpic").equals("no"));
        }
    }

    /** A closed forecast list no longer reacts to a changed post. */
    @Test
    public void closedForecastListLetsGo() {
        post("forecast", "p1", "قديم", 7, "no", "no");
        // A controller is kept so the list can be paused, stopped and destroyed in order, like a
        // closed screen.
        ActivityController<Forecastlist> list = Robolectric.buildActivity(Forecastlist.class).setup();
        idle();
        list.pause().stop().destroy();
        put("forecast/p1/a_casttitle", "جديد");
        // Changing the post after destroy must start no screen, which holds only if the closed
        // list no longer reacts to its node.
        assertNull(shadowOf(list.get()).getNextStartedActivity());
    }
}
