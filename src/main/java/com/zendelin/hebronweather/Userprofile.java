/*
 * Shows the signed-in user's home layout and binds six of its buttons, one call to open each, so a
 * tap starts the matching user screen; nothing else is kept or checked.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Home of a signed-in user: a button for each of the user's screens.
 */
public class Userprofile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userprofile);
        open(R.id.btthreedays, Threedays.class);
        open(R.id.btlistforecast, Listforecast.class);
        open(R.id.btgenewslist, Genewslist.class);
        open(R.id.btlistbreakingnews, Listbreakingnews.class);
        open(R.id.btrainradar, Rainradar.class);
        open(R.id.btstaliteimage, Staliteimage.class);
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
