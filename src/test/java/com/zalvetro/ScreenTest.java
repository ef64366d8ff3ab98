package com.zalvetro;

import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the screen tests. The support library's LocalBroadcastManager is a static that outlives
 * a test, with the receivers of screens the test never closed: each test gets a fresh one.
 */
public abstract class ScreenTest extends AppTest {
    @Before
    @After
    public void dropLocalBroadcasts() throws Exception {
        java.lang.reflect.Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
