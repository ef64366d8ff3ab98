/*
 * Runs a task's background work only after a Dropbox client exists. doInBackground first reads the
 * token stored under "access-token". If none is stored, it takes the token from a finished OAuth2
 * flow, saves it and builds the client, but returns null without running the subclass work. With a
 * stored token, it builds the client, waits on the latch and then passes the parameters to
 * doInBackgroundConnected. Subclasses implement that method and reach the client through
 * getsDbxClient.
 */
package com.zalvetro.cloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.android.Auth;
import com.dropbox.core.http.OkHttp3Requestor;
import com.dropbox.core.v2.DbxClientV2;

import java.util.concurrent.CountDownLatch;

public abstract class DbxClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    /* Released once the Dropbox client has been created. */
    final CountDownLatch latch = new CountDownLatch(1);
    /**
     * Each task instance builds its own client in initAndLoadData; it is not shared with other
     * tasks or with DropboxManager.
     */
    private DbxClientV2 sDbxClient;

    private SharedPreferences preferences;

    /**
     * The context argument is not stored; only the preferences are kept.
     */
    public DbxClientAsyncTask(Context context, SharedPreferences pf) {
        this.preferences = pf;
    }

    private void initAndLoadData(String accessToken) {
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfig.newBuilder("mydropbox-v2")
                    .withHttpRequestor(OkHttp3Requestor.INSTANCE)
                    .withAutoRetryEnabled(3)
                    .build();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
        }
        /* Signal that the client is ready */
        latch.countDown();
    }

    /**
     * Final, so subclasses put their work in doInBackgroundConnected. A null result means that
     * work never ran, either because no token was stored or because the wait was interrupted.
     */
    @Override
    protected final Result doInBackground(Params... params) {
        Log.d("TAG", "in background");
        String accessToken = preferences.getString("access-token", null);

        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                preferences.edit().putString("access-token", accessToken).apply();
                initAndLoadData(accessToken);
            }
            return null;
        } else {
            initAndLoadData(accessToken);
            /* Wait until the client has been created. */
            try {
                // initAndLoadData counts the latch down on this same thread just before, so this
                // wait returns at once.
                latch.await();
            } catch (InterruptedException e) {
                return null;
            }
            return doInBackgroundConnected(params);
        }
    }

    /**
     * 继承者可以断定这方法执行时Dropbox客户端已经存在
     */
    protected abstract Result doInBackgroundConnected(Params... params);

    protected DbxClientV2 getsDbxClient() {
        return sDbxClient;
    }
}
