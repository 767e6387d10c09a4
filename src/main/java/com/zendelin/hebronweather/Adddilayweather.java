/*
 * Lets a user enter one day's weather (high, low, humidity, wind speed and a condition picked from
 * a spinner) and stores it in Firebase Realtime Database under dailyweather, keyed by the target
 * day. The target day comes from the appsetteng/lastdate node. A listener keeps the lastdate field
 * in step with that node and shows the next free day. getlastdate turns lastdate into a base date
 * plus the stdate flag that says whether one day must be added. Saving writes the record and then
 * writes its day back to lastdate, which fires the listener again so the shown day moves on.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The next free day is max(today, stored day plus one): with a stored day before today the record
 * goes to today, and with a stored day equal to or after today it goes to the day after the stored
 * one.
 */
public class Adddilayweather extends AppCompatActivity {
    FirebaseUser user;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    /**
     * Kept so onDestroy can detach the same listener that onCreate attached to myRef.
     */
    private ValueEventListener lastdateListener;
    String uid;
    String upic;
    String uname;
    String ustatus;
    String uemail;
    Button btaddws;
    ImageButton imback;
    EditText edmax, edmin, edhum, edwspeed;
    Spinner spmax;
    /**
     * Used here only for the connectivity check before saving and for showing message boxes with a
     * warning or success drawable.
     */
    Appfuns funs = new Appfuns();
    TextView tvlastdate;
    /**
     * Holds the last raw dd/MM/yyyy string read from the lastdate node; getlastdate parses it, and
     * the listener is the only place that sets it.
     */
    String lastdate = "";
    /**
     * Set only by getlastdate: "0" means the base date is already the free day, and "1" means one
     * day must be added to it.
     */
    String stdate;
    /**
     * getlastdate's result, kept in a field so that when both parses fail the value from an
     * earlier call is returned.
     */
    Date thisdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adddilayweather);
        spmax = findViewById(R.id.spmax);
        tvlastdate = findViewById(R.id.tvlastdate);
        edmax = findViewById(R.id.edmax);
        edmin = findViewById(R.id.edmin);
        edhum = findViewById(R.id.edhum);
        edwspeed = findViewById(R.id.edwspeed);
        btaddws = findViewById(R.id.btaddws);
        imback = findViewById(R.id.imback);
        // The back key is disabled (see onBackPressed), so this button is the way out of the
        // screen.
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Adminprofile.class));
            }
        });
        // The order of these entries must match the case numbers in getwicon, since only the
        // selected position is used to pick the icon.
        List<String> categories = new ArrayList<>();
        categories.add("السماء صافية ومشمسة");
        categories.add("غائم جزئي");
        categories.add("غائم");
        categories.add(" ملبد بالغيوم");
        categories.add("غائم وممطر");
        categories.add("امطار متفرقة");
        categories.add("عواصفة رعدية");
        categories.add("تساقط للثلوج");
        categories.add("الجو مغبر ");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getApplicationContext(), android.R.layout.simple_spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmax.setAdapter(dataAdapter);
        user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
        } else {
        }
        // Read by the listener below and written on each save, so the shown day and the stored day
        // always come from the same node.
        myRef = FirebaseDatabase.getInstance().getReference().child("appsetteng").child("lastdate");
        // Fires once with the current value and again on every change, including the change made
        // by this screen's own save.
        lastdateListener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String value = dataSnapshot.getValue(String.class);
                // value is null when the "lastdate" node does not exist, as on an empty database;
                // a date in the past then makes today the first free date.
                lastdate = value != null ? value : "01/01/1970";
                // getlastdate must run before stdate is read, because it is what sets stdate.
                Date dt = getlastdate();
                Calendar c = Calendar.getInstance();
                c.setTime(dt);
                // Adds a day when the stored day is today or later, so that day is not reused;
                // with a past stored day, today itself is shown.
                if (stdate.equalsIgnoreCase("1")) {
                    c.add(Calendar.DATE, 1);
                }
                dt = c.getTime();
                // Locale.US keeps the digits Western whatever the device language, so the text
                // stays parseable by getlastdate.
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                String strDate2 = sdf2.format(dt);
                tvlastdate.setText(strDate2);
            }

            @Override
            public void onCancelled(DatabaseError error) {

            }
        });
        // Builds and writes one day's record; the day is computed again here from the current
        // lastdate rather than read back from tvlastdate.
        btaddws.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    if (funs.isInternetAvailable(Adddilayweather.this)) {
                        // Only high and low are required; humidity and wind speed are stored as
                        // empty strings when left blank.
                        if (edmax.length() > 0 && edmin.length() > 0) {
                            // Disabled while the writes are queued; the writes are not awaited, so
                            // it is re-enabled right after they are issued.
                            btaddws.setEnabled(false);
                            myRef2 = FirebaseDatabase.getInstance().getReference().child("dailyweather");
                            int indexspch = spmax.getSelectedItemPosition();
                            // Position 0 gives "d01" and position 8 gives "d50"; any other
                            // position gives the fallback code.
                            String iconws = getwicon(indexspch);
                            Map<String, Object> map = new HashMap<>();
                            myRef2.updateChildren(map);
                            // Same day computation as the listener, so the saved day matches what
                            // tvlastdate shows when lastdate has not changed in between.
                            Date dt = getlastdate();
                            Calendar c = Calendar.getInstance();
                            c.setTime(dt);
                            if (stdate.equalsIgnoreCase("1")) {
                                c.add(Calendar.DATE, 1);
                            }
                            dt = c.getTime();
                            // ddMMyyyy has no slashes, so the day works as a database key; saving
                            // twice to the same day merges into one node.
                            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
                            String strDate = sdf.format(dt);
                            DatabaseReference message_root = myRef2.child(strDate);
                            Map<String, Object> map2 = new HashMap<>();
                            map2.put("a_hdgree", edmax.getText().toString());
                            map2.put("b_ldgree", edmin.getText().toString());
                            map2.put("c_hum", edhum.getText().toString());
                            map2.put("d_winds", edwspeed.getText().toString());
                            map2.put("e_wstatus", spmax.getSelectedItem().toString());
                            map2.put("f_wpic", iconws);
                            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
                            String strDate2 = sdf2.format(dt);
                            // The readable dd/MM/yyyy form is stored in the record and, just
                            // below, as the new lastdate.
                            map2.put("timestamp", strDate2);
                            message_root.updateChildren(map2);
                            // Writing lastdate triggers the listener, which then sees a stored day
                            // of today or later and shows the following day.
                            myRef.setValue(strDate2);
                            edmin.setText("");
                            edmax.setText("");
                            edhum.setText("");
                            edwspeed.setText("");
                            btaddws.setEnabled(true);
                            funs.showbox("تمت الاضافة بنجاح", R.drawable.sucssful, Adddilayweather.this);
                        } else {
                            funs.showbox("الرجاء تعبئة الحقول", R.drawable.warning, Adddilayweather.this);
                        }
                    } else {
                        funs.showbox("لا يوجد انترنت", R.drawable.warning, Adddilayweather.this);
                    }
                } catch (Exception e) {
                    btaddws.setEnabled(true);
                    funs.showbox("حدث خطا ما !!", R.drawable.warning, Adddilayweather.this);
                }
            }
        });

    }

    /**
     * Maps a spinner position to the icon code saved in f_wpic; the cases follow the order of the
     * categories list in onCreate.
     */
    public String getwicon(int wtxtindex) {
        String wicon;
        switch (wtxtindex) {
            case 0:
                wicon = "d01";
                break;
            case 1:
                wicon = "d02";
                break;
            case 2:
                wicon = "d03";
                break;
            case 3:
                wicon = "d04";
                break;
            case 4:
                wicon = "d09";
                break;
            case 5:
                wicon = "d10";
                break;
            case 6:
                wicon = "d11";
                break;
            case 7:
                wicon = "d13";
                break;
            case 8:
                wicon = "d50";
                break;
            // Reached for any position outside 0 to 8, for example -1 when nothing is selected.
            default:
                wicon = "ic_launcher";
        }
        return wicon;
    }

    /**
     * Compares the stored day with today at day precision, sets stdate and returns the base date
     * to which the callers may add one day.
     */
    public Date getlastdate() {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        // Formatting today and parsing it back below drops the time of day, so the comparison is
        // by calendar day only.
        String strDate = sdf.format(c.getTime());
        try {
            // Fallback value in case the comparison below throws after this succeeds; a failure
            // here is ignored.
            thisdate = sdf.parse(lastdate);
        } catch (Exception e) {

        }
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
            Date date1 = formatter.parse(lastdate);
            Date date2 = formatter.parse(strDate);
            // Stored day before today: the base is today and no day is added, so the free day is
            // today.
            if (date1.compareTo(date2) < 0) {
                Toast.makeText(getApplicationContext(), " التاريخ الحالي 0 " + date2, Toast.LENGTH_SHORT).show();
                stdate = "0";
                thisdate = date2;
            } else if (date1.compareTo(date2) == 0) {
                Toast.makeText(getApplicationContext(), "لتاريخ الحالي 1 ", Toast.LENGTH_SHORT).show();
                stdate = "1";
                thisdate = date2;
            } else if (date1.compareTo(date2) > 0) {
                Toast.makeText(getApplicationContext(), "التاريخ المسجل", Toast.LENGTH_SHORT).show();
                stdate = "1";
                thisdate = date1;

            }

        } catch (Exception e) {
            // Shows the exception text; stdate and thisdate keep whatever values they had before.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        return thisdate;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the listener so database changes no longer reach this activity's views after it
        // is destroyed.
        myRef.removeEventListener(lastdateListener);
    }

    /**
     * Empty body, so the system back key does nothing on this screen.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The dt parameter is not used; the result is always for the current day.
     */
    public String getday(int dt) {
        int dday = -1;
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 0);
        Date d = c.getTime();
        // The pattern gives the weekday name in the device's default locale; only English names
        // match the cases below.
        String dayOfTheWeek = (String) DateFormat.format("EEEE", d);
        switch (dayOfTheWeek) {
            case "Sunday":
                dday = 0;
                break;
            case "Monday":
                dday = 1;
                break;
            case "Tuesday":
                dday = 2;
                break;
            case "Wednesday":
                dday = 3;
                break;
            case "Thursday":
                dday = 4;
                break;
            case "Friday":
                dday = 5;
                break;
            case "Saturday":
                dday = 6;
                break;
        }
        // When no English name matched, dday stays -1, no case applies and the locale's own name
        // is returned unchanged.
        switch (dday) {
            case 0:
                dayOfTheWeek = "الاحد";
                break;
            case 1:
                dayOfTheWeek = "الاثنين";
                break;
            case 2:
                dayOfTheWeek = "الثلاثاء";
                break;
            case 3:
                dayOfTheWeek = "الاربعاء";
                break;
            case 4:
                dayOfTheWeek = "الخميس";
                break;
            case 5:
                dayOfTheWeek = "الجمعه";
                break;
            case 6:
                dayOfTheWeek = "السبت";
                break;
        }
        return dayOfTheWeek;
    }

}
