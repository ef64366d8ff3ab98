// Stand-in for Google Play services' Drive query Filter: a test on the metadata of a resource.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

public abstract class Filter {

    Filter() {
    }

    abstract boolean matches(Metadata metadata);
}
