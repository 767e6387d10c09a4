// Stand-in for Google Mobile Ads' NativeExpressAdView: an empty view that layouts can hold; it
// loads and shows nothing and reaches no ad service.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class NativeExpressAdView extends View {
    public NativeExpressAdView(Context context) {
        super(context);
    }

    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing here, unlike the real view, which requests an ad.
     */
    public void loadAd(AdRequest request) {
    }
}
