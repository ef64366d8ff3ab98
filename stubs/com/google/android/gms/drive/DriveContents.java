// Stand-in for Google Play services' DriveContents: the bytes of a file of the local Drive, held in memory.
package com.google.android.gms.drive;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class DriveContents {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    DriveContents(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public OutputStream getOutputStream() {
        return bytes;
    }

    /**
     * This works for any contents here, while Play services gives an input stream only for
     * contents opened in MODE_READ_ONLY.
     */
    public InputStream getInputStream() {
        return new ByteArrayInputStream(bytes.toByteArray());
    }

    byte[] toByteArray() {
        return bytes.toByteArray();
    }
}
