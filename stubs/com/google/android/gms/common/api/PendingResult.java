// Stand-in for Google Play services' PendingResult: every stand-in call finishes at once,
// so the result is already there.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public R await() {
        return result;
    }

    /**
     * Calls back at once on the caller's thread, whereas the library delivers the result later on
     * the main thread.
     */
    public void setResultCallback(ResultCallback<? super R> callback) {
        callback.onResult(result);
    }
}
