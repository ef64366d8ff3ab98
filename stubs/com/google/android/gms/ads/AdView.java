// Stand-in for Google Mobile Ads' AdView: a plain view that logs its calls and shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "loadAd: no ad is shown");
    }

    /**
     * These three are empty, unlike the library's AdView, which pauses, resumes and frees the ad's
     * work.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
