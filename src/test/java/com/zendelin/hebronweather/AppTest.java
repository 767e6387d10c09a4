package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the tests share: screens opened as Android would, taps, toasts, and the backend stand-ins
 * seeded through their own API. Each test starts from a fresh backend (a new Application).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * This must name the same bucket as the storage path used in
     * NewsAdminTest.failedUploadKeepsThePicture.
     */
    static final String BUCKET = "gs://your-project-id.appspot.com";

    /** Radar and satellite frames are http URLs: Picasso gets made-up frames, never the network. */
    @Before
    public void localFrames() {
        try {
            // The singleton can be set only once per sandbox, and a second attempt throws
            // IllegalStateException.
            Picasso.setSingletonInstance(new Picasso.Builder(app()).addRequestHandler(new RequestHandler() {
                @Override
                public boolean canHandleRequest(Request data) {
                    // Only web URLs are taken here. The file URLs of stored pictures go to
                    // Picasso's own handlers and load their real bytes.
                    return "http".equals(data.uri.getScheme()) || "https".equals(data.uri.getScheme());
                }

                @Override
                public Result load(Request request, int networkPolicy) {
                    // Every web frame becomes the same blank 8x4 bitmap.
                    return new Result(Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888), Picasso.LoadedFrom.NETWORK);
                }
            }).build());
        } catch (IllegalStateException alreadySet) {
            // An earlier test in this sandbox set it.
        }
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        // This runs only what is due now; delayed posts need idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows a screen as Android would and runs what it posted. */
    static <T extends Activity> T open(Class<T> screen) {
        return open(screen, new Intent(app(), screen));
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, as a real launch would.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /** The screen that from started last, asserted to be of the given class, opened. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // getNextStartedActivity consumes the intent, so a second call returns the one after it,
        // or null.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        // Screens are compared by class name, because the intent carries only the component.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return open(screen, intent);
    }

    static void click(Activity screen, int id) {
        // The idle afterwards runs whatever the click listener posted.
        screen.findViewById(id).performClick();
        idle();
    }

    /**
     * This does not idle; only the following click runs the screen's work.
     */
    static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of the last top toast (the screens' showbox), null when none was shown. */
    static String toast() {
        List<Toast> toasts = shadowOf(app()).getShownToasts();
        // Toasts are scanned newest first. Child 1 of a showbox layout is its TextView, because
        // the image is child 0.
        for (int i = toasts.size() - 1; i >= 0; i--) {
            if (toasts.get(i).getView() instanceof ViewGroup) {
                return ((TextView) ((ViewGroup) toasts.get(i).getView()).getChildAt(1)).getText().toString();
            }
        }
        return null;
    }

    /** Asserts that the last showbox said text, then forgets the toasts shown. */
    static void warned(String text) {
        assertEquals(text, toast());
        // The reset stops the next warned from matching this toast again.
        ShadowToast.reset();
    }

    /** Today plus offset days in the pattern, as the screens format dates. */
    static String day(int offset, String pattern) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, offset);
        // Locale.US keeps Western digits, e.g. offset 1 with "dd/MM/yyyy" gives tomorrow as
        // 02/12/2026 when today is 01/12/2026.
        return new SimpleDateFormat(pattern, Locale.US).format(date.getTime());
    }

    /** How the screens name the day offset days from today: "طقس يوم <Arabic weekday>  ". */
    static String dayLabel(int offset) {
        String[] names = {"الاحد", "الاثنين", "الثلاثاء", "الاربعاء", "الخميس", "الجمعه", "السبت"};
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DATE, offset);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so minus one indexes names starting at Sunday.
        // Monday, for example, is 2 and gives names[1].
        return "طقس يوم " + names[date.get(Calendar.DAY_OF_WEEK) - 1] + "  ";
    }

    static void noNetwork() {
        // With no active network info, Appfuns.isInternetAvailable returns false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    static DatabaseReference db(String path) {
        return FirebaseDatabase.getInstance().getReference().child(path);
    }

    static void put(String path, Object value) {
        // A null value deletes the node, which is how tests remove counters.
        db(path).setValue(value);
        idle();
    }

    /** The value at path: a String, Long or a Map for a node; null when absent. */
    static Object read(String path) {
        final Object[] value = new Object[1];
        // The listener is never removed. The value is whatever was delivered while idle() ran, or
        // null if nothing came.
        db(path).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    /** A signed-in account with password "secret1", its display name and f_utype when not null. */
    static FirebaseUser account(String email, String name, String type) {
        // The next line assumes the sign-up has already signed the new account in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (name != null) {
            user.updateProfile(new UserProfileChangeRequest.Builder().setDisplayName(name).build());
        }
        if (type != null) {
            // The type lives in the database under allusers/<uid>, not on the account.
            put("allusers/" + user.getUid() + "/f_utype", type);
        }
        idle();
        return user;
    }

    /** A post under node (forecast, genews or breakingnews) as the admin screens write it, seen 5 times. */
    static void post(String node, String id, String title, long counter, String pic, String picpath) {
        Map<String, Object> post = new HashMap<>();
        post.put("a_casttitle", title);
        post.put("b_castdes", "نص " + title);
        post.put("c_castpic", pic);
        post.put("d_castdate", "01/12/2026 10:00 AM");
        post.put("e_castid", id);
        // The counter is a long, so read returns it as a Long, e.g. 7L.
        post.put("f_idconter", counter);
        post.put("g_picpath", picpath);
        put(node + "/" + id, post);
        // View counts are stored as strings.
        put("viewcounts/" + id, "5");
    }

    /** Stores a picture in the storage stand-in at path; returns its download URL. */
    static String stored(String path) throws IOException {
        final String[] url = new String[1];
        // url stays null, and is returned as null, if the upload has not succeeded by the time
        // idle() returns.
        FirebaseStorage.getInstance().getReferenceFromUrl(BUCKET).child(path).putBytes(png(40, 20))
                .addOnSuccessListener(snapshot -> url[0] = snapshot.getDownloadUrl().toString());
        idle();
        return url[0];
    }

    static boolean exists(String fileUrl) {
        // This works because download URLs here are file URIs whose path is the stored file.
        return new File(Uri.parse(fileUrl).getPath()).exists();
    }

    static byte[] png(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Taps the screen's pick button, answers the gallery with a 300x100 picture, runs the cropper
     * the screen starts and hands its result back, as Android would.
     */
    static void pickPicture(Activity screen, int button) throws IOException {
        click(screen, button);
        // The pick request is consumed here, so the next call finds the crop request.
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        File file = File.createTempFile("picked", ".png", app().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(300, 100));
        }
        // The gallery's answer is a file URI in the cache directory.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Running the cropper as an activity produces the result code and intent that the screen
        // then receives.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadowOf(screen).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        idle();
    }
}
