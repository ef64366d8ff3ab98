// Part of the Drive stand-in: the local folder that stands for the Drive. Each resource is a
// directory named by its id, holding meta.properties and, for a file, its bytes in "content".
// The Drive root folder has the id "root" and always exists.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.function.Function;

final class LocalDrive {
    static final String ROOT_ID = "root";
    static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Object LOCK = new Object();

    interface Operation {
        Result run(File base) throws IOException;
    }

    private LocalDrive() {
    }

    static <R extends Result> PendingResult<R> call(GoogleApiClient client, Operation operation) {
        return call(client, operation, DriveResult::failed);
    }

    /** Runs one Drive call on the local folder; an I/O error gives the result onError makes. */
    @SuppressWarnings("unchecked")
    static <R extends Result> PendingResult<R> call(GoogleApiClient client, Operation operation,
                                                    Function<String, Result> onError) {
        Result result;
        synchronized (LOCK) {
            try {
                result = operation.run(base(client));
            } catch (IOException e) {
                result = onError.apply(e.toString());
            }
        }
        return new PendingResult<>((R) result);
    }

    /** The folder that stands for the Drive, with the root folder made when missing. */
    private static File base(GoogleApiClient client) throws IOException {
        String property = System.getProperty("drive.root");
        File base = property != null && !property.isEmpty()
                ? new File(property)
                : new File(client.getContext().getFilesDir(), "google-drive");
        if (read(base, ROOT_ID) == null) {
            Properties root = new Properties();
            root.setProperty(Metadata.TITLE, "My Drive");
            root.setProperty(Metadata.MIME_TYPE, FOLDER_MIME);
            root.setProperty(Metadata.FOLDER, "true");
            write(base, ROOT_ID, root);
        }
        return base;
    }

    static boolean isFolder(Properties props) {
        return props != null && Boolean.parseBoolean(props.getProperty(Metadata.FOLDER));
    }

    /** The stored properties of a resource, or null when there is no such resource. */
    static Properties read(File base, String id) throws IOException {
        File meta = new File(new File(base, id), "meta.properties");
        if (!meta.isFile()) {
            return null;
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(meta.toPath())) {
            props.load(in);
        }
        return props;
    }

    static void write(File base, String id, Properties props) throws IOException {
        File dir = Files.createDirectories(new File(base, id).toPath()).toFile();
        try (OutputStream out = Files.newOutputStream(new File(dir, "meta.properties").toPath())) {
            props.store(out, null);
        }
    }

    static File content(File base, String id) {
        return new File(new File(base, id), "content");
    }

    /** Stores a new resource and returns its id; data is null for a folder. */
    static String create(File base, Properties props, byte[] data) throws IOException {
        String id = UUID.randomUUID().toString().replace("-", "");
        Files.createDirectories(new File(base, id).toPath());
        if (data != null) {
            Files.write(content(base, id).toPath(), data);
        }
        write(base, id, props);
        return id;
    }

    /** The direct children of a folder, in the order of their ids. */
    static List<Metadata> children(File base, String parentId) throws IOException {
        List<Metadata> children = new ArrayList<>();
        String[] ids = base.list();
        Arrays.sort(ids);
        for (String id : ids) {
            Properties props = read(base, id);
            if (props != null && parentId.equals(props.getProperty(Metadata.PARENT))) {
                children.add(new Metadata(new DriveId(id), props));
            }
        }
        return children;
    }

    /** Removes a resource and everything under it for good. */
    static void delete(File base, String id) throws IOException {
        for (Metadata child : children(base, id)) {
            delete(base, child.getDriveId().getResourceId());
        }
        File dir = new File(base, id);
        Files.deleteIfExists(new File(dir, "meta.properties").toPath());
        Files.deleteIfExists(content(base, id).toPath());
        Files.deleteIfExists(dir.toPath());
    }
}
