/*
 * Shows a live list of the titles stored under the forecast node and, when a row is tapped, opens
 * Updateforecast with that record's fields. onCreate builds empty parallel lists and an
 * ArrayAdapter over the titles, then attaches a child listener to a query ordered by f_idconter.
 * Each added record goes to allcast, which reads its children by position and appends one entry to
 * every list, so one row index selects the same record in all of them. A changed record restarts
 * the screen, and onDestroy detaches the listener.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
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

public class Forecastlist extends AppCompatActivity {
    //root reference of the database
    private DatabaseReference root;
    /**
     * Query and listener are kept as fields so that onDestroy can detach the same listener that
     * onCreate attached.
     */
    private Query q;
    private ChildEventListener listener;
    ArrayList<String> itemList;
    ArrayAdapter<String> adapter;

    ImageButton imback;

    /**
     * Parallel lists: index n in each of these, and in itemList, belongs to the same record,
     * because allcast appends to all of them in one pass.
     */
    ArrayList<String> castid, cadesc, capic, fccounterid, fcpath;

    /**
     * Scratch values that allcast overwrites for every record before copying them into the lists.
     */
    String casttitle, castdesc, castpic, castdate, cid, ccounterid, cpicpath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecastlist);
        ListView listV = findViewById(R.id.listView);
        String[] items = {};
        // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList, which
        // allcast can grow.
        itemList = new ArrayList<String>(Arrays.asList(items));
        // The adapter keeps itemList as its backing data, so titles added by allcast show up once
        // notifyDataSetChanged is called.
        adapter = new ArrayAdapter<String>(this,R.layout.list,R.id.txtview,itemList);
        //initializing the menu bar buttons
        imback = findViewById(R.id.imback);
        //when click back image
        imback.setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens Adminprofile without calling finish, so this screen stays on the back
                // stack.
                startActivity(new Intent(getApplicationContext(), Adminprofile.class));
            }
        });
        castid = new ArrayList<String>(Arrays.asList(items));
        cadesc = new ArrayList<String>(Arrays.asList(items));
        capic = new ArrayList<String>(Arrays.asList(items));

        fccounterid = new ArrayList<String>(Arrays.asList(items));
        fcpath = new ArrayList<String>(Arrays.asList(items));
        listV.setAdapter(adapter);


        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
                // pos is the tapped row, which is also an index into every parallel list because
                // they grow in step.
                String cid = castid.get(pos);
                String ctitle = itemList.get(pos);
                String cdesc = cadesc.get(pos);
                String cpic = capic.get(pos);
                String fccounid = fccounterid.get(pos);
                String castpicpath = fcpath.get(pos);

                // Six extras are sent; the post date is not among them, and this screen is not
                // finished afterwards.
                Intent i = new Intent(Forecastlist.this, Updateforecast.class);

                i.putExtra("cid",cid);
                i.putExtra("ctitle",ctitle);
                i.putExtra("cdesc",cdesc);
                i.putExtra("cpic",cpic);
                i.putExtra("fccounid",fccounid);
                i.putExtra("cpicpath",castpicpath);
                startActivity(i);


            }

        });


        //getting database instance
        root = FirebaseDatabase.getInstance().getReference();
        // Ordering by f_idconter makes onChildAdded deliver existing records in ascending order of
        // that child; for example, records holding 3, 1 and 2 appear as rows 1, 2, 3.
        q = root.child("forecast").orderByChild("f_idconter");
        listener = q.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {
                //refresh activity when changed
                Intent intent = getIntent();
                // The screen is closed and the same intent is started again, so the new copy
                // reloads every record from the query.
                finish();
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                // The Snackbar is attached to the content view of the screen that is finishing.
                Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "تم تحديث النشرات الجوية", Snackbar.LENGTH_LONG);
                snackbar.show();
                allcast(dataSnapshot);
            }
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                //getting all the child nodes one by one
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
        // Each pass takes seven children by position, not by key. A record with fewer than seven
        // throws NoSuchElementException, and one with fourteen makes two rows.
        while (i.hasNext()){
            // The first five values are cast to String and throw ClassCastException if stored as
            // another type; the last two use toString, which accepts numbers but throws on null.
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

            // Called once per seven children read, so each new row is drawn as soon as it is
            // appended.
            adapter.notifyDataSetChanged();
        }

    }
    // when click the back button in mobile do nothing
    @Override
    public void onBackPressed() { }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching here stops callbacks from appending to the lists of a destroyed screen.
        q.removeEventListener(listener);
    }

}
