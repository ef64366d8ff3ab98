/*
 * Maps the theme index saved as a string under the "prefence_theme" preference to an activity
 * style, colors, a menu icon and a type name. Index 1 selects the dark values, and index 0 or any
 * other number selects the light ones. Each getter parses the preference itself, so a non-numeric
 * value throws NumberFormatException. A theme change takes effect by calling changeToTheme, which
 * rebuilds the task so that onActivityCreateSetTheme runs again.
 */
package com.zalvetro.untils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.zalvetro.catrecoder.lite.R;
import com.zalvetro.catrecorder.MainActivity;

public class ThemeUntil {
    /**
     * Holds the two selectable labels, whose positions match THEME_LIGHT and THEME_DARK.
     */
    public static String[] theme_list = {"Light", "Classic"};
    public static final int THEME_LIGHT = 0;
    public static final int THEME_DARK = 1;
    /**
     * No switch here has a case for this value, so it gets the light values through default.
     */
    public static final int THEME_BLUE = 2;

    public static void changeToTheme(Activity activity) {
        activity.finish();
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK, together with NEW_TASK, discards every activity in the task, so no screen
        // keeps the old theme.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Must be called before the activity inflates its views, because setTheme does not restyle
     * views that already exist.
     */
    public static void onActivityCreateSetTheme(Activity activity, int index) {
        switch (index) {
            case THEME_LIGHT:
                activity.setTheme(R.style.AppTheme_light);
                break;
            case THEME_DARK:
                activity.setTheme(R.style.AppTheme_dark);
                break;
            default:
                activity.setTheme(R.style.AppTheme_light);
                break;
        }
    }

    public static int getThemeBox(SharedPreferences sharedPref) {
        int color;
        switch (Integer.valueOf(sharedPref.getString("prefence_theme", "0"))) {
            case THEME_LIGHT:
                // This amber color fills the box in the light theme, and black fills it in the
                // dark theme.
                color = Color.rgb(255, 187, 0);
                break;
            case THEME_DARK:
                color = Color.BLACK;
                break;
            default:
                color = Color.rgb(255, 187, 0);
                break;
        }
        return color;
    }

    public static int getDropMenuIcon(SharedPreferences sharedPref) {
        int icon;
        switch (Integer.valueOf(sharedPref.getString("prefence_theme", "0"))) {
            case THEME_LIGHT:
                icon = R.drawable.ic_menu_moreoverflow_normal_holo_light;
                break;
            case THEME_DARK:
                icon = R.drawable.ic_menu_moreoverflow_normal_holo_dark;
                break;
            default:
                icon = R.drawable.ic_menu_moreoverflow_normal_holo_light;
                break;
        }
        return icon;
    }

    public static int getBGColor(SharedPreferences sharedPref) {
        int color;
        switch (Integer.valueOf(sharedPref.getString("prefence_theme", "0"))) {
            case THEME_LIGHT:
                color = Color.WHITE;
                break;
            case THEME_DARK:
                color = Color.BLACK;
                break;
            default:
                color = Color.WHITE;
                break;
        }
        return color;
    }

    public static int getTextColor(SharedPreferences sharedPref) {
        int color;
        switch (Integer.valueOf(sharedPref.getString("prefence_theme", "0"))) {
            case THEME_LIGHT:
                color = Color.BLACK;
                break;
            case THEME_DARK:
                color = Color.WHITE;
                break;
            default:
                color = Color.BLACK;
                break;
        }
        return color;
    }

    public static String getType(SharedPreferences sharedPref) {
        String type;
        switch (Integer.valueOf(sharedPref.getString("prefence_theme", "0"))) {
            case THEME_LIGHT:
                type = "light";
                break;
            case THEME_DARK:
                type = "dark";
                break;
            default:
                type = "light";
                break;
        }
        return type;
    }
}
