/*
 * Chooses the first real screen from the sign-in state and the user type stored in the database,
 * then starts it after about a second. With no active network it only shows a warning toast and
 * goes nowhere. With no signed-in user it goes to the login page. Otherwise it reads
 * allusers/uid/f_utype once and routes as follows: an empty email goes to login, a missing display
 * name goes to username setup, "nuser" goes to the user profile and "admin" goes to the admin
 * profile. Any other type starts nothing.
 */
package com.zendelin.hebronweather;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Splachscreen extends AppCompatActivity {

    TextView tvappname,tvload1,tvload2;
    ImageView imlogo;
    public int loginstate=0;
    FirebaseUser user;
    /**
     * Start as empty strings so the comparisons below do not meet null. If f_utype is absent,
     * value is null, toString() throws and usertype stays "", so neither type branch matches.
     */
    String usertype="",email="",username="",uid="";
    private DatabaseReference myRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splachscreen);
        tvappname=findViewById(R.id.tvappname);
        tvload1=findViewById(R.id.tvload1);
        tvload2=findViewById(R.id.tvload2);
        imlogo=findViewById(R.id.imlogo);
        if(isInternetAvailable())
        {
            user= FirebaseAuth.getInstance().getCurrentUser();

            if(user!=null) {
                try {
                    email = user.getEmail();
                } catch (Exception e) {
                    // A failed email read counts as no email, which later sends the user to the
                    // login page.
                    email = "";
                }
                uid = user.getUid();
                myRef = FirebaseDatabase.getInstance().getReference().child("allusers").child(uid).child("f_utype");
                // Read once, so a later change to f_utype starts no other screen from here.
                myRef.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        String value = dataSnapshot.getValue(String.class);
                        try //read user type
                        {
                            usertype = value.toString();
                        } catch (Exception e) {
                        }
                        try {
                            username = user.getDisplayName();
                        } catch (Exception e) {
                            username = "";
                        }
                        if (!"".equals(email)) {
                            // "".equals(null) is false, so the explicit null check is what sends a
                            // user with no display name to Setusername.
                            if (!"".equals(username) && username != null) {
                                if (usertype.equalsIgnoreCase("nuser")) {
                                    Intent nextpage = new Intent(Splachscreen.this, Userprofile.class);
                                    waitapp(1000, nextpage);
                                } else if (usertype.equalsIgnoreCase("admin")) {
                                    Intent nextpage = new Intent(Splachscreen.this, Adminprofile.class);
                                    waitapp(1000, nextpage); // go to adminprofile page
                                }
                            } else
                                    {Intent nextpage = new Intent(Splachscreen.this, Setusername.class);waitapp(1000, nextpage);}// user is logined but profile is not completed
                        } else
                                {Intent nextpage = new Intent(Splachscreen.this, Loginpage.class);waitapp(1000, nextpage);}// if not logined go to login page
                    }
                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // A failed read shows the warning toast and starts no screen, leaving the
                        // user on the splash.
                        showbox("حدث خطأ ما",R.drawable.warning);
                    }
                });
            }
            else
            {
                Intent nextpage =new Intent(this,Loginpage.class);
                waitapp(1000,nextpage);
            }
        }
        else
        {
            showbox("لا يوجد انترنت !!",R.drawable.warning);
        }
    }
    public void waitapp(int x,final Intent i)
    {
        // Counts down x milliseconds, ticking every second; only onFinish acts. With x = 1000, the
        // next screen starts after about one second.
        new CountDownTimer(x, 1000) {
            public void onTick(long millisUntilFinished) {

            }
            public void onFinish() {
                startActivity(i);

            }
        }.start();
    }
    // disable back button
    @Override
    public void onBackPressed() {

    }
    // Toast massage
    public void showbox(String txt,int imgmsg)
    {
        // Builds a custom long toast at the top of the screen: the icon from imgmsg is placed
        // before the text on a dark background.
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.color.background_floating_material_dark);
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(txt);
        ImageView img = new ImageView(this);
        img.setImageResource(imgmsg);
        layout.addView(img);
        layout.addView(tv);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10,40,10,10);
        Toast toast = new Toast(this);
        toast.setView(layout); toast.setGravity(Gravity.TOP, 0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * Returns true whenever the system reports an active network, without checking whether that
     * network is connected.
     */
    public boolean isInternetAvailable()
    {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }
}
