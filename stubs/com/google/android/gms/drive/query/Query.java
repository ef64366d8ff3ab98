// Stand-in for Google Play services' Drive Query: filters (all must match) and a sort order.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Query {
    private final List<Filter> filters;
    private final SortOrder sortOrder;

    private Query(List<Filter> filters, SortOrder sortOrder) {
        this.filters = new ArrayList<>(filters);
        this.sortOrder = sortOrder;
    }

    /** Used by the Drive stand-in: the candidates that match every filter, in sort order. */
    public List<Metadata> select(List<Metadata> candidates) {
        Stream<Metadata> selected = candidates.stream()
                .filter(metadata -> filters.stream().allMatch(filter -> filter.matches(metadata)));
        if (sortOrder != null) {
            selected = selected.sorted(sortOrder.comparator());
        }
        return selected.collect(Collectors.toList());
    }

    public static class Builder {
        private final List<Filter> filters = new ArrayList<>();
        private SortOrder sortOrder;

        public Builder addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public Builder setSortOrder(SortOrder sortOrder) {
            this.sortOrder = sortOrder;
            return this;
        }

        public Query build() {
            return new Query(filters, sortOrder);
        }
    }
}
