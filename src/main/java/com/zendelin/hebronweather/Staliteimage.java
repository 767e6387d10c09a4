/*
 * Cycles six remote satellite images in a loop in one ImageView, with a row of six text views that
 * marks the current position. onCreate sets up the ad, the views and the URL array, then calls
 * nextImage once. Each call loads the current image with Picasso, animates it, advances
 * currentIndex, highlights the matching indicator, and posts itself again after two seconds on the
 * shared Handler. The chain repeats until onDestroy clears the Handler, and the back button opens
 * the user profile screen.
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

public class Staliteimage extends AppCompatActivity {




    private ImageView image ;
    ImageButton imback;

    TextView tv1,tv2,tv3,tv4,tv5,tv6,tvc;
    /**
     * Indicator views in display order; changecolor indexes this array with image positions, so it
     * must hold as many entries as imageArray.
     */
    private TextView[] tvs;

    private String[] imageArray;

    /**
     * Index of the next image to load; it is advanced after each load and reset to 0 in the posted
     * runnable once it passes endIndex.
     */
    private int currentIndex = 0;
    private int startIndex, endIndex;
    private Handler handler = new Handler();





    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staliteimage);

        NativeExpressAdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        image = findViewById(R.id.imr);
        imback = findViewById(R.id.imback);



        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv3 = findViewById(R.id.tv3);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);



        tvs = new TextView[6];



        tvs[0] = tv1;
        tvs[1] = tv2;
        tvs[2] = tv3;
        tvs[3] = tv4;
        tvs[4] = tv5;
        tvs[5] = tv6;





        imageArray = new String[]{

                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=0&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",
                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=1&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",
                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=2&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",
                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=3&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",
                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=4&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",
                "http://www.ims.gov.il/Ims/Pages/SateliteView.aspx?Row=5&TotalImages=6&LangID=2&Location=sat_MIDDLE_EAST",

        };



        startIndex = 0;
        // endIndex is the last valid index, 5 for six URLs; both the wraparound test and the
        // indicator loop treat it as an inclusive bound.
        endIndex = imageArray.length - 1;


        // Starts the self-repeating chain; every later call comes from the posted runnable, so
        // another direct call would start a second chain running in parallel.
        nextImage();



        imback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getApplicationContext(),Userprofile.class));
            }
        });




    }// end onCreate





    public void nextImage() {

        //Load image for current index
        Picasso.with(getApplicationContext())
                .load(imageArray[currentIndex])
                .placeholder(R.drawable.loodingradar)
                .into(image);

        Animation anim = AnimationUtils.loadAnimation
                (this, R.anim.custom_anim);
        image.startAnimation(anim);

        //Increase current index so that we load next image from array
        currentIndex += 1;

        // currentIndex has just been advanced, so changecolor subtracts one to highlight the image
        // now shown: loading index 5 passes 6, which highlights tvs[5].
        changecolor(currentIndex);

        //Use the screen's handler to run this code every 2 seconds, until onDestroy removes it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                // After the sixth image currentIndex is 6, past endIndex 5, so it wraps to 0
                // before loading; both branches then call nextImage.
                if (currentIndex > endIndex) {
                    currentIndex = 0;
                    nextImage();
                }
                else {nextImage();   }
            }
        }, 2000);
    }














    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending runnable so the chain stops and no further loads target the destroyed
        // view.
        handler.removeCallbacksAndMessages(null);
    }

    public void changecolor(int index){

        // Turns the already-advanced index back into the position of the image on screen.
        index-=1;

        for(int i=0;i<=endIndex;i++){

            if(i==index) {
                tvs[i].setBackgroundColor(Color.parseColor("#4A148C"));
            }else{
                tvs[i].setBackgroundColor(Color.parseColor("#212121"));
            }
        }
    }






}// End Class
