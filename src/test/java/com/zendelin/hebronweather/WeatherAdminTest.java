/*
 * Drives the weather admin screens through the UI helpers inherited from AppTest and checks what
 * the saves leave in the database. Tests fill the add or update form with fill, press save, and
 * then read back two things: the dailyweather record keyed by the day in ddMMyyyy form, and
 * appsetteng/lastdate in dd/MM/yyyy form. Any test that needs other data puts it before opening
 * the screen it checks.
 */
package com.zendelin.hebronweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

public class WeatherAdminTest extends AppTest {
    /**
     * STATUS and ICON are parallel arrays: the saves store spinner position i as STATUS[i]
     * together with ICON[i], as the add and edit tests assert. Saved text is compared exactly, so
     * the spaces some entries carry matter.
     */
    static final String[] STATUS = {"السماء صافية ومشمسة", "غائم جزئي", "غائم", " ملبد بالغيوم", "غائم وممطر",
            "امطار متفرقة", "عواصفة رعدية", "تساقط للثلوج", "الجو مغبر "};
    static final String[] ICON = {"d01", "d02", "d03", "d04", "d09", "d10", "d11", "d13", "d50"};

    /**
     * Sets the high and low from the arguments and fixes humidity at 60 and wind at 12. One status
     * index then selects both the status text and the icon that get saved.
     */
    private static void fill(Activity screen, String max, String min, int status) {
        type(screen, R.id.edmax, max);
        type(screen, R.id.edmin, min);
        type(screen, R.id.edhum, "60");
        type(screen, R.id.edwspeed, "12");
        ((Spinner) screen.findViewById(R.id.spmax)).setSelection(status);
    }

    /** Each of the six buttons of the admin home opens its screen. */
    @Test
    public void adminHomeOpensItsSixScreens() {
        Adminprofile home = open(Adminprofile.class);
        int[] buttons = {R.id.btadddilayweather, R.id.btdayslist, R.id.btforecastlist, R.id.btaddgenews,
                R.id.btadmingennewslist, R.id.btbreakingnewslist};
        Class<?>[] screens = {Adddilayweather.class, Dayslist.class, Forecastlist.class, Addgenews.class,
                Admingennewslist.class, Breakingnewslist.class};
        // buttons[i] pairs with screens[i]. Each click on the same home screen is checked against
        // the next activity it started.
        for (int i = 0; i < buttons.length; i++) {
            click(home, buttons[i]);
            next(home, screens[i].asSubclass(Activity.class));
        }
    }

    /** A past lastdate gives today; each save stores the day with status and icon and moves on. */
    @Test
    public void addDailyWeatherSavesTheNextFreeDays() {
        Adddilayweather add = open(Adddilayweather.class);
        // Save i lands on the day i days from today. For example, i = 3 stores high "13" under
        // day(3) and moves lastdate to day(3), so after all nine saves the label shows day(9).
        for (int i = 0; i < STATUS.length; i++) {
            assertEquals(day(i, "dd/MM/yyyy"), text(add, R.id.tvlastdate));
            fill(add, "1" + i, "5", i);
            click(add, R.id.btaddws);
            assertEquals("تمت الاضافة بنجاح", toast());
            Map<?, ?> saved = (Map<?, ?>) read("dailyweather/" + day(i, "ddMMyyyy"));
            assertEquals("1" + i, saved.get("a_hdgree"));
            assertEquals("5", saved.get("b_ldgree"));
            assertEquals("60", saved.get("c_hum"));
            assertEquals("12", saved.get("d_winds"));
            assertEquals(STATUS[i], saved.get("e_wstatus"));
            assertEquals(ICON[i], saved.get("f_wpic"));
            assertEquals(day(i, "dd/MM/yyyy"), saved.get("timestamp"));
            assertEquals(day(i, "dd/MM/yyyy"), read("appsetteng/lastdate"));
            // The cleared high field shows that the form was reset for the next free day.
            assertEquals("", text(add, R.id.edmax));
        }
        assertEquals(day(STATUS.length, "dd/MM/yyyy"), text(add, R.id.tvlastdate));
    }

    /** A lastdate of today shows and uses tomorrow; a future lastdate shows the day after it. */
    @Test
    public void lastDateTodayOrLaterGivesTheFollowingDay() {
        // With lastdate at today, the form targets tomorrow. The null read below confirms that
        // nothing was written for today itself.
        put("appsetteng/lastdate", day(0, "dd/MM/yyyy"));
        Adddilayweather add = open(Adddilayweather.class);
        assertEquals(day(1, "dd/MM/yyyy"), text(add, R.id.tvlastdate));
        fill(add, "20", "10", 0);
        click(add, R.id.btaddws);
        assertEquals("20", ((Map<?, ?>) read("dailyweather/" + day(1, "ddMMyyyy"))).get("a_hdgree"));
        assertNull(read("dailyweather/" + day(0, "ddMMyyyy")));
        assertEquals(day(1, "dd/MM/yyyy"), read("appsetteng/lastdate"));

        // A fresh screen is opened after the put, and a lastdate five days ahead makes it show day
        // 6.
        put("appsetteng/lastdate", day(5, "dd/MM/yyyy"));
        assertEquals(day(6, "dd/MM/yyyy"), text(open(Adddilayweather.class), R.id.tvlastdate));
    }

    /** With no lastdate yet, today is the first free date and a save goes there. */
    @Test
    public void missingLastDateStartsToday() {
        // Putting null removes lastdate entirely rather than storing an empty value.
        put("appsetteng/lastdate", null);
        Adddilayweather add = open(Adddilayweather.class);
        assertEquals(day(0, "dd/MM/yyyy"), text(add, R.id.tvlastdate));
        fill(add, "20", "10", 0);
        click(add, R.id.btaddws);
        assertEquals("20", ((Map<?, ?>) read("dailyweather/" + day(0, "ddMMyyyy"))).get("a_hdgree"));
        assertEquals(day(0, "dd/MM/yyyy"), read("appsetteng/lastdate"));
    }

    /** An empty high or low gives the warning and saves nothing. */
    @Test
    public void emptyHighOrLowIsRefused() {
        Adddilayweather add = open(Adddilayweather.class);
        // Each case leaves exactly one of the two required fields empty. A null read of the whole
        // dailyweather node means no day record exists, and lastdate keeps its starting value.
        String[][] cases = {{"", "10"}, {"20", ""}};
        for (String[] values : cases) {
            fill(add, values[0], values[1], 2);
            click(add, R.id.btaddws);
            warned("الرجاء تعبئة الحقول");
            assertNull(read("dailyweather"));
            assertEquals("01/01/2026", read("appsetteng/lastdate"));
        }
    }

    /** Five days listed; a day's record fills the form (spinner from the icon) and is saved back. */
    @Test
    public void editDailyWeatherFromTheDaysList() {
        // Stores a day-2 record with status 6, so opening it must put the spinner back at position
        // 6.
        Map<String, Object> record = new HashMap<>();
        record.put("a_hdgree", "20");
        record.put("b_ldgree", "11");
        record.put("c_hum", "55");
        record.put("d_winds", "14");
        record.put("e_wstatus", STATUS[6]);
        record.put("f_wpic", ICON[6]);
        record.put("timestamp", day(2, "dd/MM/yyyy"));
        put("dailyweather/" + day(2, "ddMMyyyy"), record);
        Dayslist list = open(Dayslist.class);
        int[] buttons = {R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5};
        for (int i = 0; i < 5; i++) {
            // Each button's text is dayLabel(i) followed by the date i days ahead, so bt3 stands
            // for day 2, the day that has the record.
            assertEquals(dayLabel(i) + day(i, "dd/MM/yyyy"), text(list, buttons[i]));
        }
        click(list, R.id.bt3);
        Updatedilayweather edit = next(list, Updatedilayweather.class);
        assertEquals(text(list, R.id.bt3), text(edit, R.id.tvlastdate));
        assertEquals("20", text(edit, R.id.edmax));
        assertEquals("11", text(edit, R.id.edmin));
        assertEquals("55", text(edit, R.id.edhum));
        assertEquals("14", text(edit, R.id.edwspeed));
        assertEquals(6, ((Spinner) edit.findViewById(R.id.spmax)).getSelectedItemPosition());

        // Only the high, the humidity and the status change, so the saved low must stay "11" and
        // the status and icon must both move to index 3.
        type(edit, R.id.edmax, "23");
        type(edit, R.id.edhum, "70");
        ((Spinner) edit.findViewById(R.id.spmax)).setSelection(3);
        click(edit, R.id.btupdate);
        assertEquals("تم التعديل بنجاح", toast());
        Map<?, ?> saved = (Map<?, ?>) read("dailyweather/" + day(2, "ddMMyyyy"));
        assertEquals("23", saved.get("a_hdgree"));
        assertEquals("11", saved.get("b_ldgree"));
        assertEquals("70", saved.get("c_hum"));
        assertEquals(STATUS[3], saved.get("e_wstatus"));
        assertEquals(ICON[3], saved.get("f_wpic"));
        // After the update the editor returns to Dayslist, and the list itself must not have
        // started a second editor.
        next(edit, Dayslist.class);
        assertNull("the list reopened the editor", shadowOf(list).getNextStartedActivity());
    }

    /** A day with no record gives the warning and opens nothing. */
    @Test
    public void dayWithoutRecordIsRefused() {
        Dayslist list = open(Dayslist.class);
        click(list, R.id.bt1);
        assertEquals("لم تقم بإضافة حالة الطقس لهذا اليوم !!", toast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    /** Without a network both save buttons warn and write nothing. */
    @Test
    public void saveWithoutNetworkIsRefused() {
        // Presets a single field so the update case can show that nothing was written: a_hdgree
        // stays "20" and b_ldgree stays absent.
        put("dailyweather/" + day(0, "ddMMyyyy") + "/a_hdgree", "20");
        noNetwork();
        Adddilayweather add = open(Adddilayweather.class);
        fill(add, "30", "10", 1);
        click(add, R.id.btaddws);
        warned("لا يوجد انترنت");
        assertEquals("01/01/2026", read("appsetteng/lastdate"));

        // The editor is opened directly with the two extras it takes: dateid in the key form and
        // datetxt in the label form.
        Updatedilayweather edit = open(Updatedilayweather.class, new Intent(app(), Updatedilayweather.class)
                .putExtra("dateid", day(0, "ddMMyyyy")).putExtra("datetxt", day(0, "dd/MM/yyyy")));
        fill(edit, "30", "10", 1);
        click(edit, R.id.btupdate);
        warned("لا يوجد انترنت");
        assertEquals("20", read("dailyweather/" + day(0, "ddMMyyyy") + "/a_hdgree"));
        assertNull(read("dailyweather/" + day(0, "ddMMyyyy") + "/b_ldgree"));
        assertNull(shadowOf(edit).getNextStartedActivity());
    }
}
