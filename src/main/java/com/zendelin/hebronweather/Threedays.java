/*
 * Shows a three-day forecast for today, tomorrow and the day after, read from the Firebase
 * Realtime Database. onCreate formats each date as a key under dailyweather and attaches one value
 * listener per day. Each listener reads that node's children in a fixed order into the day's
 * string fields, then fills the day's text views and icon button. getweathericon maps the stored
 * icon code to a drawable, and getday builds the weekday label from an offset in days. The
 * listeners stay attached until onDestroy removes all three, and the back button opens the user
 * profile screen.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class Threedays extends AppCompatActivity {


    TextView tvh1, tvl1, tvd1, tvhum1, tvwinds1, tvws1;
    TextView tvh2, tvl2, tvd2, tvhum2, tvwinds2, tvws2;
    TextView tvh3, tvl3, tvd3, tvhum3, tvwinds3, tvws3;
    ImageButton imback, im1, im2, im3;
    /**
     * Parsed values for day one; they persist between callbacks, so a later failed read still
     * shows the last stored date in its label.
     */
    String hdgree, ldgree, hum, winds, wstatus, wpic, wdate;
    String hdgree2, ldgree2, hum2, winds2, wstatus2, wpic2, wdate2;
    String hdgree3, ldgree3, hum3, winds3, wstatus3, wpic3, wdate3;


    FirebaseUser user;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    private DatabaseReference myRef3;
    /**
     * Registrations returned by addValueEventListener, kept so onDestroy can detach exactly these
     * listeners from their references.
     */
    private ValueEventListener listener, listener2, listener3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_threedays);


        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Day one

        tvh1 = findViewById(R.id.tvh1);
        tvl1 = findViewById(R.id.tvl1);
        tvd1 = findViewById(R.id.tvd1);
        tvws1 = findViewById(R.id.tvws1);
        tvhum1 = findViewById(R.id.tvhum1);
        tvwinds1 = findViewById(R.id.tvwi1);

        im1 = findViewById(R.id.im1);

        // Day two

        tvh2 = findViewById(R.id.tvh2);
        tvl2 = findViewById(R.id.tvl2);
        tvd2 = findViewById(R.id.tvd2);
        tvws2 = findViewById(R.id.tvws2);
        tvhum2 = findViewById(R.id.tvhum2);
        tvwinds2 = findViewById(R.id.tvwi2);

        im2 = findViewById(R.id.im2);

        // Day three

        tvh3 = findViewById(R.id.tvh3);
        tvl3 = findViewById(R.id.tvl3);
        tvd3 = findViewById(R.id.tvd3);
        tvws3 = findViewById(R.id.tvws3);
        tvhum3 = findViewById(R.id.tvhum3);
        tvwinds3 = findViewById(R.id.tvwi3);

        im3 = findViewById(R.id.im3);

        // c is today; c2 and c3 are separate instances moved forward one and two days, so Calendar
        // rolls over the month and year as needed. For example, adding 1 to the last day of a
        // month gives the first of the next.
        Calendar c = Calendar.getInstance();

        Calendar c2 = java.util.Calendar.getInstance();
        c2.add(Calendar.DATE, 1);


        Calendar c3 = java.util.Calendar.getInstance();
        c3.add(Calendar.DATE, 2);


        // The pattern gives a two-digit day, a two-digit month and a four-digit year with no
        // separators, so day 5 of month 3 yields "0503" followed by the year. Locale.US keeps the
        // key's digits the same whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy", Locale.US);
        String strDate = sdf.format(c.getTime());

        String strDate2 = sdf.format(c2.getTime());

        String strDate3 = sdf.format(c3.getTime());


        imback = findViewById(R.id.imback);


        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Userprofile.class));
            }
        });

        // Each day's listener watches its own child of dailyweather, keyed by that day's date
        // string; the three callbacks write to separate fields and separate rows of views.
        myRef = FirebaseDatabase.getInstance().getReference()
                .child("dailyweather").child(strDate);
        // addValueEventListener fires again whenever the node changes, so the fields are
        // overwritten on every update until onDestroy removes the listener.
        listener = myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    // Children are read in order: high, low, humidity, wind, status, icon, date
                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                    // Each pass consumes seven children, so with exactly seven children the loop
                    // runs once. If the count is not a multiple of seven, next() throws
                    // NoSuchElementException and the catch shows dashes; a value that is not a
                    // String throws ClassCastException with the same result.
                    while (i.hasNext()) {

                        hdgree = (String) i.next().getValue();
                        ldgree = (String) i.next().getValue();
                        hum = (String) i.next().getValue();
                        winds = (String) i.next().getValue();
                        wstatus = (String) i.next().getValue();
                        wpic = (String) i.next().getValue();
                        wdate = (String) i.next().getValue();
                    }

                    // If the node has no children, the loop is skipped and the fields keep their
                    // previous values, which are null on the first callback, so this would read
                    // "null°". getweathericon then throws NullPointerException on the null code,
                    // and the catch replaces these labels with dashes.
                    tvh1.setText(hdgree + "°");
                    tvl1.setText(ldgree + "°");
                    tvd1.setText("طقس يوم " +getday(0) + "  " + wdate);
                    // If getweathericon throws here, the three labels below keep their previous
                    // text until the catch overwrites them.
                    im1.setBackgroundResource(getweathericon(wpic));
                    tvhum1.setText(hum);
                    tvws1.setText(wstatus);
                    tvwinds1.setText(winds);


                } catch (Exception ex) {

                    // The icon button is left unchanged, and the date label still uses wdate,
                    // which holds the last successfully read date or null.
                    tvh1.setText("--");
                    tvl1.setText("--");
                    tvd1.setText("طقس يوم " +getday(0) + "  " + wdate);
                    tvhum1.setText("--");
                    tvws1.setText("--");
                    tvwinds1.setText("--");


                }


            }


            // A cancelled read is reported only as a short toast; the day's views keep whatever
            // they showed before.
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

                Toast.makeText(getApplicationContext(), "Failed to read value." + databaseError.toException(), Toast.LENGTH_SHORT).show();

            }
        });

        myRef2 = FirebaseDatabase.getInstance().getReference()
                .child("dailyweather").child(strDate2);
        // Same parsing as day one, into the second set of fields and the second row of views, with
        // getday(1) for tomorrow's name.
        listener2 = myRef2.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                    while (i.hasNext()) {

                        hdgree2 = (String) i.next().getValue();
                        ldgree2 = (String) i.next().getValue();
                        hum2 = (String) i.next().getValue();
                        winds2 = (String) i.next().getValue();
                        wstatus2 = (String) i.next().getValue();
                        wpic2 = (String) i.next().getValue();
                        wdate2 = (String) i.next().getValue();
                    }

                    tvh2.setText(hdgree2 + "°");
                    tvl2.setText(ldgree2 + "°");
                    tvd2.setText("طقس يوم " + getday(1) + "  " + wdate2);
                    im2.setBackgroundResource(getweathericon(wpic2));
                    tvhum2.setText(hum2);
                    tvws2.setText(wstatus2);
                    tvwinds2.setText(winds2);


                } catch (Exception ex) {

                    tvh2.setText("--");
                    tvl2.setText("--");
                    tvd2.setText("طقس يوم " + getday(1) + "  " + wdate2);
                    tvhum2.setText("--");
                    tvws2.setText("--");
                    tvwinds2.setText("--");


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

                Toast.makeText(getApplicationContext(), "Failed to read value." + databaseError.toException(), Toast.LENGTH_SHORT).show();

            }
        });

        myRef3 = FirebaseDatabase.getInstance().getReference()
                .child("dailyweather").child(strDate3);

        // Same again for day three, using offset 2.
        listener3 = myRef3.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
                    while (i.hasNext()) {

                        hdgree3 = (String) i.next().getValue();
                        ldgree3 = (String) i.next().getValue();
                        hum3 = (String) i.next().getValue();
                        winds3 = (String) i.next().getValue();
                        wstatus3 = (String) i.next().getValue();
                        wpic3 = (String) i.next().getValue();
                        wdate3 = (String) i.next().getValue();
                    }

                    tvh3.setText(hdgree3 + "°");
                    tvl3.setText(ldgree3 + "°");
                    tvd3.setText("طقس يوم " + getday(2) + "  " + wdate3);
                    im3.setBackgroundResource(getweathericon(wpic3));
                    tvhum3.setText(hum3);
                    tvws3.setText(wstatus3);
                    tvwinds3.setText(winds3);


                } catch (Exception ex) {

                    tvh3.setText("--");
                    tvl3.setText("--");
                    tvd3.setText("طقس يوم " + getday(2) + "  " + wdate3);
                    tvhum3.setText("--");
                    tvws3.setText("--");
                    tvwinds3.setText("--");


                }


            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Failed to read value

                Toast.makeText(getApplicationContext(), "Failed to read value." + databaseError.toException(), Toast.LENGTH_SHORT).show();

            }
        });






    }// end onCreate

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching the listeners stops further callbacks from writing into the views of a
        // destroyed activity; each reference needs its own listener object, which is why all three
        // were stored.
        myRef.removeEventListener(listener);
        myRef2.removeEventListener(listener2);
        myRef3.removeEventListener(listener3);
    }






    public int getweathericon(String icon) {

        int wicon;
        // A switch on a String calls hashCode on it, so a null code throws NullPointerException
        // here; the callers' catch blocks handle that case.
        switch (icon) {
            case ("d01"):
                // Each listed code maps to the drawable resource of the same name, for example
                // "d10" gives R.drawable.d10.
                wicon = R.drawable.d01;
                break;


            case ("n01"):
                wicon = R.drawable.n01;
                break;


            case ("d02"):
                wicon = R.drawable.d02;
                break;


            case ("n02"):
                wicon = R.drawable.n02;
                break;


            case ("d03"):
                wicon = R.drawable.d03;
                break;


            case ("n03"):
                wicon = R.drawable.n03;
                break;


            case ("d04"):
                wicon = R.drawable.d04;
                break;


            case ("n04"):
                wicon = R.drawable.n04;
                break;


            case ("d09"):
                wicon = R.drawable.d09;
                break;


            case ("n09"):
                wicon = R.drawable.n09;
                break;


            case ("d10"):
                wicon = R.drawable.d10;
                break;


            case ("n10"):
                wicon = R.drawable.n10;
                break;


            case ("d11"):
                wicon = R.drawable.d11;
                break;


            case ("n11"):
                wicon = R.drawable.n11;
                break;


            case ("d13"):
                wicon = R.drawable.d13;
                break;


            case ("n13"):
                wicon = R.drawable.n13;
                break;


            case ("d50"):
                wicon = R.drawable.d50;
                break;


            case ("n50"):
                wicon = R.drawable.n50;
                break;


            default:
                // Any code outside the listed set, including a different case such as "D01", falls
                // back to the launcher icon instead of failing.
                wicon = R.drawable.ic_launcher;
                break;


        }// End Switch


        return wicon;
    }




    public String getday(int dt) {


        // A fresh Calendar is made on each call, so the offset counts from the current moment;
        // getday(2) called on a Friday returns Sunday's label.
        Calendar c = Calendar.getInstance();
        c.add(java.util.Calendar.DATE, dt);

        Date d = c.getTime();
        // android.text.format.DateFormat formats with the device's default locale, so "EEEE"
        // yields the full weekday name in that language.
        String dayOfTheWeek = (String) DateFormat.format("EEEE", d);

        // Only the seven English names are replaced with the labels used on screen. Any other
        // string, such as a name in another language, falls to default and is returned unchanged.
        switch (dayOfTheWeek) {
            case ("Sunday"):
                dayOfTheWeek = "الاحد";
                break;
            case ("Monday"):
                dayOfTheWeek = "الاثنين";
                break;
            case ("Tuesday"):
                dayOfTheWeek = "الثلاثاء";
                break;
            case ("Wednesday"):
                dayOfTheWeek = "الاربعاء";
                break;
            case ("Thursday"):
                dayOfTheWeek = "الخميس";
                break;
            case ("Friday"):
                dayOfTheWeek = "الجمعه";
                break;
            case ("Saturday"):
                dayOfTheWeek = "السبت";
                break;
            default:
                break;

        }

        return dayOfTheWeek;

    }



}// End Class
