// Stand-in for Fabric: takes its kits and reports nothing.
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Fabric fabric) {
        Log.i("Fabric", "started; it reports nothing");
        return fabric;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        /**
         * The kits are dropped here, so none of them starts, unlike in Fabric.
         */
        public Builder kits(Object... kits) {
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric();
        }
    }
}
