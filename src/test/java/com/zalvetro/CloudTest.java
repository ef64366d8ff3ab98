/*
 * Sets each cloud test up against a file-backed Google Drive under a temporary folder named by the
 * drive.root system property, with every media source reported as playable. Afterwards it removes
 * the property and Dropbox's static auth result. onDrive and content read resources back from that
 * folder, and putOnDrive writes one as another phone would. wifi reports a connected Wi-Fi
 * network, and listen collects local broadcast actions so a test can assert their order.
 */
package com.zalvetro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.robolectric.Shadows.shadowOf;

/**
 * Cloud backup tests: the Drive stand-in on a temporary folder (read back as the stand-in stores
 * it: a folder per resource with meta.properties and content), audio files the phone can play,
 * and the results the managers broadcast.
 */
public abstract class CloudTest extends AppTest {
    /**
     * JUnit makes a new folder before each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder drive = new TemporaryFolder();

    @Before
    public void useLocalDrive() throws Exception {
        System.setProperty("drive.root", drive.getRoot().getPath());
        // Every data source reports a 3000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void dropLocalDrive() throws Exception {
        System.clearProperty("drive.root");
        // A static left set by one Dropbox login would otherwise reach the next test.
        AuthActivity.result = null;
    }

    protected void loggedIn(String platform) {
        // commit writes synchronously, so the flag is visible before the screen opens.
        preferences.edit().putBoolean("prefence_cloud_logined", true).putString("prefence_cloud_platform", platform).commit();
    }

    /** Resources on the Drive with this title; each holds its id under "id". */
    protected List<Properties> onDrive(String title) throws IOException {
        List<Properties> found = new ArrayList<>();
        // Each folder under the root is one resource and its name is the id; the order follows
        // listFiles and is not sorted.
        for (File dir : drive.getRoot().listFiles()) {
            Properties props = new Properties();
            try (FileInputStream in = new FileInputStream(new File(dir, "meta.properties"))) {
                props.load(in);
            }
            props.setProperty("id", dir.getName());
            if (title.equals(props.getProperty("title"))) {
                found.add(props);
            }
        }
        return found;
    }

    protected byte[] content(Properties file) throws IOException {
        return Files.readAllBytes(new File(drive.getRoot(), file.getProperty("id") + "/content").toPath());
    }

    /** A file put on the Drive by another phone (a null description: none): an audio file unless more (key, value) pairs say otherwise. */
    protected void putOnDrive(String parentId, String title, String description, String... more) throws IOException {
        File dir = drive.newFolder();
        Properties props = new Properties();
        props.setProperty("title", title);
        props.setProperty("originalFilename", title);
        if (description != null) {
            props.setProperty("description", description);
        }
        props.setProperty("mimeType", "audio/amr");
        props.setProperty("parent", parentId);
        // Extra pairs go in after the defaults, so they can replace mimeType or parent.
        for (int i = 0; i < more.length; i += 2) {
            props.setProperty(more[i], more[i + 1]);
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, "meta.properties"))) {
            props.store(out, null);
        }
        // The content {7, 8} differs from addRecording's {1, 2, 3}, so a restored file can be told
        // from an uploaded one.
        Files.write(new File(dir, "content").toPath(), new byte[]{7, 8});
    }

    protected void wifi() {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Records the actions of the local broadcasts that follow. */
    protected List<String> listen(String... actions) {
        // Filled as matching broadcasts arrive; the receiver stays registered until AppTest drops
        // the manager.
        final List<String> heard = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, filter);
        return heard;
    }
}
