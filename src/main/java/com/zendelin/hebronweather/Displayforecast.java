/*
 * Shows one forecast whose title, description, picture URL (or "no"), date and id arrive as Intent
 * extras. It counts one view under "viewcounts/<id>" and shows and posts comments under
 * "comments/<id>". Two tab buttons switch between the forecast box and the comment box with its
 * input field. A child listener attached in onCreate and removed in onDestroy formats each comment
 * into itemList, which an ArrayAdapter displays. The keys list is kept in step with itemList so
 * that a changed comment can replace its entry. Posting requires an active network and a
 * signed-in, non-guest user; anyone else gets a dialog that signs out and opens the login screen.
 */
package com.zendelin.hebronweather;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Displayforecast extends AppCompatActivity {

    TextView tvct, tv2, tvcd, tvcdate,tvcount;
    ImageButton imshare, imback;
    TableLayout castbox,commentbox;
    Button btcomment,btcast,btnsendmsg;
    ImageView imcpic;
    /**
     * Filled from the Intent extras in onCreate; castid also names the child used for both the
     * view count and the comments.
     */
    String casttitle, castdesc, castid, castpic, castdate;
    /**
     * user_name and uemail come from the signed-in user. The chat fields, timetxt and userid hold
     * the most recently parsed comment, and temp_key holds the push key of the last comment sent.
     */
    private String user_name,uemail,  temp_key,userid, room_name,chat_user_name, chat_msg,timetxt,roomtxt;
    private DatabaseReference root, reviewcount2;
    EditText msg_input;
    /**
     * keys and itemList share indexes as long as each added snapshot yields exactly one list
     * entry.
     */
    ListView listV;  ArrayAdapter<String> adapter;  ArrayList<String> itemList, keys = new ArrayList<String>();
    private ChildEventListener commentlistener;
boolean countproc = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayforecast);
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build(); adView.loadAd(request);
        tvct = findViewById(R.id.tvct);
        tvcd = findViewById(R.id.tvcd);
        tvcdate = findViewById(R.id.tvcdate);
        tv2 = findViewById(R.id.tv2);
        tvcount = findViewById(R.id.tvcount);
        imcpic = findViewById(R.id.imcpic);
        imback = findViewById(R.id.imback);
        imshare = findViewById(R.id.imshare);
        btnsendmsg=findViewById(R.id.btnsendmsg);
        msg_input = findViewById(R.id.msg_input) ;

        commentbox = findViewById(R.id.commentbox);
        castbox = findViewById(R.id.castbox);
        btcast=findViewById(R.id.btcast);
        btcomment=findViewById(R.id.btcomment);
// The screen starts on the forecast tab, with the comment list and input hidden.
commentbox.setVisibility(TableLayout.GONE);
        btnsendmsg.setVisibility(Button.GONE);
        msg_input.setVisibility(EditText.GONE);
        btcast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                castbox.setVisibility(TableLayout.VISIBLE);
                commentbox.setVisibility(TableLayout.GONE);
                btnsendmsg.setVisibility(Button.GONE);
                msg_input.setVisibility(EditText.GONE);
            }
        });btcomment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentbox.setVisibility(TableLayout.VISIBLE);
                castbox.setVisibility(TableLayout.GONE);
                btnsendmsg.setVisibility(Button.VISIBLE);
                msg_input.setVisibility(EditText.VISIBLE);
            }
        });


        imcpic.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // castpic comes from the "cpic" extra; it is null when the extra was
                        // missing, and a device may have no viewer; the tap then does nothing.
                        try {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_VIEW);
                            Uri imgUri = Uri.parse(castpic);
                            intent.setDataAndType(imgUri, "image/*");
                            startActivity(intent);
                        } catch (Exception e) {    }
                    }
                });
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Listforecast.class));
            }
        });
        Intent intent = getIntent();
        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(imcpic);
        Glide.with(this).load(R.drawable.barlooading).into(imageViewTarget1);
        try {
            casttitle = intent.getStringExtra("ctitle"); castdesc = intent.getStringExtra("cdesc");
            // Calling toString on a missing extra throws, and the empty catch swallows it. Fields
            // read after that point stay unset and their text views stay empty; title and
            // description are read first, so they survive.
            castid = intent.getStringExtra("cid").toString();
            castpic = intent.getStringExtra("cpic").toString();
            castdate = intent.getStringExtra("cdate").toString();
            // "no", in any letter case, means the forecast has no picture.
            if (!castpic.equalsIgnoreCase("no")) {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imcpic);
                Glide.with(this).load(castpic).crossFade().into(imageViewTarget);
            } else {
                imcpic.setVisibility(View.GONE);
            }
            tvct.setText(casttitle); tv2.setText(casttitle); tvcd.setText(castdesc);
            tvcdate.setText("اخر تعديل: " + castdate);
        } catch (Exception ex) {}

        reviewcount2 = FirebaseDatabase.getInstance().getReference().child("viewcounts").child(castid);
        reviewcount2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
// The count is read once per screen opening, so the increment runs once. The read-then-write is not
// atomic, so simultaneous viewers can lose a count.
if (countproc) {
    String value2 = dataSnapshot.getValue(String.class);
    // The count is stored as a string, so "41" is parsed, incremented and written back as "42",
    // and 42 is shown.
    int count = Integer.parseInt(value2.toString());
    count++;
    reviewcount2.setValue("" + count);
    countproc = false;
    tvcount.setText("" + count);
}
            }

            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });

        imshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // The shared text carries the title as its subject, and a body with the app
                    // name, title, description and store link.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, tvct.getText());
                    String sAux = "\n تطبيق طقس الخليل\n ";
                    sAux = sAux + tvct.getText() + "\n " + tvcd.getText() + "\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.zendelin.hebronweather" + " \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "مشاركة النشرة الجوية"));
                } catch (Exception e) {    }
            }
        });

        listV = findViewById(R.id.list);
        listV.setScrollContainer(true);
        // The list starts empty and is filled only by the comment listener.
        String[] items = new String[]{
        };
        itemList = new ArrayList<String>(Arrays.asList(items));
        adapter = new ArrayAdapter<String>(this, R.layout.list, R.id.txtview, itemList);
        listV.setAdapter(adapter);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            try {
                // The name is read before the email, so a user without a display name throws here
                // and also leaves uemail null. That user is then sent to the guest dialog.
                user_name = user.getDisplayName().toString();
                uemail = user.getEmail().toString();
            } catch (Exception ex) {         }
        }
        root = FirebaseDatabase.getInstance().getReference().child("comments").child(castid);
        btnsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only checks that some network is active.
                if (isInternetAvailable()) {
                    String sendmsg = msg_input.getText().toString();
                    // uemail stays null when no user is signed in or the lookup above threw; that
                    // user gets the guest's sign-up dialog too.
                    if (uemail == null || uemail.equalsIgnoreCase("guest@example.com")) {
                      confirmg(Displayforecast.this);
                    } else if ((!sendmsg.equalsIgnoreCase("")))
                    {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // push() creates a new unique child key; the message fields are written
                        // under that child.
                        temp_key = root.push().getKey();
                        root.updateChildren(map);
                        DatabaseReference message_root = root.child(temp_key);
                        Map<String, Object> map2 = new HashMap<String, Object>();
                        // The a_ to d_ prefixes make the children sort in that order by key, which
                        // is the order append_chat_conversation reads them in.
                        map2.put("a_name", user_name);
                        map2.put("b_msg", msg_input.getText().toString());
                        Calendar c = Calendar.getInstance();
                        // The timestamp has no year; Locale.US keeps the digits Western.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                        map2.put("c_timestamp", sdf.format(c.getTime()));
                        // Reaching here needs a non-null uemail, which is only set when a user was
                        // signed in at onCreate.
                        map2.put("d_uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // The input is cleared before the write; the new comment appears in the
                        // list only when the listener reports it.
                        msg_input.setText("");
                        message_root.updateChildren(map2);
                    }
                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });
        // Firebase reports each existing comment through onChildAdded first, then each new one,
        // including the user's own posts.
        commentlistener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                keys.add(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed comment is appended as a new last entry, which then replaces its
                // earlier entry.
                append_chat_conversation(dataSnapshot);
                itemList.set(keys.indexOf(dataSnapshot.getKey()), itemList.remove(itemList.size() - 1));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {  }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {  }

            @Override
            public void onCancelled(DatabaseError databaseError) {   }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the comment listener so callbacks stop once the screen is gone.
        root.removeEventListener(commentlistener);
    }

    /**
     * Reads the four fields positionally in key order a_name, b_msg, c_timestamp, d_uid; a comment
     * without a name child (its user had no display name) shows an empty name, and extra children
     * would misalign the fields.
     */
    private void append_chat_conversation(DataSnapshot dataSnapshot) {

        // Each pass calls next() four times, so a comment with exactly four children produces one
        // entry.
        Iterator i = dataSnapshot.getChildren().iterator();
        while (i.hasNext()) {
            // When a_name is absent, no child is consumed for the name, and the next three reads
            // take the message, time and uid.
            chat_user_name = dataSnapshot.hasChild("a_name") ? (String) ((DataSnapshot) i.next()).getValue() : "";
            chat_msg = (String) ((DataSnapshot) i.next()).getValue();
            timetxt = (String) ((DataSnapshot) i.next()).getValue();
            userid = (String) ((DataSnapshot) i.next()).getValue();


            // For time "03/05 14:30", name "X" and message "hi", the entry reads "03/05 14:30[ X ]
            // :" followed by a blank line and " hi".
            String newItem = timetxt +  "[ " + chat_user_name + " ] :\n\n " + chat_msg ;
            itemList.add(newItem);
            adapter.notifyDataSetChanged();
        }
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null result means no default network; any non-null network counts as available,
        // whatever its connection state.
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return true;
    }

    /**
     * Builds a long toast at the top of the screen, with the icon placed before the text.
     */
    public void showbox(String txt, int imgmsg) {
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundResource(R.color.background_floating_material_dark);
        TextView tv = new TextView(this);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(15);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setText(txt);
        ImageView img = new ImageView(this);
        img.setImageResource(imgmsg);
        layout.addView(img); layout.addView(tv);
        // The second setGravity call replaces the first, so only vertical centering takes effect.
        layout.setGravity(Gravity.CENTER_HORIZONTAL); layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10, 40, 10, 10);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Sums the measured height of every row plus the dividers between rows. Three rows of 100 px
     * with 2 px dividers give 300 + 2 × 2 = 304.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                // Only the first row gets layout params; later rows reuse the same view object
                // through getView.
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * "Yes" signs the user out, closes this screen and opens Loginpage; "No" only dismisses the
     * dialog.
     */
    public void confirmg(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("الاجراء غير مسموح به");
        builder.setMessage("انت تستخدم التطبيق كـ ضيف , للاستفادة من جميع خدمات التطبيق يجب عليك الاشتراك أولا ، هل تريد الاشتراك الان؟");
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("نعم",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Signing out first means the login screen opens with no current user.
                        FirebaseAuth.getInstance().signOut();
                        finish();
                        startActivity(new Intent(getApplicationContext(), Loginpage.class));
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
