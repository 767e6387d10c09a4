// Stand-in for Google Mobile Ads' AdRequest: an empty request, since the stand-in ad view shows
// no ads.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
