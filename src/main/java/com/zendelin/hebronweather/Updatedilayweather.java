/*
 * Lets a user correct one day's weather record, stored in the Firebase Realtime Database under
 * dailyweather/<dateid>, where dateid comes from the starting intent. onCreate builds a nine-entry
 * condition spinner, shows a progress dialog and reads the record once. That read fills the text
 * fields and turns the stored icon code into a spinner position with geticonindex. The update
 * button writes the form back key by key, turns the chosen spinner position into an icon code with
 * getwicon, and opens the day list. The two switch methods must stay inverse to each other and
 * match the spinner order.
 */
package com.zendelin.hebronweather;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Updatedilayweather extends AppCompatActivity {

    TextView tvlastdate;
    Spinner spmax;
    EditText edmax, edmin, edhum, edwspeed;
    Button btupdate;
    String dateid;
    Date thisdate;
    public ProgressDialog pDialog;
    ImageButton imback;
    String stdate;
    Appfuns funs = new Appfuns();
    String lastdate = "";
    private DatabaseReference myrefstatus;
    private DatabaseReference myRefmax;
    private DatabaseReference myRefmin;
    private DatabaseReference myRefhum;
    private DatabaseReference myRefwind;
    private DatabaseReference myRefpic;
    private DatabaseReference myRef;
    private DatabaseReference myRef2;
    /**
     * Set by the read loop in onDataChange; hdgree, ldgree, hum, winds and wpic are what the form
     * is filled from, wpic through geticonindex.
     */
    String hdgree, ldgree, hum, winds, wstatus, wpic, wdate, ustatus, uname, upic;
    String uid, uemail;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updatedilayweather);

        spmax = findViewById(R.id.spmax);
        tvlastdate = findViewById(R.id.tvlastdate);
        edmax = findViewById(R.id.edmax);
        edmin = findViewById(R.id.edmin);
        edhum = findViewById(R.id.edhum);
        edwspeed = findViewById(R.id.edwspeed);
        btupdate = findViewById(R.id.btupdate);

        // The starting intent must carry both the dateid and datetxt extras; if either is absent,
        // this line or the next throws outside any try and the activity fails to open.
        dateid = getIntent().getExtras().get("dateid").toString();
        tvlastdate.setText(getIntent().getExtras().get("datetxt").toString());

        // Spinner position is what getwicon and geticonindex map to icon codes, so adding, removing or
        // reordering entries here must be matched in both switches.
        List<String> spinnerArray = new ArrayList<String>();
        spinnerArray.add("السماء صافية ومشمسة");
        spinnerArray.add("غائم جزئي");
        spinnerArray.add("غائم");
        spinnerArray.add(" ملبد بالغيوم");
        spinnerArray.add("غائم وممطر");
        spinnerArray.add("امطار متفرقة");
        spinnerArray.add("عواصفة رعدية");
        spinnerArray.add("تساقط للثلوج");
        spinnerArray.add("الجو مغبر ");


        ArrayAdapter<String> adapter =
                new ArrayAdapter<>(
                        getApplicationContext(), android.R.layout.simple_spinner_item, spinnerArray);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spmax.setAdapter(adapter);

        imback = findViewById(R.id.imback);

        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starts the day list as a new activity; this screen is not finished here.
                startActivity(new Intent(getApplicationContext(), Dayslist.class));

            }
        });

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("جاري التحميل ...");
        // The dialog is dismissed once the read in onDataChange fills the form, fails or throws.
        pDialog.show();


        // Same node the update button writes to, so the keys read here are the ones it overwrites.
        myRef = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid);

        // A one-time read, so later changes to this node, such as the writes made by the update
        // button, do not refill the form.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                try {

                    // Children are read in key order: a_hdgree, b_ldgree, c_hum, d_winds, e_wstatus, f_wpic, g_wdate
                    Iterator<DataSnapshot> items = dataSnapshot.getChildren().iterator();
                    // Each pass consumes seven children in a row, so the node must hold exactly
                    // the seven keys a_ to g_; with fewer, next() throws and the catch below
                    // shows the error box, leaving the form unfilled.
                    while (items.hasNext()) {
                        DataSnapshot item = items.next();
                        hdgree = (String) item.getValue();

                        item = items.next();
                        ldgree = (String) item.getValue();
                        item = items.next();
                        hum = (String) item.getValue();
                        item = items.next();
                        winds = (String) item.getValue();
                        item = items.next();
                        wstatus = (String) item.getValue();
                        item = items.next();
                        wpic = (String) item.getValue();
                        item = items.next();
                        wdate = (String) item.getValue();

                    }
                    edmax.setText(hdgree);
                    edmin.setText(ldgree);
                    // A null wpic (empty node) makes the string switch in geticonindex throw, which
                    // lands in the catch below.
                    int isp = geticonindex(wpic);
                    // geticonindex only returns 0 to 8, which are all valid positions in the
                    // nine-entry spinner.
                    spmax.setSelection(isp);
                    edhum.setText(hum);
                    edwspeed.setText(winds);

                    pDialog.dismiss();

                } catch (Exception e) {
                    pDialog.dismiss();
                    funs.showbox("حدث خطا ما !!", R.drawable.warning, Updatedilayweather.this);
                }
            }


            @Override
            public void onCancelled(DatabaseError error) {
                pDialog.dismiss();
                // Called when the read is refused or cancelled by the database, for example when
                // access is denied; the form then stays empty.
                Toast.makeText(getApplicationContext(), "Failed to read value." + error.toException(), Toast.LENGTH_SHORT).show();
            }
        });


        btupdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Connectivity is checked before anything else, so with no network nothing is
                    // written and only the message box appears.
                    if (funs.isInternetAvailable(Updatedilayweather.this)) {

                        // Only the maximum and minimum are required; empty humidity or wind fields
                        // are still written, as empty strings.
                        if ((edmax.length() > 0 && edmin.length() > 0)) {
                            // For example, position 4 becomes "d09" through getwicon and is stored
                            // in f_wpic.
                            int indexspch = spmax.getSelectedItemPosition();
                            String iconws = getwicon(indexspch);

                            // Disabled before the writes so a second tap cannot issue them again;
                            // nothing in this class enables it again, and the activity moves on to
                            // the day list.
                            btupdate.setEnabled(false);

                            // Each key gets its own setValue, so the six writes are independent
                            // rather than one atomic update. g_wdate is not written and keeps its
                            // stored value, and the a_ to g_ key names keep the seven-step read
                            // order in onDataChange valid.
                            myRefmax = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("a_hdgree");
                            myRefmax.setValue(edmax.getText().toString());
                            myRefmin = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("b_ldgree");
                            myRefmin.setValue(edmin.getText().toString());
                            myRefhum = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("c_hum");
                            myRefhum.setValue(edhum.getText().toString());
                            myRefwind = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("d_winds");
                            myRefwind.setValue(edwspeed.getText().toString());
                            myrefstatus = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("e_wstatus");
                            // The status is saved as the visible spinner text, while the icon is
                            // saved as a code, so both stay tied to the same spinner position.
                            myrefstatus.setValue(spmax.getSelectedItem().toString());
                            myRefpic = FirebaseDatabase.getInstance().getReference().child("dailyweather").child(dateid).child("f_wpic");
                            myRefpic.setValue(iconws);


                            // No completion listener is attached to the setValue calls, so this
                            // message appears as soon as the writes are issued, without waiting
                            // for the server.
                            funs.showbox("تم التعديل بنجاح", R.drawable.sucssful, Updatedilayweather.this);
                            startActivity(new Intent(getApplicationContext(), Dayslist.class));


                        } else {

                            funs.showbox("الرجاء تعبئة الحقول", R.drawable.warning, Updatedilayweather.this);
                        }

                    } else {

                        funs.showbox("لا يوجد انترنت", R.drawable.warning, Updatedilayweather.this);

                    }
                } catch (Exception ex) {

                    // Catches anything thrown above, such as from the connectivity check or the
                    // writes, and shows a generic error box instead of crashing.
                    funs.showbox("حدث خطا ما !!", R.drawable.warning, Updatedilayweather.this);
                }


            }
        });
    }

    /**
     * Turns a spinner position into the icon code stored in f_wpic, for example 6 to "d11". A
     * position outside 0 to 8, such as Spinner.INVALID_POSITION (-1) when nothing is selected,
     * falls to the default.
     */
    public String getwicon(int wtxtindex) {
        String wicon;
        switch (wtxtindex) {
            case 0:
                wicon = "d01";
                break;
            case 1:
                wicon = "d02";
                break;
            case 2:
                wicon = "d03";
                break;
            case 3:
                wicon = "d04";
                break;
            case 4:
                wicon = "d09";
                break;
            case 5:
                wicon = "d10";
                break;
            case 6:
                wicon = "d11";
                break;
            case 7:
                wicon = "d13";
                break;
            case 8:
                wicon = "d50";
                break;

            default:
                wicon = "ic_launcher";
        }

        return wicon;
    }

    /**
     * Reverses getwicon for filling the form, for example "d13" to 7. The switch matches strings
     * by equals, so the case must match exactly.
     */
    public int geticonindex(String wicon) {
        int windex;
        switch (wicon) {
            case "d01":
                windex = 0;
                break;
            case "d02":
                windex = 1;
                break;
            case "d03":
                windex = 2;
                break;
            case "d04":
                windex = 3;
                break;
            case "d09":
                windex = 4;
                break;
            case "d10":
                windex = 5;
                break;
            case "d11":
                windex = 6;
                break;
            case "d13":
                windex = 7;
                break;
            case "d50":
                windex = 8;
                break;

            default:
                // Any code not in the table, including getwicon's own "ic_launcher" default, maps
                // to the first entry, so a stored default loads as position 0.
                windex = 0;
        }

        return windex;
    }
}
