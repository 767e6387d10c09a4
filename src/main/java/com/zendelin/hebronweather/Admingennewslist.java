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
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Admin list of general news, read from the "genews" node in f_idconter order; tapping an entry
 * opens Updategenews with that item's fields.
 */
public class Admingennewslist extends AppCompatActivity {
    ImageButton imback;
    /**
     * allnews adds rows to itemList and then notifies this adapter, which shows itemList itself.
     */
    ArrayAdapter<String> adapter;

    /**
     * These lists run parallel to itemList: index n in each belongs to the same item.
     */
    ArrayList<String> itemList = new ArrayList<String>(), castid = new ArrayList<String>(),
            cadesc = new ArrayList<String>(), capic = new ArrayList<String>(),
            fccounterid = new ArrayList<String>(), fcpath = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admingennewslist);
        ListView listV = findViewById(R.id.listView);
        // The adapter is built over itemList, so a row's position is also its index in every
        // parallel list.
        adapter = new ArrayAdapter<String>(this, R.layout.list, R.id.txtview, itemList);
        listV.setAdapter(adapter);
        imback = findViewById(R.id.imback);
        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Adminprofile.class));
            }
        });
        listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> list, View v, int pos, long id) {
                // pos indexes all six lists. They stay the same length because allnews adds to
                // each exactly once per item.
                Intent i = new Intent(getApplicationContext(), editor());
                i.putExtra("cid", castid.get(pos));
                i.putExtra("ctitle", itemList.get(pos));
                i.putExtra("cdesc", cadesc.get(pos));
                i.putExtra("cpic", capic.get(pos));
                i.putExtra("fccounid", fccounterid.get(pos));
                i.putExtra("cpicpath", fcpath.get(pos));
                startActivity(i);
            }
        });
        // node() and editor() are read here, so a subclass that overrides them changes both the
        // query and the editing screen. Rows come in ascending f_idconter. Added items take the
        // next lower counter (1000000 gives 999999), so the newest comes first.
        Query q = FirebaseDatabase.getInstance().getReference().child(node()).orderByChild("f_idconter");
        q.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                allnews(dataSnapshot);
            }
            // Only additions are handled. A changed or removed item keeps its first reading until
            // the screen is opened again.
            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) { }
            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) { }
            @Override
            public void onCancelled(DatabaseError databaseError) { }
        });
    }

    /**
     * The node the list reads and the screen that edits one of its items.
     */
    String node() { return "genews"; }
    Class<?> editor() { return Updategenews.class; }

    /**
     * Reads one item as seven child values in key order: title, description, picture, date, id,
     * counter id and picture path.
     */
    private void allnews(DataSnapshot dataSnapshot) {
        // Children come in key order, so the a_ to g_ prefixes set the field order. An item with
        // fewer than seven children throws NoSuchElementException, and an eighth child starts
        // another item.
        Iterator<DataSnapshot> i = dataSnapshot.getChildren().iterator();
        while (i.hasNext()) {
            itemList.add((String) i.next().getValue());
            cadesc.add((String) i.next().getValue());
            capic.add((String) i.next().getValue());
            // The date (d_castdate) is read and dropped.
            i.next();
            castid.add((String) i.next().getValue());
            // f_idconter is stored as a number, hence toString rather than a cast. A missing value
            // throws NullPointerException.
            fccounterid.add(i.next().getValue().toString());
            fcpath.add(i.next().getValue().toString());
        }
        // This runs once per added item, after all six lists have grown together.
        adapter.notifyDataSetChanged();
    }

    // when click the back button in mobile do nothing
    @Override
    public void onBackPressed() { }
}
