package com.zalvetro.cloud;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;

/**
 * Base for tasks that work on Google Drive. Each task connects a client of its own in the
 * background; subclasses put their work in doInBackgroundConnected, which runs only once that
 * client is connected. Without a connection the result is null.
 */
public abstract class ApiClientAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    private static final String TAG = "ApiClientAsyncTask";
    private GoogleApiClient mClient;

    public ApiClientAsyncTask(Context context) {
        mClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .build();
    }

    @Override
    protected final Result doInBackground(Params... params) {
        ConnectionResult result = mClient.blockingConnect();
        if (!result.isSuccess()) {
            Log.e(TAG, "Not connected: " + result);
            return null;
        }
        try {
            return doInBackgroundConnected(params);
        } finally {
            mClient.disconnect();
        }
    }

    /**
     * Runs in the background with getGoogleApiClient() connected.
     */
    protected abstract Result doInBackgroundConnected(Params... params);

    protected GoogleApiClient getGoogleApiClient() {
        return mClient;
    }
}
