// Stand-in for Google Play services' Drive SearchableField: the metadata fields a query can filter on.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.function.Function;

/**
 * Only title, MIME type and trashed are given here, while Play services can also search parents,
 * starred and dates.
 */
public final class SearchableField<T> {
    public static final SearchableField<String> TITLE = new SearchableField<>(Metadata::getTitle);
    public static final SearchableField<String> MIME_TYPE = new SearchableField<>(Metadata::getMimeType);
    public static final SearchableField<Boolean> TRASHED = new SearchableField<>(Metadata::isTrashed);

    private final Function<Metadata, T> getter;

    private SearchableField(Function<Metadata, T> getter) {
        this.getter = getter;
    }

    T valueOf(Metadata metadata) {
        return getter.apply(metadata);
    }
}
