/*
 * Shows the admin home layout and binds six of its buttons, one call to open each, so a tap starts
 * the matching admin screen; nothing else is kept or checked.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home of an admin: a button for each of the admin screens.
 */
public class Adminprofile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adminprofile);
        open(R.id.btadddilayweather, Adddilayweather.class);
        open(R.id.btdayslist, Dayslist.class);
        open(R.id.btforecastlist, Forecastlist.class);
        open(R.id.btaddgenews, Addgenews.class);
        open(R.id.btadmingennewslist, Admingennewslist.class);
        open(R.id.btbreakingnewslist, Breakingnewslist.class);
    }

    /**
     * The target class is captured per listener, so each button keeps its own screen; an id
     * missing from the layout makes findViewById return null and this call throw.
     */
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), screen));
            }
        });
    }
}
