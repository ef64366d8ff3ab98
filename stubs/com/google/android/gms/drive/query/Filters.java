// Stand-in for Google Play services' Drive query Filters: equality and substring tests on fields.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.Metadata;

import java.util.Objects;

/**
 * Only eq and contains are given here, while the Play services Filters also has and, or, not, in
 * and comparisons.
 */
public class Filters {

    private Filters() {
    }

    public static <T> Filter eq(final SearchableField<T> field, final T value) {
        return new Filter() {
            @Override
            boolean matches(Metadata metadata) {
                return Objects.equals(field.valueOf(metadata), value);
            }
        };
    }

    public static Filter contains(final SearchableField<String> field, final String value) {
        return new Filter() {
            @Override
            boolean matches(Metadata metadata) {
                String text = field.valueOf(metadata);
                return text != null && value != null && text.contains(value);
            }
        };
    }
}
