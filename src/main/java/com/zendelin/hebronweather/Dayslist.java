/*
 * Lists today and the next four days as buttons, each labelled with an Arabic weekday name and a
 * dd/MM/yyyy date. A tap reads the "dailyweather" node of Firebase Realtime Database once. If a
 * child keyed by that day's ddMMyyyy date exists, the tap opens Updatedilayweather with the label
 * and key as extras; otherwise it shows a warning box. daytxt and daykey each add the day offset
 * to the current time, and daytxt takes its weekday from getday.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Dayslist extends AppCompatActivity {

    /**
     * The buttons stand for day offsets 0 to 4 in top-down order, both for their labels and for
     * their tap handlers.
     */
    Button bt1;Button bt2;Button bt3;Button bt4;Button bt5;
    ImageButton imback;
    Intent intent;
    String dateid;
    /**
     * Shows the warning box in each failure path of goupdate.
     */
    Appfuns funs=new Appfuns();
    private DatabaseReference myRef;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dayslist);
        bt1=findViewById(R.id.bt1);
        bt2=findViewById(R.id.bt2);
        bt3=findViewById(R.id.bt3);
        bt4=findViewById(R.id.bt4);
        bt5=findViewById(R.id.bt5);
        imback=findViewById(R.id.imback);

        // The labels are computed once, when the screen is created; each tap recomputes its date
        // key when it runs.
        bt1.setText(daytxt(0));bt2.setText(daytxt(1));bt3.setText(daytxt(2));bt4.setText(daytxt(3));bt5.setText(daytxt(4));

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {goupdate(0);  }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  goupdate(1);   }
        });
        bt3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  goupdate(2);   }
        });
        bt4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  goupdate(3); }
        });
        bt5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {  goupdate(4);    }
        });
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { startActivity(new Intent(getApplicationContext(), Adminprofile.class));
            }
        });
    }
    /**
     * Formats the full weekday name through Android's DateFormat, which follows the device locale,
     * then maps English names to Arabic. Any name the switch does not match is returned as
     * formatted. For example, offset 1 on a Sunday gives "Monday", which becomes "الاثنين".
     */
    public String getday(int dt){
        Calendar c = Calendar.getInstance();c.add(Calendar.DATE, dt);
        Date d=c.getTime();
        String dayOfTheWeek = (String) DateFormat.format("EEEE", d);
        switch (dayOfTheWeek){
            case "Sunday": dayOfTheWeek="الاحد";break; case "Monday": dayOfTheWeek="الاثنين";break;case "Tuesday": dayOfTheWeek="الثلاثاء";break;
            case "Wednesday": dayOfTheWeek="الاربعاء";break;case "Thursday": dayOfTheWeek="الخميس";break;
            case "Friday": dayOfTheWeek="الجمعه";break;case "Saturday": dayOfTheWeek="السبت";break;
        }
    return  dayOfTheWeek;
    }
    /**
     * Locale.US keeps Western digits in the date. For the fifth of March the date part reads
     * "05/03/" followed by the four-digit year, appended after the Arabic weekday and two spaces.
     */
    public String daytxt(int daynum){
        Calendar c = Calendar.getInstance();c.add(Calendar.DATE, daynum);
        Date dt=c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy",Locale.US);
        String strDate = sdf.format(dt);
        return "طقس يوم "+getday(daynum)+"  "+strDate;
    }
    /**
     * Builds the same day as daytxt but without separators, so the fifth of March gives "0503"
     * followed by the year. This string must match the child keys under "dailyweather", and it is
     * passed on as the "dateid" extra.
     */
    public String daykey(int daynum){
        Calendar c = Calendar.getInstance();c.add(Calendar.DATE, daynum); Date dt=c.getTime();
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy",Locale.US); String strDate = sdf.format(dt);  return  strDate;
    }

    /**
     * The existence check is asynchronous, so the update screen opens only after the database
     * answers.
     */
    public void goupdate(int num){
     // dateid and intent are fields that a second tap replaces before this tap's data arrives,
     // so the callback below checks and opens its own copies.
     dateid=daykey(num);
   intent = new Intent(getApplicationContext(), Updatedilayweather.class);
intent.putExtra("datetxt",daytxt(num));
intent.putExtra("dateid",dateid);
final String dayid=dateid; final Intent dayintent=intent;


        try {
            // Reassigned on every tap; each tap attaches its own listener to the same path.
            myRef = FirebaseDatabase.getInstance().getReference().child("dailyweather");
            // A one-time read, so later changes under "dailyweather", such as the editor's writes,
            // neither reopen the update screen nor repeat the warning.
            myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Only the presence of the key is checked, not the contents of that day's
                    // entry.
                    if (dataSnapshot.hasChild(dayid)) {
                        startActivity(dayintent);
                    } else {
                        funs.showbox("لم تقم بإضافة حالة الطقس لهذا اليوم !!", R.drawable.warning,Dayslist.this);
                    }
                }
                @Override
                public void onCancelled(DatabaseError error) {
                    // A cancelled read shows the same message as a missing day.
                    funs.showbox("لم تقم بإضافة حالة الطقس لهذا اليوم !!", R.drawable.warning,Dayslist.this);
                }
            });
        } catch (Exception ex) {
            // Catches failures thrown while getting the reference or attaching the listener, and
            // reports them with the same warning.
            funs.showbox("لم تقم بإضافة حالة الطقس لهذا اليوم !!", R.drawable.warning,Dayslist.this);
        }
    }
}
