// Stand-in for Google Mobile Ads' AdRequest: an empty request for the AdView stand-in.
package com.google.android.gms.ads;

public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {
        /**
         * Builder offers only build(), unlike the library's builder, which also takes keywords and
         * test devices.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
