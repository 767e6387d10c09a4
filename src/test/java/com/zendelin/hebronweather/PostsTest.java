package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/** Forecast posts, general and breaking news, their view counts and comments. */
public class PostsTest extends AppTest {
    /**
     * The three arrays are read in parallel: index s pairs a node with its post screen, and with
     * its list screen in LISTS.
     */
    private static final String[] NODES = {"forecast", "genews", "breakingnews"};
    private static final Class<?>[] SCREENS = {Displayforecast.class, Showgnews.class, Showbreakingnews.class};

    /** Forecast titles in f_idconter order; a post shows, counts, shares and takes comments. */
    @Test
    public void forecastPostsFromTheList() throws IOException {
        // Each of the three posts is opened through its own list screen, so every node gets the
        // same walk.
        readAndComment("forecast", Listforecast.class, Displayforecast.class);
    }

    /** The same path on general news. */
    @Test
    public void generalNewsFromTheList() throws IOException {
        readAndComment("genews", Genewslist.class, Showgnews.class);
    }

    /** The same path on breaking news. */
    @Test
    public void breakingNewsFromTheList() throws IOException {
        readAndComment("breakingnews", Listbreakingnews.class, Showbreakingnews.class);
    }

    /** Each opening adds one view, shown and stored; later changes of the count add none. */
    @Test
    public void viewCountRisesOncePerOpening() {
        for (int s = 0; s < SCREENS.length; s++) {
            // The post is seeded with a view count of 5, which Showforecast leaves as is, so one
            // opening here shows 6.
            post(NODES[s], "p" + s, "مطر", 1, "no", "no");
            Activity screen = show(SCREENS[s], "p" + s);
            assertEquals("6", text(screen, R.id.tvcount));
            // A count written after opening changes the store only. The open screen keeps 6, and
            // the next opening reads 9 and stores 10.
            put("viewcounts/p" + s, "9");
            assertEquals("9", read("viewcounts/p" + s));
            assertEquals("6", text(screen, R.id.tvcount));
            assertEquals("10", text(show(SCREENS[s], "p" + s), R.id.tvcount));
            assertEquals("10", read("viewcounts/p" + s));
        }
    }

    /** Comments: an empty one is ignored, no network gives a warning, the guest gets the sign-up dialog. */
    @Test
    public void commentRules() {
        account("sami@example.com", "سامي", "nuser");
        for (int s = 0; s < SCREENS.length; s++) {
            post(NODES[s], "p" + s, "مطر", 1, "no", "no");
            // An empty message writes no comment, even for a signed-in user.
            send(show(SCREENS[s], "p" + s), R.id.msg_input, "");
            assertNull(read("comments/p" + s));
        }
        for (int s = 0; s < SCREENS.length; s++) {
            FirebaseAuth.getInstance().signInWithEmailAndPassword("guest@example.com", "GUEST_PASSWORD");
            // Lets the sign-in finish before the screen reads the current user.
            idle();
            Activity screen = show(SCREENS[s], "p" + s);
            send(screen, R.id.msg_input, "مرحبا");
            assertNull(read("comments/p" + s));
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals("نعم", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            // Confirming the sign-up dialog signs the guest out, closes the post screen and opens
            // Loginpage.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
            assertTrue(screen.isFinishing());
            next(screen, Loginpage.class);
        }
        // Signed in again as a named user, so the missing network is what must stop the comment.
        FirebaseAuth.getInstance().signInWithEmailAndPassword("sami@example.com", "secret1");
        noNetwork();
        for (int s = 0; s < SCREENS.length; s++) {
            // Cleared on each pass so toast() gives this screen's warning.
            ShadowToast.reset();
            send(show(SCREENS[s], "p" + s), R.id.msg_input, "مرحبا");
            assertEquals("لا يوجد انترنت !!", toast());
            assertNull(read("comments/p" + s));
        }
    }

    /** Showforecast: the same post screen, but the count is left alone and the guest may comment. */
    @Test
    public void showforecastHasNoCountNorGuestCheck() {
        post("forecast", "p1", "مطر", 1, "no", "no");
        // The stored comment must come before the new one in the shown list.
        put("comments/p1/-k1", comment("ليلى", "صباح الخير"));
        FirebaseAuth.getInstance().signInWithEmailAndPassword("guest@example.com", "GUEST_PASSWORD");
        Activity screen = show(Showforecast.class, "p1");
        assertEquals("مطر", text(screen, R.id.tvct));
        assertEquals("نص مطر", text(screen, R.id.tvcd));
        assertEquals("اخر تعديل: 01/12/2026 10:00 AM", text(screen, R.id.tvcdate));
        assertEquals(View.GONE, screen.findViewById(R.id.imcpic).getVisibility());
        // Still the seeded 5: this screen writes no view count.
        assertEquals("5", read("viewcounts/p1"));
        send(screen, R.id.input_msg, "جميل");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Map<?, ?> comments = (Map<?, ?>) read("comments/p1");
        assertEquals(2, comments.size());
        // A guest comment is stored under the name ضيف and the uid guest.
        assertTrue(comments.values().contains(comment("ضيف", "جميل", "guest", timestamp(comments))));
        assertComments(screen, "[ ليلى ]", "صباح الخير", "[ ضيف ]", "جميل");
    }

    /** Showforecast: a user without a display name comments under an empty name; with no user nothing is sent. */
    @Test
    public void commentsWithoutNameOrUser() {
        post("forecast", "p1", "مطر", 1, "no", "no");
        account("nona@example.com", null, "nuser");
        Activity screen = show(Showforecast.class, "p1");
        send(screen, R.id.input_msg, "مرحبا");
        // A null display name shows as empty brackets, with two spaces between them.
        assertComments(screen, "[  ]", "مرحبا");
        assertComments(show(Displayforecast.class, "p1"), "[  ]", "مرحبا");
        FirebaseAuth.getInstance().signOut();
        send(show(Showforecast.class, "p1"), R.id.input_msg, "جميل");
        // The comment sent with nobody signed in was dropped, so the count is still one.
        assertEquals(1, ((Map<?, ?>) read("comments/p1")).size());
    }

    /** Tapping the picture of a post opened without its picture extra opens nothing. */
    @Test
    public void pictureTapWithoutPicture() {
        post("forecast", "p1", "مطر", 1, "no", "no");
        for (Class<?> screen : new Class<?>[] {Showforecast.class, Displayforecast.class}) {
            // Only cid is sent, so the screen has no picture extra.
            Activity shown = open(screen.asSubclass(Activity.class), new Intent(app(), screen).putExtra("cid", "p1"));
            click(shown, R.id.imcpic);
            assertNull(shadowOf(shown).getNextStartedActivity());
        }
    }

    /**
     * Seeds three posts under node (the last in f_idconter order with a picture) and a comment, then
     * walks list and post screen as a signed-in user, checking each step.
     */
    private static void readAndComment(String node, Class<? extends Activity> listScreen,
            Class<? extends Activity> postScreen) throws IOException {
        String uid = account("sami@example.com", "سامي", "nuser").getUid();
        // Post a is the only one with a picture. Its f_idconter of 3 puts it last: b(1), c(2),
        // a(3).
        post(node, "a", "مطر", 3, stored(node + "/a.png"), node + "/a.png");
        post(node, "b", "ثلج", 1, "no", "no");
        post(node, "c", "رياح", 2, "no", "no");
        put("comments/a/-k1", comment("ليلى", "صباح الخير"));

        Activity list = open(listScreen);
        ListView rows = list.findViewById(R.id.listView);
        assertEquals(3, rows.getCount());
        assertEquals("ثلج رياح مطر", rows.getItemAtPosition(0) + " " + rows.getItemAtPosition(1) + " "
                + rows.getItemAtPosition(2));
        // Row 2 is post a.
        Activity screen = tap(list, rows, 2, postScreen);
        assertEquals("مطر", text(screen, R.id.tvct));
        assertEquals("مطر", text(screen, R.id.tv2));
        assertEquals("نص مطر", text(screen, R.id.tvcd));
        assertEquals("اخر تعديل: 01/12/2026 10:00 AM", text(screen, R.id.tvcdate));
        assertEquals("6", text(screen, R.id.tvcount));
        assertEquals("6", read("viewcounts/a"));
        Drawable picture = picture(screen.findViewById(R.id.imcpic));
        assertEquals(40, picture.getIntrinsicWidth());
        assertEquals(20, picture.getIntrinsicHeight());

        click(screen, R.id.imshare);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text holds the title, a newline, a space and then the description.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("مطر\n نص مطر"));

        assertComments(screen, "[ ليلى ]", "صباح الخير");
        click(screen, R.id.btcomment);
        send(screen, R.id.msg_input, "جميل");
        // Sending clears the input box.
        assertEquals("", text(screen, R.id.msg_input));
        Map<?, ?> comments = (Map<?, ?>) read("comments/a");
        assertEquals(2, comments.size());
        assertTrue(comments.values().contains(comment("سامي", "جميل", uid, timestamp(comments))));
        assertComments(screen, "[ ليلى ]", "صباح الخير", "[ سامي ]", "جميل");

        // Row 0 of a fresh list is post b, which has no picture.
        Activity bare = tap(open(listScreen), null, 0, postScreen);
        assertEquals("ثلج", text(bare, R.id.tvct));
        assertEquals(View.GONE, bare.findViewById(R.id.imcpic).getVisibility());
    }

    /** Taps the row at position of the list screen (its listView when rows is null); opens the post. */
    private static <T extends Activity> T tap(Activity list, ListView rows, int position, Class<T> postScreen) {
        ListView view = rows != null ? rows : list.findViewById(R.id.listView);
        // Builds the row's view so the click goes through the list's own listener. Both position
        // and id are the row index.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        // The list closes itself once it opens a post.
        assertTrue(list.isFinishing());
        return next(list, postScreen);
    }

    /** The post screen opened with the extras a list screen sends for post id (title مطر, no picture). */
    private static Activity show(Class<?> screen, String id) {
        // Every post gets the title مطر, whatever its id. The cdate is shown with the prefix اخر
        // تعديل.
        Intent intent = new Intent(app(), screen).putExtra("cid", id).putExtra("ctitle", "مطر")
                .putExtra("cdesc", "نص مطر").putExtra("cpic", "no").putExtra("cdate", "01/12/2026 10:00 AM")
                .putExtra("fccounid", "1").putExtra("cpicpath", "no");
        return open(screen.asSubclass(Activity.class), intent);
    }

    private static void send(Activity screen, int input, String message) {
        type(screen, input, message);
        click(screen, R.id.btnsendmsg);
    }

    private static Map<String, Object> comment(String name, String message) {
        // Fixed uid and time for seeded comments. Posted ones carry the real uid and time.
        return comment(name, message, "u1", "12/01 09:00");
    }

    private static Map<String, Object> comment(String name, String message, String uid, String time) {
        Map<String, Object> comment = new HashMap<>();
        comment.put("a_name", name);
        comment.put("b_msg", message);
        comment.put("c_timestamp", time);
        comment.put("d_uid", uid);
        return comment;
    }

    /** The c_timestamp of the comment just posted (the last key), checked to be MM/dd HH:mm. */
    private static String timestamp(Map<?, ?> comments) {
        Object last = null;
        for (Object comment : comments.values()) {
            last = comment;
        }
        String time = (String) ((Map<?, ?>) last).get("c_timestamp");
        // For example "12/01 09:00".
        assertTrue(time, time.matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        return time;
    }

    /** The comment rows shown, as name tag and message pairs, in order. */
    private static void assertComments(Activity screen, String... namesAndMessages) {
        ListView rows = screen.findViewById(R.id.list);
        // Each row takes one name and message pair: it must hold "[ name ] :", two newlines, and
        // end with the message.
        assertEquals(namesAndMessages.length / 2, rows.getCount());
        for (int i = 0; i < rows.getCount(); i++) {
            String row = (String) rows.getItemAtPosition(i);
            assertTrue(row, row.contains(namesAndMessages[2 * i] + " :\n\n") && row.endsWith(namesAndMessages[2 * i + 1]));
        }
    }

    /** The picture Glide puts into view, waiting up to 5 s for its decoding thread. */
    private static Drawable picture(ImageView view) {
        assertEquals(View.VISIBLE, view.getVisibility());
        // At most 50 × 100 ms, so 5 s. Each pass idles the main looper to apply the decoded
        // picture.
        for (int i = 0; i < 50 && view.getDrawable() == null; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertNotNull("no picture shown", view.getDrawable());
        return view.getDrawable();
    }

    private static final Class<?>[] LISTS = {Listforecast.class, Genewslist.class, Listbreakingnews.class};

    /** A changed post closes the list and opens it afresh, showing the change. */
    @Test
    public void listRestartsOnChangedPost() {
        for (int s = 0; s < LISTS.length; s++) {
            post(NODES[s], "p" + s, "مطر", 1, "no", "no");
            Activity list = open(LISTS[s].asSubclass(Activity.class));
            put(NODES[s] + "/p" + s + "/a_casttitle", "ثلج");
            // Renaming the post closes the list, and the list restarts showing the new title.
            assertTrue(list.isFinishing());
            ListView rows = next(list, LISTS[s].asSubclass(Activity.class)).findViewById(R.id.listView);
            assertEquals(1, rows.getCount());
            assertEquals("ثلج", rows.getItemAtPosition(0));
        }
    }

    /** A destroyed list or post screen takes no post or comment written after it. */
    @Test
    public void destroyedScreensStopListening() {
        // Destroyed before comments/p0 exist, then checked at the end, after the loop's first pass
        // writes them.
        ListView forecastComments = destroyed(Showforecast.class, "p0").findViewById(R.id.list);
        for (int s = 0; s < LISTS.length; s++) {
            ListView rows = destroyed(LISTS[s], null).findViewById(R.id.listView);
            post(NODES[s], "p" + s, "مطر", 1, "no", "no");
            assertEquals(0, rows.getAdapter().getCount());
            ListView comments = destroyed(SCREENS[s], "p" + s).findViewById(R.id.list);
            put("comments/p" + s + "/-k1", comment("ليلى", "صباح الخير"));
            assertEquals(0, comments.getAdapter().getCount());
        }
        assertEquals(0, forecastComments.getAdapter().getCount());
    }

    /** With no user signed in, sending a comment on a post screen offers sign-up and writes nothing. */
    @Test
    public void commentWithNoUserOffersSignUp() {
        for (int s = 0; s < SCREENS.length; s++) {
            // Cleared so the dialog checked is the one this send opened.
            ShadowAlertDialog.reset();
            post(NODES[s], "p" + s, "مطر", 1, "no", "no");
            send(show(SCREENS[s], "p" + s), R.id.msg_input, "مرحبا");
            assertNull(read("comments/p" + s));
            assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        }
    }

    /** The screen opened as Android would (post screens for post id), then destroyed. */
    private static Activity destroyed(Class<?> screen, String id) {
        // Gives only the extras every screen reads, with cpic "no" and an empty cdate. The screen
        // is destroyed before anything is written.
        Intent intent = new Intent(app(), screen).putExtra("cid", id).putExtra("cpic", "no").putExtra("cdate", "");
        Activity activity = Robolectric.buildActivity(screen.asSubclass(Activity.class), intent)
                .setup().destroy().get();
        idle();
        return activity;
    }
}
