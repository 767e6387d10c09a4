/*
 * Robolectric tests for the signed-in user's screens: the home screen's six buttons, the three-day
 * forecast built from dailyweather records, the radar and satellite frame loops, and what these
 * screens do once closed. Each test seeds the database with put, opens a screen and checks its
 * views, advancing the main looper with idleFor when time must pass. The loop check reads
 * Picasso's log to learn which frame was requested last, then compares it with the highlighted
 * label. Each step of the loop check must see exactly one label highlighted, the one matching that
 * frame.
 */
package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

public class UserScreensTest extends AppTest {

    /**
     * Buttons and screens are paired by index, so the two arrays must keep the same length and
     * order; each click is matched to its screen by next before the following click.
     */
    @Test
    public void userHomeOpensItsSixScreens() {
        Userprofile home = open(Userprofile.class);
        int[] buttons = {R.id.btthreedays, R.id.btlistforecast, R.id.btgenewslist, R.id.btlistbreakingnews,
                R.id.btrainradar, R.id.btstaliteimage};
        Class<?>[] screens = {Threedays.class, Listforecast.class, Genewslist.class, Listbreakingnews.class,
                Rainradar.class, Staliteimage.class};
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            next(home, screens[i].asSubclass(android.app.Activity.class));
        }
    }

    /** Today and tomorrow from dailyweather with their icons; the day after, missing, shows --. */
    @Test
    public void threeDaysShowTheWeatherAndDashesForAMissingDay() {
        // Records are keyed by the date as ddMMyyyy for today and tomorrow only, so the third day
        // has no record and must fall back to dashes.
        put("dailyweather/" + day(0, "ddMMyyyy"), weather("31", "18", "40%", "12", "مشمس", "d01", day(0, "dd/MM/yyyy")));
        put("dailyweather/" + day(1, "ddMMyyyy"), weather("25", "14", "70%", "30", "ماطر", "n10", day(1, "dd/MM/yyyy")));
        Threedays screen = open(Threedays.class);
        int[][] ids = {{R.id.tvd1, R.id.tvh1, R.id.tvl1, R.id.tvhum1, R.id.tvwi1, R.id.tvws1},
                {R.id.tvd2, R.id.tvh2, R.id.tvl2, R.id.tvhum2, R.id.tvwi2, R.id.tvws2},
                {R.id.tvd3, R.id.tvh3, R.id.tvl3, R.id.tvhum3, R.id.tvwi3, R.id.tvws3}};
        String[][] shown = {{"31°", "18°", "40%", "12", "مشمس"}, {"25°", "14°", "70%", "30", "ماطر"},
                {"--", "--", "--", "--", "--"}};
        for (int d = 0; d < 3; d++) {
            String label = dayLabel(d);
            String date = text(screen, ids[d][0]);
            // The first two labels are the day label followed by the stored date; the third is
            // checked only by its prefix, since no record supplies its date.
            assertTrue(date, d < 2 ? date.equals(label + day(d, "dd/MM/yyyy")) : date.startsWith(label));
            // Column 0 holds the date, so field f is compared with shown[d][f - 1].
            for (int f = 1; f < 6; f++) {
                assertEquals(shown[d][f - 1], text(screen, ids[d][f]));
            }
        }
        // Each getDrawable call returns a new object, so the same icon is recognised by equal
        // constant state rather than by identity.
        assertEquals(app().getDrawable(R.drawable.d01).getConstantState(),
                ((ImageView) screen.findViewById(R.id.im1)).getBackground().getConstantState());
        assertEquals(app().getDrawable(R.drawable.n10).getConstantState(),
                ((ImageView) screen.findViewById(R.id.im2)).getBackground().getConstantState());
    }

    /** Ten radar frames, one every 2 s, looping; the label of the frame on screen highlighted. */
    @Test
    public void rainRadarLoopsTenFramesHighlightingTheShownOne() throws InterruptedException {
        loop(Rainradar.class, new int[] {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6, R.id.tv7,
                R.id.tv8, R.id.tv9, R.id.tv10});
    }

    /** Six satellite frames, the same way. */
    @Test
    public void satelliteImagesLoopSixFramesHighlightingTheShownOne() throws InterruptedException {
        loop(Staliteimage.class, new int[] {R.id.tv1, R.id.tv2, R.id.tv3, R.id.tv4, R.id.tv5, R.id.tv6});
    }

    /**
     * Twice around the loop: frame Row=i is loaded into the view (read from Picasso's request log),
     * label i alone highlighted, the next frame 2 s later.
     */
    private static void loop(Class<? extends Activity> screenClass, int[] labels) throws InterruptedException {
        Picasso.with(app()).setLoggingEnabled(true);
        Activity screen = open(screenClass);
        // Steps run from 0 to 2n inclusive, wrapping twice; with 10 labels, step 10 expects Row=0
        // again and step 20 does too.
        for (int step = 0; step <= 2 * labels.length; step++) {
            String frame = null;
            // The last log message containing Row= is the most recent frame request.
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Picasso")) {
                frame = item.msg.contains("Row=") ? item.msg : frame;
            }
            assertTrue(frame, frame.contains("Row=" + step % labels.length + "&"));
            for (int i = 0; i < labels.length; i++) {
                int color = ((ColorDrawable) screen.findViewById(labels[i]).getBackground()).getColor();
                assertEquals("step " + step + " label " + i, i == step % labels.length ? 0xFF4A148C : 0xFF212121, color);
            }
            // Advancing 2 s of main-looper time lets the screen's timer move to the next frame.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        ImageView image = screen.findViewById(R.id.imr);
        // Picasso decodes off the main thread, so this polls up to 50 times at 100 ms each (5 s);
        // by the assertion message, an intrinsic width of 8 means a frame has replaced the
        // placeholder.
        for (int i = 0; i < 50 && image.getDrawable().getIntrinsicWidth() != 8; i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("a frame, not the placeholder", 8, image.getDrawable().getIntrinsicWidth());
        Picasso.with(app()).setLoggingEnabled(false);
    }

    /** A closed screen no longer follows its day's record nor moves its frames. */
    @Test
    public void closedScreensStopUpdating() {
        ActivityController<Threedays> days = Robolectric.buildActivity(Threedays.class).setup();
        idle();
        // The screen is destroyed before the record is written, so a listener left attached would
        // fill tvh1; the dashes show it took nothing.
        days.pause().stop().destroy();
        put("dailyweather/" + day(0, "ddMMyyyy"), weather("31", "18", "40%", "12", "مشمس", "d01", day(0, "dd/MM/yyyy")));
        assertEquals("--", text(days.get(), R.id.tvh1));
        for (Class<? extends Activity> loop : new Class[] {Rainradar.class, Staliteimage.class}) {
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(loop).setup();
            idle();
            screen.pause().stop().destroy();
            // At 2 s a frame, 6 s would move a running loop three steps; tv1 still being
            // highlighted shows the timer stopped.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            int color = ((ColorDrawable) screen.get().findViewById(R.id.tv1).getBackground()).getColor();
            assertEquals(loop.getSimpleName(), 0xFF4A148C, color);
        }
    }

    /** A dailyweather record as Adddilayweather writes it. */
    private static Map<String, Object> weather(String high, String low, String hum, String wind, String status,
            String icon, String date) {
        // Field keys follow the names the three-day screen reads: a_ through f_ plus timestamp.
        Map<String, Object> day = new HashMap<>();
        day.put("a_hdgree", high);
        day.put("b_ldgree", low);
        day.put("c_hum", hum);
        day.put("d_winds", wind);
        day.put("e_wstatus", status);
        day.put("f_wpic", icon);
        day.put("timestamp", date);
        return day;
    }
}
