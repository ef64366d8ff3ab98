// Stand-in for Google Play services' MetadataBuffer: the metadata a query found, in query order.
package com.google.android.gms.drive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MetadataBuffer implements Iterable<Metadata> {
    private List<Metadata> items;

    MetadataBuffer(List<Metadata> items) {
        this.items = new ArrayList<>(items);
    }

    public int getCount() {
        return items.size();
    }

    public Metadata get(int index) {
        return items.get(index);
    }

    @Override
    public Iterator<Metadata> iterator() {
        return Collections.unmodifiableList(items).iterator();
    }

    /** Empties the buffer. */
    public void release() {
        items = Collections.emptyList();
    }
}
