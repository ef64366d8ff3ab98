// Stand-in for Google Play services' Drive SortOrder: the fields a query sorts by, in turn.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Comparator;

public final class SortOrder {
    private final Comparator<Metadata> comparator;

    private SortOrder(Comparator<Metadata> comparator) {
        this.comparator = comparator;
    }

    Comparator<Metadata> comparator() {
        return comparator;
    }

    public static class Builder {
        private Comparator<Metadata> comparator = (a, b) -> 0;

        public Builder addSortAscending(SortableField<?> field) {
            comparator = comparator.thenComparing(field.comparator());
            return this;
        }

        public Builder addSortDescending(SortableField<?> field) {
            comparator = comparator.thenComparing(field.comparator().reversed());
            return this;
        }

        public SortOrder build() {
            return new SortOrder(comparator);
        }
    }
}
