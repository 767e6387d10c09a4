/*
 * Lets a signed-in user pick a display name and creates their user record. On save, the click
 * handler checks for a network, then validates the trimmed text: it must be non-empty, match
 * isusername, be at least three characters, and pass userext. userext compares against allnames,
 * which the child listener registered in onCreate fills from the "allusers" node and onDestroy
 * detaches. After the auth profile update succeeds, the record is written under the user's uid and
 * Userprofile is opened. Logout signs out and returns to Loginpage.
 */
package com.zendelin.hebronweather;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Setusername extends AppCompatActivity {
    Appfuns funs = new Appfuns();
    public String ip;
    private DatabaseReference root;
    private String temp_key;
    /**
     * Created fresh on each accepted save and dismissed in both branches of the profile-update
     * callback.
     */
    public ProgressDialog pDialog;
    public WifiManager wm;
    private String[] allradionames = new String[10];
    /**
     * Collects every string field of every user record, including emails, uids and addresses, not
     * only names, so userext rejects any input equal to one of those values.
     */
    ArrayList<String> allnames= new ArrayList<String>();
    private ChildEventListener nameslistener;
    private String username;
    FirebaseUser user;
    EditText USERNAME;
    Button save;
    ImageButton logout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setusername);

        USERNAME =findViewById(R.id.username);
        save =findViewById(R.id.save);
        logout =findViewById(R.id.logout);

        // The same node supplies the taken-name list and is the parent of each user's record, so a
        // newly saved user becomes visible to the listener below.
        root = FirebaseDatabase.getInstance().getReference().child("allusers");


        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isInternetAvailable()) {
                    try {
                        // The address is only stored in the record, as h_uipadress; any exception
                        // from the lookup leaves the text "not found" there instead.
                        ip = funs.getLocalIpAddress();
                    } catch (Exception e) {
                        ip = "not found";
                    }
                    // Both checks run before the empty check, against the trimmed text. An
                    // all-space entry passes the isEmpty test on the raw text, but its trimmed
                    // form is empty and fails the pattern.
                    boolean resultcheck = userext();
                    boolean resultcheck2 = isusername(USERNAME.getText().toString().trim());
                    if (TextUtils.isEmpty(USERNAME.getText().toString())) {
                        showbox("من فضلك تأكد من ادخال البيانات", R.drawable.warning);
                    } else if (!resultcheck2) {
                        showbox(" يجب ان يكون الاسم المستعار عربي فقط بدون اية رموز ", R.drawable.warning);
                    } else if (USERNAME.getText().toString().trim().length() < 3) {
                        showbox("الاسم المستعار يجب ان يكون اكبر من حرفين", R.drawable.warning);
                    } else if (!resultcheck) {
                        showbox("الاسم المستعار محجوز", R.drawable.warning);
                    } else {
                        user = FirebaseAuth.getInstance().getCurrentUser();
                        // With no signed-in user nothing happens: no dialog, no write and no
                        // message.
                        if (user != null) {
                            pDialog = new ProgressDialog(Setusername.this);
                            pDialog.setMessage("جاري الحفظ ...");
                            pDialog.show();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(USERNAME.getText().toString().trim())
                                    .setPhotoUri(Uri.parse("https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaultpic.png?alt=media&token=YOUR_DOWNLOAD_TOKEN"))
                                    .build();

                            // The update is asynchronous, and the database record is written only
                            // inside onComplete after it succeeds, so a failed profile update
                            // leaves no record.
                            user.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull final Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                Map<String, Object> map = new HashMap<String, Object>();
                                                temp_key = user.getUid();
                                                root.updateChildren(map);
                                                // Keying by uid means saving again overwrites the
                                                // same node rather than adding a second record.
                                                DatabaseReference message_root = root.child(temp_key);
                                                Map<String, Object> map2 = new HashMap<String, Object>();
                                                // The letter prefixes fix the key order, because the
                                                // database returns children sorted by key, and
                                                // readers such as append_names iterate them in that
                                                // order.
                                                map2.put("a_name", USERNAME.getText().toString().trim());
                                                map2.put("b_email", user.getEmail().toString());
                                                map2.put("c_uid", user.getUid());
                                                map2.put("d_upic","https://firebasestorage.googleapis.com/v0/b/example-project.appspot.com/o/defaultpic.png?alt=media&token=YOUR_DOWNLOAD_TOKEN");
                                                map2.put("e_ustate", "");
                                                map2.put("f_utype", "nuser");
                                                map2.put("g_fpath","no");
                                                map2.put("h_uipadress",ip);

                                                // updateChildren merges: it sets these eight fields
                                                // and leaves any other fields already under this uid
                                                // unchanged.
                                                message_root.updateChildren(map2);
                                                pDialog.dismiss();
                                                Intent nextpage = new Intent(Setusername.this, Userprofile.class);
                                                startActivity(nextpage);
                                            } else {
                                                pDialog.dismiss();
                                                showbox("حدث خطأ ما", R.drawable.warning);
                                            }
                                        }
                                    });

                        }
                    }
                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });
         logout.setOnClickListener(new View.OnClickListener() {
             public void onClick(View v) {
                 // Sign-out happens before Loginpage starts, so the login screen opens with no
                 // current user.
                 FirebaseAuth.getInstance().signOut();
                 finish();
                 Intent nextpage = new Intent(Setusername.this, Loginpage.class);
                 startActivity(nextpage);
             }
         });


        // Fires once for each existing user and again for each later addition or change. A changed
        // record appends its values again, so allnames can hold duplicates, which does not affect
        // userext.
        nameslistener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                append_names(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                append_names(dataSnapshot);
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }



    /**
     * Casts each field of one user record to String and appends it to allnames in key order.
     */
    private void append_names(DataSnapshot dataSnapshot) {
        Iterator i = dataSnapshot.getChildren().iterator();
        while(i.hasNext()){
            username = (String)((DataSnapshot)i.next()).getValue();
            allnames.add(username.toString() );
        }
    }

    /**
     * Returns true when no entry matches the trimmed input ignoring case, including when allnames
     * is still empty because the listener has not delivered yet. Any match makes it false.
     */
    public boolean userext() {
        boolean result = true;
        for (String string : allnames) {
             if (string.equalsIgnoreCase(USERNAME.getText().toString().trim())){
                 result = false;
             }
        }
        return result;
    }

    /**
     * Accepts only strings made of Arabic letters (U+0621 to U+064A), Arabic-Indic digits (U+0660
     * to U+0669) and spaces. An empty string fails because of the + quantifier, and a Latin name
     * such as "ab" fails too.
     */
    public static boolean isusername(String uname) {
        boolean isValid = false;
        String expression = "^[\\u0621-\\u064A\\u0660-\\u0669 ]+$";
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(uname);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops callbacks from adding to allnames after the activity is gone.
        root.removeEventListener(nameslistener);
    }
    // Back navigation is disabled on this screen.
    @Override
    public void onBackPressed() {}

 /**
  * Builds a custom long toast at the top of the screen with the icon left of the message.
  */
 public void showbox(String txt,int imgmsg){
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.color.background_floating_material_dark);
        TextView tv= new TextView(this);
        tv.setTextColor(Color.WHITE);
    tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(txt);
        ImageView img = new ImageView(this);
        img.setImageResource(imgmsg);
        layout.addView(img);
        layout.addView(tv);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The second setGravity call replaces the first, so only vertical centering applies to the
        // layout.
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10,40,10,10);
        Toast toast=new Toast(this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
  }
    /**
     * Returns true whenever an active network exists. It does not check that the network is
     * connected or can reach the database.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;

        }

        return true;

    }
}
