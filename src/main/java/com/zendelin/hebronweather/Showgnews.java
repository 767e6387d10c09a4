/*
 * Shows one news item passed in the launching Intent's extras (title, description, picture
 * address, date and id), counts the visit and hosts a comment thread for it. onCreate wires
 * everything. Two tab buttons switch between the item box and the comment box. The id from the
 * extras keys both the viewcounts and comments nodes in the Firebase Realtime Database. A child
 * listener feeds the comment list through append_chat_conversation into itemList and its adapter.
 * Posting needs an active network and a signed-in, non-guest email; otherwise showbox or confirmg
 * runs instead. The comment listener attached in onCreate is detached again in onDestroy.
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

public class Showgnews extends AppCompatActivity {

    /**
     * tvct and tv2 both receive the title. The share action reads tvct and tvcd back, so it shares
     * whatever text they hold.
     */
    TextView tvct,tvcd,tvcdate,tv2,tvcount;
    ImageView imcpic;
    ImageButton imback,imshare;
    TableLayout castbox,commentbox;
    Button btcast,btcomment,btnsendmsg;
    ListView listV;
    EditText msg_input;
    ArrayAdapter<String> adapter;
    /**
     * Backs the adapter, so every change to it is followed by notifyDataSetChanged.
     */
    ArrayList<String> itemList;
    /**
     * keys[i] is the comment key whose row sits at itemList[i], as long as each comment adds
     * exactly one row. onChildChanged relies on this pairing to find the row it replaces.
     */
    ArrayList<String> keys = new ArrayList<String>();
    /**
     * chat_user_name, chat_msg, timetxt and userid are scratch fields that
     * append_chat_conversation overwrites for each comment it formats.
     */
    private String user_name,chat_user_name,temp_key,chat_msg,timetxt,userid,roomtxt,uemail;
    private String room_name;
    private DatabaseReference root,reviewcount,reviewcount2;
    private ChildEventListener listener;
    String castdate,castpic,casttitle,castdesc,castid;
    boolean countproc=true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showgnews);
        // Native express ad
        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest request = new AdRequest.Builder().build();
        adView.loadAd(request);
        tvct=findViewById(R.id.tvct);
        tvcd=findViewById(R.id.tvcd);
        tvcdate=findViewById(R.id.tvcdate);
        tv2=findViewById(R.id.tv2);
        tvcount=findViewById(R.id.tvcount);
        imcpic=findViewById(R.id.imcpic);
        imback=findViewById(R.id.imback);
        imshare=findViewById(R.id.imshare);
        btnsendmsg=findViewById(R.id.btnsendmsg);
        msg_input=findViewById(R.id.msg_input);
        commentbox=findViewById(R.id.commentbox);
        castbox=findViewById(R.id.castbox);
        btcast=findViewById(R.id.btcast);
        btcomment=findViewById(R.id.btcomment);
        // The screen starts on the item tab, with the comment box, input and send button hidden
        // until btcomment is pressed.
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
        imcpic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);

                // Hands the picture address to any app that views images. When castpic is "no" the
                // picture view is hidden, so this click cannot happen.
                Uri imgUri=Uri.parse(castpic);
                intent.setDataAndType(imgUri, "image/*");
                startActivity(intent);
            }
        });
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the news list screen as a new activity.
                startActivity(new Intent(getApplicationContext(),Genewslist.class));
            }
        });

        Intent intent = getIntent();
        // Placeholder animation while the news picture loads
        GlideDrawableImageViewTarget imageViewTarget1 = new GlideDrawableImageViewTarget(imcpic);
        Glide.with(this).load(R.drawable.barlooading).into(imageViewTarget1);


        try
        {
            casttitle = intent.getStringExtra("ctitle");
            castdesc = intent.getStringExtra("cdesc");
            // A missing cid, cpic or cdate extra throws at its toString(). The empty catch then
            // skips the remaining fields and text views, leaving those fields null.
            castid = intent.getStringExtra("cid").toString();
            castpic = intent.getStringExtra("cpic").toString();
            castdate = intent.getStringExtra("cdate").toString();

            // The value "no" marks an item without a picture.
            if(!(castpic.equalsIgnoreCase("no")))
            {
                GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(imcpic);
                Glide.with(this).load(castpic).crossFade().into(imageViewTarget);
            }
            else
                {imcpic.setVisibility(View.GONE);}

            tvct.setText(casttitle);tv2.setText(casttitle);tvcd.setText(castdesc);
            tvcdate.setText("اخر تعديل: "+castdate);

        }
        catch (Exception e)
        {

        }

        reviewcount2=FirebaseDatabase.getInstance().getReference().child("viewcounts").child(castid);
        reviewcount2.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // The listener fires once, so one visit adds exactly one view; countproc guards
                // the increment as well. The read and write are separate steps, so two viewers
                // opening at once can both write the same number.
                if(countproc) {
                    String value = dataSnapshot.getValue(String.class);
                    // The count is stored as text. For example, "41" is parsed, raised to 42,
                    // written back as "42" and shown in tvcount.
                    int count = Integer.parseInt(value.toString()); // convert text to integer
                    count++;
                    reviewcount2.setValue("" + count);
                    countproc = false;
                    tvcount.setText(""+count);
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        imshare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent i = new Intent(android.content.Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(android.content.Intent.EXTRA_SUBJECT, tvct.getText());
                    String sAux = "\n"+" تطبيق طقس الخليل"+"\n"+" "+tvct.getText()+"\n"+" "+tvcd.getText()+"\n"+"\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=com.zendelin.hebronweather"+" "+"\n\n";
                    i.putExtra(android.content.Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "  "+"مشاركة الخبر"));
                }
                catch(Exception e)
                {
                }

            }
        });

        // comments list
        listV = findViewById(R.id.list);
        listV.setScrollContainer(true);
        String[] items = {};
        itemList = new ArrayList<String>(Arrays.asList(items));
        // Each string in itemList is bound to R.id.txtview inside R.layout.list. The list starts
        // empty and is filled by the comment listener.
        adapter = new ArrayAdapter<String>(this, R.layout.list, R.id.txtview, itemList);
        listV.setAdapter(adapter);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if(user!=null)
        {
            try
            {
                // If the user or either getter returns null, toString() throws and the catch
                // leaves user_name and uemail null. A null uemail later routes a send attempt to
                // confirmg.
                user_name = user.getDisplayName().toString();
                uemail = user.getEmail().toString();
            }
            catch (Exception e)
            {}
        }
        // chat code
        root= FirebaseDatabase.getInstance().getReference().child("comments").child(castid);


        btnsendmsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if(isInternetAvailable())
                {
                    // An empty message falls through to the empty branch, so pressing send does
                    // nothing.
                    String sendmsg=msg_input.getText().toString();
                    // uemail stays null when there is no signed-in user or reading the email
                    // failed. Such users and guest accounts are sent to the sign-up prompt
                    // instead of posting.
                    if(uemail==null || uemail.equalsIgnoreCase("guest@example.com"))
                    {
                        confirmg(Showgnews.this);
                    }
                    else if(sendmsg.equalsIgnoreCase(""))
                    {

                    }
                    else {
                        Map<String, Object> map = new HashMap<String, Object>();
                        // push() creates a new unique child key under comments/castid, and the
                        // comment's fields are written beneath it.
                        temp_key = root.push().getKey();
                        root.updateChildren(map);
                        DatabaseReference message_root = root.child(temp_key);
                        Map<String, Object> map2 = new HashMap<String, Object>();
                        // The a_, b_, c_ and d_ prefixes make the four fields sort in the order
                        // that append_chat_conversation reads them: name, message, time, uid.
                        map2.put("a_name", user_name);
                        map2.put("b_msg", msg_input.getText().toString());
                        Calendar c = Calendar.getInstance();
                        // Device-local month/day and time with no year. For example, 7 March at
                        // 14:05 becomes "03/07 14:05".
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm", Locale.US);
                        map2.put("c_timestamp", sdf.format(c.getTime()));//current timestamp
                        map2.put("d_uid", FirebaseAuth.getInstance().getCurrentUser().getUid());//current user id
                        // The input is cleared before the write is sent, so the typed text
                        // survives only in map2.
                        msg_input.setText("");
                        message_root.updateChildren(map2);
                    }
                }
                else
                    {showbox("لا يوجد انترنت !!",R.drawable.warning);}
            }
        });
        // onChildAdded also fires once for each existing comment when the listener attaches, which
        // fills the list with the thread's history. A changed comment is appended as a new last
        // row, which then replaces its earlier row.
        listener = root.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                keys.add(dataSnapshot.getKey());
                append_chat_conversation(dataSnapshot);
            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                append_chat_conversation(dataSnapshot);
                // Example: rows [A,B,C] with keys [ka,kb,kc]. B changes, so B' is appended to give
                // [A,B,C,B']. B' is then removed from the end and set at index 1, giving [A,B',C].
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
    /**
     * Walks a comment's children four at a time in key order and turns each group into one row:
     * the time, then "[ name ] :", a blank line and the message. For example, "03/07 14:05[ name ]
     * :" followed by the text.
     */
    private void append_chat_conversation(DataSnapshot dataSnapshot) {

        Iterator i = dataSnapshot.getChildren().iterator();


        while (i.hasNext()) {
            chat_user_name = (String) ((DataSnapshot) i.next()).getValue();
            chat_msg = (String) ((DataSnapshot) i.next()).getValue();
            timetxt= (String) ((DataSnapshot) i.next()).getValue();
            userid= (String) ((DataSnapshot) i.next()).getValue();

            String newItem = timetxt+ "[ " + chat_user_name + " ] :"+"\n\n" + chat_msg ;
            itemList.add(newItem);
            adapter.notifyDataSetChanged();

        }
    }

    /**
     * Returns true whenever the system reports an active network. It does not check whether that
     * network is connected or reaches the internet.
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
    // list view height adjust
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }

        // UNSPECIFIED mode lets each row report its natural height instead of being limited by the
        // list's current size.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The returned view is passed back in as the convertView, so the adapter can reuse a
            // single view to measure every row.
            view = listAdapter.getView(i, view, listView);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: three rows of 120px with 2px dividers give 360 + 2 × 2 = 364px.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
    // confirm dialog box
    public void confirmg(Context c)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setTitle("الاجراء غير مسموح به");
        builder.setMessage("انت تستخدم التطبيق كـ ضيف , للاستفادة من جميع خدمات التطبيق يجب عليك الاشتراك أولا ، هل تريد الاشتراك الان؟");
        builder.setIcon(R.drawable.warning);
        builder.setPositiveButton("نعم", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // Choosing yes signs the user out, closes this screen and opens the login page, so
                // the guest can register.
                FirebaseAuth.getInstance().signOut();
                finish();
                startActivity(new Intent(getApplicationContext(),Loginpage.class));
                dialog.dismiss();
            }
        });
        builder.setNegativeButton("لا", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the comment listener so that database events stop updating this screen's list
        // after it is destroyed.
        root.removeEventListener(listener);
    }
}
