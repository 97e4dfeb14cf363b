// Stand-in for Google Play services' PendingResult: the stand-ins compute each result when the
// call is made, so it is handed over at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {

    private final R result;

    public PendingResult(R result)
    {
        this.result = result;
    }

    public R await()
    {
        return result;
    }

    public void setResultCallback(ResultCallback<? super R> callback)
    {
        // Calls back before returning; Google Play services posts the callback instead.
        callback.onResult(result);
    }
}
