/*
 * Shows a live list of the titles under the forecast node for reading and, when a row is tapped,
 * opens Displayforecast with all seven fields of that record and closes this screen. onCreate sets
 * up empty parallel lists and an ArrayAdapter over the titles, then adds a child listener to a
 * query ordered by f_idconter. Each added record goes through allcast, which reads its children by
 * position and appends one value to each list, so a row index matches across every list. A changed
 * record restarts the screen, and onDestroy detaches the listener.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class Listforecast extends AppCompatActivity {
    //root reference of the database
    private DatabaseReference root;
    /**
     * Fields so that onDestroy can call removeEventListener with the query and listener created in
     * onCreate.
     */
    private Query q;
    private ChildEventListener listener;
    ImageButton imback;
    ArrayList<String> itemList;
    ArrayAdapter<String> adapter;

    /**
     * Parallel lists filled together by allcast; the same index in each, and in itemList, is one
     * forecast post.
     */
    ArrayList<String> castid, cadesc, capic, fccounterid, fcpath,fcastdate;

    /**
     * Overwritten for each record inside the allcast loop and then copied into the lists.
     */
    String casttitle, castdesc, castpic, castdate, cid, ccounterid, cpicpath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listforecast);
        ListView listV = findViewById(R.id.listView);
        String[] items = {};
        // The fixed-size Arrays.asList result is copied into an ArrayList so that it can grow.
        itemList = new ArrayList<String>(Arrays.asList(items));
        // itemList backs the adapter, so each title appended by allcast appears after
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(this,R.layout.list,R.id.txtview,itemList);
        //initializing the menu bar buttons
        imback = findViewById(R.id.imback);
        //when click back image
        imback.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Userprofile is started while this screen stays on the back stack.
                startActivity(new Intent(getApplicationContext(), Userprofile.class));
            }
        });
        castid = new ArrayList<String>(Arrays.asList(items));
        cadesc = new ArrayList<String>(Arrays.asList(items));
        capic = new ArrayList<String>(Arrays.asList(items));
        fccounterid = new ArrayList<String>(Arrays.asList(items));
        fcpath = new ArrayList<String>(Arrays.asList(items));
        fcastdate = new ArrayList<String>(Arrays.asList(items));
        listV.setAdapter(adapter);


        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
                // pos lines up with every list because all seven grow by one entry per record.
                String cid = castid.get(pos);
                String ctitle = itemList.get(pos);
                String cdesc = cadesc.get(pos);
                String cpic = capic.get(pos);
                String fccounid = fccounterid.get(pos);
                String castpicpath = fcpath.get(pos);
                String forecastpostdate = fcastdate.get(pos);

                // Seven extras are sent, the date under cdate; finish then closes this screen, so
                // it reloads from the database when reopened.
                Intent i = new Intent(Listforecast.this, Displayforecast.class);

                i.putExtra("cid",cid);
                i.putExtra("ctitle",ctitle);
                i.putExtra("cdesc",cdesc);
                i.putExtra("cpic",cpic);
                i.putExtra("fccounid",fccounid);
                i.putExtra("cpicpath",castpicpath);
                i.putExtra("cdate",forecastpostdate);
                startActivity(i);
                finish();

            }

        });


        //getting database instance
        root = FirebaseDatabase.getInstance().getReference();
        // order the forecast entries by their f_idconter child
        q = root.child("forecast").orderByChild("f_idconter");
        // Existing posts reach onChildAdded sorted by f_idconter; values 8, 3 and 6 become rows 3,
        // 6, 8.
        listener = q.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                Intent intent = getIntent();
                // This closes the screen and starts the same intent again, which loads every post
                // anew. The changed post is still appended by allcast.
                finish();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                allcast(dataSnapshot);
            }
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
               // Called once per added post, including those already stored when the listener is
               // attached, to append it as a row.
               allcast(dataSnapshot);
            }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }
            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
    private void allcast(DataSnapshot dataSnapshot){
        Iterator i = dataSnapshot.getChildren().iterator();
        // Each pass reads seven children by position rather than by key. Fewer than seven children
        // throws NoSuchElementException, while fourteen create two rows.
        while (i.hasNext()){
            // These five reads cast to String and throw ClassCastException on a number; the last
            // two call toString, which accepts numbers but throws on null.
            casttitle =(String)((DataSnapshot)i.next()).getValue();
            castdesc =(String)((DataSnapshot)i.next()).getValue();
            castpic =(String)((DataSnapshot)i.next()).getValue();
            castdate =(String)((DataSnapshot)i.next()).getValue();
            cid =(String)((DataSnapshot)i.next()).getValue();
            ccounterid =((DataSnapshot)i.next()).getValue().toString();
            cpicpath =((DataSnapshot)i.next()).getValue().toString();

            itemList.add(casttitle);
            castid.add(cid);
            cadesc.add(castdesc);
            capic.add(castpic);
            fccounterid.add(ccounterid);
            fcpath.add(cpicpath);
            fcastdate.add(castdate);


            // The list redraws after each post is appended, once per seven children read.
            adapter.notifyDataSetChanged();
        }

    }
    // when click the back button in mobile do nothing
    @Override
    public void onBackPressed() { }
    public void onDestroy(){
        super.onDestroy();
        // Removing the listener here keeps later database events from appending to a destroyed
        // screen's lists.
        q.removeEventListener(listener);
    }
}
