/*
 * Shows one forecast whose title, description, picture URL, date and id arrive as Intent extras,
 * next to a live comment thread stored in Firebase Realtime Database under comments/<id>. Two
 * buttons switch between the forecast panel and the comment panel, and the comment panel starts
 * hidden. A child listener feeds each stored comment through append_chat_conversation into
 * itemList, and the parallel keys list lets an edited comment find its row again. Sending writes a
 * push-keyed child whose four field names carry letter prefixes, and the reader depends on that
 * order; onDestroy detaches the listener.
 */
package com.zendelin.hebronweather;

import android.content.Context;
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
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class Showforecast extends AppCompatActivity {
    TextView tvct, tvcd,tvcdate,tv2;
    ImageView imcpic;
    ImageButton imshare, imback;
    Button btn_send_msg, btcast, btcomment;
    EditText input_msg;
    LinearLayout commentbox, castbox;
    String casttitle, castdesc, castpic, castid, castdate;
    private String userid, timetxt, chat_msg, chat_user_name, user_name, room_name, roomtxt, temp_key;
    private DatabaseReference root;
    ArrayAdapter<String> adapter;
    /**
     * Only keys is created here; itemList stays null until onCreate builds it. Index i of keys is
     * the database key of the comment shown in row i of itemList.
     */
    ArrayList<String> itemList, keys = new ArrayList<String>();
    ListView listV;
    /**
     * Held so onDestroy can remove the same listener; otherwise it would keep calling into this
     * finished activity's adapter.
     */
    private ChildEventListener commentlistener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showforecast);
        tvct = findViewById(R.id.tvct);
        tvcd = findViewById(R.id.tvcd);
        tvcdate = findViewById(R.id.tvcdate);
        tv2 = findViewById(R.id.tv2);
        imcpic = findViewById(R.id.imcpic);
        imback = findViewById(R.id.imback);
        imshare = findViewById(R.id.imshare);
        btn_send_msg = findViewById(R.id.btnsendmsg);
        input_msg = findViewById(R.id.input_msg);
        commentbox = findViewById(R.id.commentbox);
        castbox= findViewById(R.id.castbox);
        btcast=findViewById(R.id.btcast);
        btcomment=findViewById(R.id.btcomment);
        // The comment panel, its send button and its input start hidden, so the forecast shows
        // first.
        commentbox.setVisibility(View.GONE);
        btn_send_msg.setVisibility(View.GONE);
        input_msg.setVisibility(View.GONE);
        // The two buttons are mirror images: each one shows its own panel and hides the other
        // panel's views.
        btcast.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                castbox.setVisibility(View.VISIBLE);
                commentbox.setVisibility(View.GONE);
                btn_send_msg.setVisibility(View.GONE);
                input_msg.setVisibility(View.GONE);
            }
        });
        btcomment.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                commentbox.setVisibility(View.VISIBLE);
                castbox.setVisibility(View.GONE);
                btn_send_msg.setVisibility(View.VISIBLE);
                input_msg.setVisibility(View.VISIBLE);
            }
        });
        imcpic.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // castpic is null when the extra was missing, and a device may have no viewer; the
                // tap then does nothing.
                try {
                    Intent i = new Intent();
                    i.setAction(Intent.ACTION_VIEW);
                    Uri imgUri = Uri.parse(castpic);
                    i.setDataAndType(imgUri, "image/*");
                    startActivity(i);
                } catch (Exception e) {
                }
            }
        });
        imback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opens the list screen by starting Listforecast; this activity is not finished
                // here.
                Intent inte = new Intent(getApplicationContext(), Listforecast.class);
                startActivity(inte);
            }
        });
        Intent at = getIntent();
        // A loading animation is drawn into the picture view first, and the real image load below
        // later targets the same view and replaces it.
        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(imcpic);
        Glide.with(this).load(R.drawable.barlooading).into(imageViewTarget1);
        // Any missing cid, cpic or cdate extra throws at toString(), and the empty catch skips
        // every later step. For example, with cdate missing, castid and castpic are set, but no
        // picture is loaded and no text is shown.
        try {
            casttitle = at.getStringExtra("ctitle");
            castdesc = at.getStringExtra("cdesc");
            castid = at.getStringExtra("cid").toString();
            castpic = at.getStringExtra("cpic").toString();
            castdate = at.getStringExtra("cdate").toString();
            // The value "no" (any case) marks a forecast without a picture, and the picture view
            // is hidden.
            if (!castpic.equalsIgnoreCase("no")) {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imcpic);
                Glide.with(this).load(castpic).crossFade().into(imageViewTarget);
            } else {
                imcpic.setVisibility(View.GONE);
            }
            tvct.setText(casttitle);
            tv2.setText(casttitle);
            tvcd.setText(castdesc);
            tvcdate.setText("اخر تعديل: " + castdate);
        } catch (Exception e) {
        }
        // The shared text is built from the title and description currently shown in the views,
        // not from the extras, so a failed extra read shares empty text.
        imshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, tvct.getText());
                    String sAux = "\n تطبيق طقس الخليل\n";
                    sAux = sAux + " " + tvct.getText() + "\n";
                    sAux = sAux + " " + tvcd.getText() + "\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.zendelin.hebronweather \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "مشاركة النشرة الجوية"));
                } catch (Exception e) {
                }
            }
        });

        // ----------------chat part---------------------
        listV = findViewById(R.id.list);
        listV.setScrollContainer(true);
        // The list starts empty; every row comes from the child listener below.
        String[] items = new String[0];
        itemList = new ArrayList<String>(Arrays.asList(items));
        adapter = new ArrayAdapter<String>(this, R.layout.list, R.id.txtview, itemList);
        listV.setAdapter(adapter);
        // The display name is read once, so signing in later does not fill user_name for this
        // screen. If getDisplayName() returns null, toString() throws and user_name stays null.
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            try {
                user_name = user.getDisplayName().toString();
            }catch (Exception e){}
        }
        // Each forecast has its own comment branch keyed by castid, with one child per comment.
        root = FirebaseDatabase.getInstance().getReference().child("comments").child(castid);
        btn_send_msg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (isInternetAvailable()) {
                    // Only a fully empty string is rejected, so whitespace-only messages are still
                    // sent.
                    // Nothing is sent without a signed-in user, whose uid the comment needs.
                    if (!input_msg.getText().toString().equalsIgnoreCase("") && FirebaseAuth.getInstance().getCurrentUser() != null) {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // push() makes a unique, time-ordered key on the client, so comments are
                        // listed in creation order.
                        temp_key = root.push().getKey();
                        root.updateChildren(map);
                        DatabaseReference message_root = root.child(temp_key);
                        Map<String, Object> map2 = new HashMap<String, Object>();
                        map2.put("a_name", user_name);
                        map2.put("b_msg", input_msg.getText().toString());
                        Calendar c = Calendar.getInstance();
                        // The timestamp is month/day hour:minute in device local time, with no
                        // year or zone.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                        map2.put("c_timestamp", sdf.format(c.getTime()));
                        // user_name may be null here, in which case the stored name is absent.
                        map2.put("d_uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                        // The input is cleared as soon as the write is started, not after the
                        // write finishes.
                        input_msg.setText("");
                        message_root.updateChildren(map2);
                    }
                } else {
                    showbox("لا يوجد انترنت !!", R.drawable.warning);
                }
            }
        });
        // onChildAdded fires once for each existing comment when the listener is attached, then
        // for each new one, so history and live comments share one path. The key is stored before
        // the row is added so both lists keep the same indices.
        commentlistener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                keys.add(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed comment is appended as a new last row, which then replaces its earlier
                // row. Removals and moves are ignored.
                append_chat_conversation(dataSnapshot);
                // Trace with keys [k0,k1,k2] and k1 edited: the append makes row 3, remove(3)
                // takes it back out, and set(1, …) puts it in k1's place, leaving three rows. This
                // needs the append to add exactly one row.
                itemList.set(keys.indexOf(dataSnapshot.getKey()), itemList.remove(itemList.size() - 1));
                adapter.notifyDataSetChanged();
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        root.removeEventListener(commentlistener);
    }

    // Children are read in key order: name, message, timestamp, uid.
    private void append_chat_conversation(DataSnapshot dataSnapshot) {
        // Reads four children per loop pass, in key order: a_name, b_msg, c_timestamp, d_uid. The
        // send handler writes keys with those letter prefixes so this order holds. A comment
        // without a name child (its user had no display name) shows an empty name.
        Iterator i = dataSnapshot.getChildren().iterator();
        while (i.hasNext()) {
            chat_user_name = dataSnapshot.hasChild("a_name") ? (String) ((DataSnapshot) i.next()).getValue() : "";
            chat_msg = (String) ((DataSnapshot) i.next()).getValue();
            timetxt = (String) ((DataSnapshot) i.next()).getValue();
            userid = (String) ((DataSnapshot) i.next()).getValue();
            // Row layout: timestamp, the name in brackets, a blank line, then the message. The uid
            // is read only to advance the iterator and is not shown.
            String newItem = timetxt + "[ " + chat_user_name + " ] :\n\n " + chat_msg;
            itemList.add(newItem);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports true whenever any active network exists, without checking that it actually reaches
     * the internet.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null)
            return true;
        else
            return false;
    }

    /**
     * Builds a custom toast with the icon placed before the text on a dark background, shown at
     * the top of the screen for the long duration.
     */
    public void showbox(String txt, int imgmsg) {
        LinearLayout aLInear = new LinearLayout(Showforecast.this);
        aLInear.setBackgroundResource(R.color.background_floating_material_dark);
        TextView aTextView = new TextView(Showforecast.this);
        aTextView.setTextColor(Color.WHITE);
        aTextView.setTextSize(15);
        aTextView.setGravity(Gravity.CENTER_VERTICAL);
        aTextView.setText(txt);
        ImageView aImageView = new ImageView(Showforecast.this);
        aImageView.setImageResource(imgmsg);
        aLInear.addView(aImageView);
        aLInear.addView(aTextView);
        aLInear.setGravity(Gravity.CENTER_HORIZONTAL);
        aLInear.setGravity(Gravity.CENTER_VERTICAL);
        aLInear.setPadding(10, 40, 10, 10);
        Toast aToast = new Toast(Showforecast.this);
        aToast.setView(aLInear);
        aToast.setGravity(Gravity.TOP, 0, 0);
        aToast.setDuration(Toast.LENGTH_LONG);
        aToast.show();
    }

    /**
     * Sets a ListView's height to the sum of its rows' measured heights plus the dividers between
     * them. The list then takes its full content height instead of a fixed size.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        int totalHeight = 0;
        // The list's current width is used with UNSPECIFIED mode, so each row is measured without
        // a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // One view is passed back as convertView for each row. Only the first row needs layout
            // params, because the adapter may reuse that same view for the rows after it.
            view = listAdapter.getView(i, view, listView);
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Worked example: three rows of 50px each with a 2px divider give 150 + 2×2 = 154.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

}
