// Stand-in for Google Play services' MetadataChangeSet: the fields to set on a resource of the local Drive.
package com.google.android.gms.drive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Only title, description, indexable text, MIME type and starred can be set here, with no getters,
 * while the Play services change set has more fields and getters such as getTitle.
 */
public final class MetadataChangeSet {
    private final Map<String, String> changes;

    private MetadataChangeSet(Map<String, String> changes) {
        this.changes = new LinkedHashMap<>(changes);
    }

    void applyTo(Properties props) {
        for (Map.Entry<String, String> change : changes.entrySet()) {
            if (change.getValue() == null) {
                props.remove(change.getKey());
            } else {
                props.setProperty(change.getKey(), change.getValue());
            }
        }
    }

    public static class Builder {
        private final Map<String, String> changes = new LinkedHashMap<>();

        public Builder setTitle(String title) {
            return set(Metadata.TITLE, title);
        }

        public Builder setDescription(String description) {
            return set(Metadata.DESCRIPTION, description);
        }

        public Builder setIndexableText(String text) {
            return set(Metadata.INDEXABLE_TEXT, text);
        }

        public Builder setMimeType(String mimeType) {
            return set(Metadata.MIME_TYPE, mimeType);
        }

        public Builder setStarred(boolean starred) {
            return set(Metadata.STARRED, String.valueOf(starred));
        }

        public MetadataChangeSet build() {
            return new MetadataChangeSet(changes);
        }

        /** A null value clears the field. */
        private Builder set(String key, String value) {
            changes.put(key, value);
            return this;
        }
    }
}
