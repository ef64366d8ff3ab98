/*
 * Maps a language-setting index to a locale and applies it to the app's resources. Index 0 means
 * the system language, and index i from 1 up means getLocales()[i - 1]. This lets the list from
 * getDisplayList line up with the indexes the other methods take.
 */
package com.zalvetro.untils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.MainActivity;

import java.util.Locale;

public class LanguageUntil {
	private final static String TAG = "LanguageUntil";

	public static String[] getDisplayList(Context context) {
		Locale[] locales = getLocales();
		// Adds one slot at the front for the system-language entry, giving 12 entries for the 11
		// locales; names are shown in the current configuration's language.
		String[] arrayString = new String[locales.length + 1];
		for (int i = 0; i < arrayString.length; i++) {
			if (i == 0) {
				arrayString[0] = context.getString(R.string.system_language);
			} else {
				arrayString[i] = locales[i - 1].getDisplayName(context.getResources().getConfiguration().locale);
			}
		}

		return arrayString;
	}

	public static void changeToTheme(Activity activity) {
		// Finishes the current activity and starts MainActivity in a new, cleared task, so the
		// screens are rebuilt under the new configuration.
		activity.finish();

		Intent intent = new Intent(activity, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
	}

	@SuppressWarnings("deprecation")
	public static void onActivityCreateSetLanguage(Context context, int index) {
		Resources res = context.getResources();
		Configuration conf = res.getConfiguration();
		String lang = getLangage(index);
		// Language and country are compared. The configuration is updated only when either
		// differs.
		if (!conf.locale.getLanguage().equals(lang) || !conf.locale.getCountry().equalsIgnoreCase(getCountry(index))) {
			String country = getCountry(index);
			// For example, index 10 selects getLocales()[9], which is zh with CN.
			conf.locale = new Locale(lang.toLowerCase(), country.toLowerCase());
			DisplayMetrics dm = res.getDisplayMetrics();
			res.updateConfiguration(conf, dm);
			Log.i(TAG, "Set language: " + conf.locale.getDisplayName());
		}
	}

	private static String getLangage(int index) {
		String lang = null;
		if (index == 0) {
			// Valid indexes run from 0 to 11; index 0 reads the JVM default locale instead of the
			// fixed list.
			lang = Locale.getDefault().getLanguage();
		} else {
			lang = getLocales()[index - 1].getLanguage();
		}

		return lang;
	}

	private static String getCountry(int index) {
		String country = null;
		if (index == 0) {
			country = Locale.getDefault().getCountry();
		} else {
			country = getLocales()[index - 1].getCountry();
		}
		return country;
	}

	public static Locale[] getLocales() {
		Locale[] locales = {
		new Locale("en", ""), new Locale("fr", ""), new Locale("es", ""), new Locale("pt", ""), new Locale("ja", ""),
				new Locale("ko", ""), new Locale("de", ""), new Locale("ru", ""), new Locale("ar", ""),
				new Locale("zh", "CN"), new Locale("zh", "TW"), };
		return locales;
	}

}
