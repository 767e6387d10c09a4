/*
 * Shows one breaking-news item passed in by intent extras, counts a view of it and hosts its
 * comment thread. The item id selects both the "viewcounts" entry and the "comments" node. Two
 * buttons switch between the news panel and the comment panel. Comments arrive through a child
 * listener and are formatted into rows of itemList, kept index-aligned with keys. Signed-in
 * non-guest users can post, and guests get the confirmg dialog instead. onDestroy removes the
 * comment listener.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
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

public class Showbreakingnews extends AppCompatActivity {
    private DatabaseReference reviewcount2;
    private DatabaseReference root ;
    private ChildEventListener listener;
    LinearLayout commentbox,castbox;
    Button btnsendmsg,btcast,btcomment;
    private String temp_key,chat_msg ,chat_user_name;
    EditText msg_input;
    ImageButton imshare,imback;
    ImageView imcpic;
    TextView tvct,tvcd,tv2,tvcdate,tvcount;
    String casttitle;
    String castdesc;
    String castpic;
    String castdate;
    String castid;
    ArrayAdapter<String> adapter;
    ArrayList<String> itemList;
    /**
     * Holds the database key of each row in itemList at the same index, so onChildChanged can find
     * the row to replace.
     */
    ArrayList<String> keys = new ArrayList<String>();
    ListView listV;
    private String user_name,uemail,userid,room_name,roomtxt,timetxt;
    /**
     * Set false once the counter is incremented, so the count is applied only once.
     */
    boolean countproc=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showbreakingnews);
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);

        tvct =findViewById(R.id.tvct);
        tvcd =findViewById(R.id.tvcd);
        tvcdate=findViewById(R.id.tvcdate);
        tv2=findViewById(R.id.tv2);
        tvcount=findViewById(R.id.tvcount);
        imcpic=findViewById(R.id.imcpic);
        imback=findViewById(R.id.imback);
        imshare=findViewById(R.id.imshare);
        btnsendmsg =findViewById(R.id.btnsendmsg);
        msg_input=findViewById(R.id.msg_input);
        commentbox=findViewById(R.id.commentbox);
        castbox=findViewById(R.id.castbox);
        btcast=findViewById(R.id.btcast);
        btcomment=findViewById(R.id.btcomment);

        // The screen opens on the news panel, with the comment panel and its input hidden until
        // btcomment is pressed.
        commentbox.setVisibility(View.GONE);
        btnsendmsg.setVisibility(View.GONE);
        msg_input.setVisibility(View.GONE);

       btcast.setOnClickListener(new View.OnClickListener() {

           @Override
           public void onClick(View v) {
              castbox.setVisibility(View.VISIBLE);
               commentbox.setVisibility(View.GONE);
               btnsendmsg.setVisibility(View.GONE);
               msg_input.setVisibility(View.GONE);
           }
       });
        btcomment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                commentbox.setVisibility(View.VISIBLE);
                castbox.setVisibility(View.GONE);
                btnsendmsg.setVisibility(View.VISIBLE);
                msg_input.setVisibility(View.VISIBLE);
            }
        });

        imback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               // Starts the list screen as a new activity without finishing this one.
               Intent intent = new Intent(getApplicationContext(),Listbreakingnews.class);
                startActivity(intent);
            }
        });
        imcpic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the picture URL in an external viewer. When castpic is "no" the image view
                // is gone and cannot be clicked.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                Uri imgUri=  Uri.parse(castpic);
                intent.setDataAndType(imgUri,"image/*");
                startActivity(intent);
            }
        });


        Intent intent=getIntent();
        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(imcpic);
        // Shows a loading animation that the real picture load below replaces.
        Glide.with(this).load(R.drawable.barlooading).into(imageViewTarget1);


        // ctitle and cdesc may be null without error, but a missing cid, cpic or cdate makes
        // toString throw. The rest of the block is then skipped and the views keep their layout
        // text.
        try {
             casttitle=intent.getStringExtra("ctitle");
             castdesc=intent.getStringExtra("cdesc");
             castid=intent.getStringExtra("cid").toString();
             castpic=intent.getStringExtra("cpic").toString();
             castdate=intent.getStringExtra("cdate").toString();

            // The value "no" marks an item without a picture, and the image view is then hidden.
            if(!castpic.equalsIgnoreCase("no")){

                GlideDrawableImageViewTarget imageViewTarget =new GlideDrawableImageViewTarget(imcpic);
                Glide.with(this).load(castpic).crossFade() .into(imageViewTarget);

            }else{
                imcpic.setVisibility(View.GONE);
            }
            tvct.setText(casttitle);
            tv2.setText(casttitle);
            tvcd.setText(castdesc);
            tvcdate.setText("اخر تعديل: "+castdate);
        } catch (Exception ex) { }


        // The count is stored as a decimal string under the item id.
        reviewcount2 = FirebaseDatabase.getInstance().getReference().child("viewcounts").child(castid);
        reviewcount2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Increment the view count only once per screen opening
                if(countproc){
                // Read, increment and write back as a string: a stored "41" is parsed to 41,
                // written as "42" and shown as 42.
                String value = dataSnapshot.getValue(String.class);
                int count=   Integer.parseInt(value.toString());
                    count++;
                reviewcount2.setValue(""+count);
               countproc=false;
                    tvcount.setText(""+count);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        imshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, tvct.getText());
                    // The shared text is the app title, the news title and description, then the
                    // store link, each on its own line.
                    String sAux = "\n "+"تطبيق طقس الخليل"+"\n "+tvct.getText()+"\n "+tvcd.getText()+"\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.zendelin.hebronweather"+" \n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "مشاركة الخبر العاجل"));

                } catch (Exception e) {
                }
            }
        });
        listV = findViewById(R.id.list);
        // The list starts empty and the adapter wraps itemList itself, so rows added to itemList
        // appear after notifyDataSetChanged.
        String[] items = new String[]{};
        itemList = new ArrayList<String>(Arrays.asList(items));
        adapter = new ArrayAdapter<String>(this, R.layout.list, R.id.txtview, itemList);
        listV.setAdapter(adapter);


        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
           // A null display name throws before the email is read, so both user_name and uemail
           // stay null.
           try{ user_name = user.getDisplayName().toString();
            uemail=user.getEmail().toString();}catch (Exception ex){}
        }
       // Comments for this item live under its id, so each item has its own thread.
       root = FirebaseDatabase.getInstance().getReference().child("comments").child(castid);


        btnsendmsg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(isInternetAvailable()) {
                    String sendmsg = msg_input.getText().toString();
                    // Guest accounts may not comment; they are offered sign-up instead. uemail
                    // stays null if no user is signed in or the lookup above threw, and sign-up is
                    // offered then too.
                    if (uemail == null || uemail.equalsIgnoreCase("guest@example.com")) {
                        confirmg(Showbreakingnews.this);
                    } else {
                        // Only the exact empty string is skipped. Whitespace-only input is posted
                        // as it is.
                        if (!sendmsg.equalsIgnoreCase("")) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            // push generates a new unique key, and keys generated this way sort in
                            // creation order.
                            temp_key = root.push().getKey();
                            root.updateChildren(map);
                            DatabaseReference message_root = root.child(temp_key);
                            Map<String, Object> map2 = new HashMap<String, Object>();
                            // The a_ to d_ prefixes make key order match the four reads in
                            // append_chat_conversation.
                            map2.put("a_name", user_name);
                            map2.put("b_msg", msg_input.getText().toString());
                            Calendar c = Calendar.getInstance();
                            // Month/day and 24-hour time, with Locale.US keeping ASCII digits
                            // whatever the device locale.
                            SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                            map2.put("c_timestamp", sdf.format(c.getTime()));
                            map2.put("d_uid", FirebaseAuth.getInstance().getCurrentUser().getUid());
                            // The input is cleared before the asynchronous write, so the text is
                            // already captured in map2.
                            msg_input.setText("");
                            message_root.updateChildren(map2);
                        }
                    }
                }else{
                    showbox("لا يوجد انترنت !!",R.drawable.warning);
                }
            }
        });

        // Fires once per existing comment in key order, then for new ones, so posts appear in
        // creation order.
        listener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The key is added before the row so that keys and itemList indices stay
                // one-to-one.
                keys.add(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                // A changed comment is appended as a new last row, which then replaces its earlier
                // row.
                append_chat_conversation(dataSnapshot);
                // With three comments and the second one edited, its new row goes to index 3, is
                // removed from there and set at index 1, so the list keeps three rows.
                itemList.set(keys.indexOf(dataSnapshot.getKey()), itemList.remove(itemList.size() - 1));
                adapter.notifyDataSetChanged();
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {}
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {}
            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }
    /**
     * Reads four children per loop pass, so a node with a number of fields that is not a multiple
     * of four makes next throw. Each row is the timestamp, the name in brackets, then a blank line
     * and the message.
     */
    private void append_chat_conversation(DataSnapshot dataSnapshot) {

        // Each comment node holds name, message, timestamp and uid in that order
        Iterator i = dataSnapshot.getChildren().iterator();
              while(i.hasNext()){

            chat_user_name = (String)((DataSnapshot)i.next()).getValue();
            chat_msg = (String)((DataSnapshot)i.next()).getValue();
            timetxt=(String)((DataSnapshot)i.next()).getValue();
            userid=(String)((DataSnapshot)i.next()).getValue();
             String newItem=timetxt+"[ "+chat_user_name+" ]"+" :\n\n "+chat_msg;
            itemList.add(newItem);
                adapter.notifyDataSetChanged();
        }
    }
    /**
     * Returns true whenever an active network exists, whether connected or not.
     */
    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;

        }
        return true;

    }
    /**
     * Builds a custom long toast at the top with the icon before the text, and the second
     * setGravity call replaces the first.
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
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(10,40,10,10);
        Toast toast=new Toast(this);
        toast.setView(layout);
        toast.setGravity(Gravity.TOP,0,0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
    /**
     * The positive choice signs the guest out, closes this screen and opens Loginpage; the
     * negative choice only closes the dialog.
     */
    public void confirmg(Context c) {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("الاجراء غير مسموح به");
        builder.setMessage("انت تستخدم التطبيق كـ ضيف , للاستفادة من جميع خدمات التطبيق يجب عليك الاشتراك أولا ، هل تريد الاشتراك الان؟");
        builder.setIcon(R.drawable.warning);
        // positive Button
        builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(getApplicationContext(), Loginpage.class));

                dialog.dismiss();
            }
        });
        // negative Button
        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the comment listener needs removing; the view-count listener was single-shot.
        root.removeEventListener(listener);
    }
}
