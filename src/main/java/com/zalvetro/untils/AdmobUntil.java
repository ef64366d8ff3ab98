/*
 * Finds the AdView with the given id in the activity, starts loading a default ad request into it,
 * and returns the view.
 */
package com.zalvetro.untils;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdmobUntil {

	public static AdView showAD(Activity parent, int id) {
		AdView adView = (AdView) parent.findViewById(id);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		return adView;
	}
}
