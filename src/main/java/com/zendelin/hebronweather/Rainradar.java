/*
 * Shows a looping rain-radar animation: ten frame images are loaded one after another with
 * Picasso, each with a short animation, while ten labels mark which frame is visible. onCreate
 * fills the label and address arrays, then calls nextImage once. Each nextImage call posts the
 * next one two seconds later on a shared Handler, so a single timed chain advances currentIndex
 * and wraps it after the last frame. onDestroy clears that Handler to stop the chain, and the back
 * button opens Userprofile.
 */
package com.zendelin.hebronweather;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.squareup.picasso.Picasso;

public class Rainradar extends AppCompatActivity {
    ImageButton imback;
    TextView tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tvc;
    /**
     * Index of the frame nextImage loads next; it runs from 0 up to endIndex + 1 before the timer
     * wraps it back to 0.
     */
    private int currentIndex = 0;
    private String[] imageArray;
    private ImageView image;
    /**
     * Bounds of the frame and label arrays, 0 and 9 for ten entries; endIndex is both the wrap
     * limit and the last label colored.
     */
    private int startIndex, endIndex;
    private TextView[] tvs;
    /**
     * Created on the activity's thread, so the posted frame steps run where the views can be
     * touched.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rainradar);
        NativeExpressAdView adView = this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        adView.loadAd(adRequest);

        image = findViewById(R.id.imr);
        imback = findViewById(R.id.imback);

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        tv10 = findViewById(R.id.tv10);
        // Label i belongs to frame i, which lets changecolor highlight by frame index.
        tvs = new TextView[10];
        tvs[0] = tv1;
        tvs[1] = tv2;
        tvs[2] = tv3;
        tvs[3] = tv4;
        tvs[4] = tv5;
        tvs[5] = tv6;
        tvs[6] = tv7;
        tvs[7] = tv8;
        tvs[8] = tv9;
        tvs[9] = tv10;


        // Frame addresses in display order; they differ only in their row number, so index i
        // fetches frame i.
        imageArray = new String[10];
        imageArray[0] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=0&TotalImages=10&LangID=2&Location=";
        imageArray[1] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=1&TotalImages=10&LangID=2&Location=";
        imageArray[2] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=2&TotalImages=10&LangID=2&Location=";
        imageArray[3] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=3&TotalImages=10&LangID=2&Location=";
        imageArray[4] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=4&TotalImages=10&LangID=2&Location=";
        imageArray[5] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=5&TotalImages=10&LangID=2&Location=";
        imageArray[6] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=6&TotalImages=10&LangID=2&Location=";
        imageArray[7] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=7&TotalImages=10&LangID=2&Location=";
        imageArray[8] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=8&TotalImages=10&LangID=2&Location=";
        imageArray[9] = "http://www.ims.gov.il/Ims/Pages/RadarImage.aspx?Row=9&TotalImages=10&LangID=2&Location=";

        startIndex = 0;
        endIndex = 9;

        // Starts the frame chain; after this, nextImage is called only by its own posted runnable.
        nextImage();


        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(), Userprofile.class));
            }
        });

    }

    // Shows the current radar frame and schedules the next one every two seconds, looping after the last
    public void nextImage() {

        // The placeholder shows while the image downloads; the load is asynchronous and does not
        // hold up the two-second timer.
        Picasso.with(getApplicationContext()).load(imageArray[currentIndex])
                .placeholder(R.drawable.loodingradar)
                .into(image);
        Animation rotateimage = AnimationUtils.loadAnimation(this, R.anim.custom_anim);
        image.startAnimation(rotateimage);
        // Incremented before highlighting, so changecolor gets one past the shown frame: loading
        // frame 0 leaves currentIndex at 1, and changecolor(1) lights label 0.
        currentIndex++;
        changecolor(currentIndex);

        // Each call posts exactly one follow-up, so a single chain of frames runs from onCreate
        // until onDestroy removes it.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // After frame 9 is shown, currentIndex is 10, which exceeds endIndex, so it resets
                // to 0 and frame 0 is shown next.
                if (currentIndex > endIndex) {
                    currentIndex = 0;
                    nextImage();
                } else {
                    nextImage();
                }


            }
        }, 2000);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback, ending the chain so no frame load runs
        // after the screen is gone.
        handler.removeCallbacksAndMessages(null);
    }

    // Highlights the label of the frame that is currently shown
    public void changecolor(int index) {
        // Undoes the increment made before the call; index 10 gives 9, which colors the last label
        // and resets the other nine.
        int newindex = index - 1;

        for (int i = 0; i <= endIndex; i++) {
            if (i == newindex) {
                tvs[i].setBackgroundColor(Color.parseColor("#4A148C"));
            } else {
                tvs[i].setBackgroundColor(Color.parseColor("#212121"));
            }
        }
    }
}
