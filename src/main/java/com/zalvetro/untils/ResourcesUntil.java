/*
 * Looks up resource ids by name at run time, here for drawables in the app's own package.
 */
package com.zalvetro.untils;

import android.content.Context;

public class ResourcesUntil {

    /**
     * The id of the app's drawable with this name, or 0 when there is none.
     */
    public static int getDrawable(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
