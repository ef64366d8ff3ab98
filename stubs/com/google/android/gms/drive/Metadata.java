// Stand-in for Google Play services' Metadata: what the local Drive stores about a file or folder.
package com.google.android.gms.drive;

import java.util.Properties;

/**
 * Only these fields are kept here, while the Play services Metadata also gives file size, created
 * and modified dates, and more.
 */
public class Metadata {
    static final String TITLE = "title";
    static final String DESCRIPTION = "description";
    static final String MIME_TYPE = "mimeType";
    static final String FOLDER = "folder";
    static final String TRASHED = "trashed";
    static final String STARRED = "starred";
    static final String INDEXABLE_TEXT = "indexableText";
    static final String ORIGINAL_FILENAME = "originalFilename";
    static final String PARENT = "parent";

    private final DriveId driveId;
    private final Properties props;

    Metadata(DriveId driveId, Properties props) {
        this.driveId = driveId;
        this.props = (Properties) props.clone();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return props.getProperty(TITLE);
    }

    /** Null when never set. */
    public String getDescription() {
        return props.getProperty(DESCRIPTION);
    }

    public String getMimeType() {
        return props.getProperty(MIME_TYPE);
    }

    /**
     * This reads the stored folder flag, while Play services decides by the folder MIME type.
     */
    public boolean isFolder() {
        return Boolean.parseBoolean(props.getProperty(FOLDER));
    }

    public boolean isTrashed() {
        return Boolean.parseBoolean(props.getProperty(TRASHED));
    }

    public boolean isStarred() {
        return Boolean.parseBoolean(props.getProperty(STARRED));
    }

    /** The title the file had when it was created; null for a folder. */
    public String getOriginalFilename() {
        return props.getProperty(ORIGINAL_FILENAME);
    }

    /** The text after the last '.' of the original file name, or null when it has no '.'. */
    public String getFileExtension() {
        String name = getOriginalFilename();
        if (name == null || name.lastIndexOf('.') < 0) {
            return null;
        }
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
