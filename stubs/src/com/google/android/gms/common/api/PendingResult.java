// Stand-in for Google Play services' PendingResult: no Google Play services app here to answer; a
// result that a stand-in delivers to its callback on the main thread.
package com.google.android.gms.common.api;

public abstract class PendingResult<R extends Result> {
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
