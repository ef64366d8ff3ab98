// Stand-in for Google Play services' Drive SortableField: the metadata fields a query can sort on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;
import java.util.function.Function;

/**
 * Only title is given here, while Play services can also sort by dates and quota used.
 */
public final class SortableField<T extends Comparable<? super T>> {
    public static final SortableField<String> TITLE = new SortableField<>(Metadata::getTitle);

    private final Function<Metadata, T> getter;

    private SortableField(Function<Metadata, T> getter) {
        this.getter = getter;
    }

    Comparator<Metadata> comparator() {
        return Comparator.comparing(getter, Comparator.nullsFirst(Comparator.<T>naturalOrder()));
    }
}
