/*
 * Runs a caller-supplied function on an AsyncTask. run passes the reference as the only parameter,
 * and onPerformAsyncBackground computes a value on the background thread. onPerformAsyncResult
 * then receives the same reference and that value on the main thread.
 */
package com.evromex.library;

import android.os.AsyncTask;

public class PerformAsync extends AsyncTask<Object,Integer,PerformAsync.Result> {
    final String TAG = "PerformAsync";

    class Result{
        Object reference;
        Object result;
    }

    public interface IPerformAsync{
        Object onPerformAsyncBackground(Object parameter);
        void onPerformAsyncResult(Object reference, Object result);
    }

    IPerformAsync _callback;
    Object _reference;

    public static PerformAsync run(Object reference, IPerformAsync callback){
        PerformAsync task = new PerformAsync();
        task._callback = callback;
        task._reference = reference;
        task.execute(reference);
        return task;
    }

    @Override
    protected Result doInBackground(Object... params) {
        Result result = new Result();
        result.reference = params[0];
        // The callback must be set before execute, as run does; a null callback throws here.
        result.result = _callback.onPerformAsyncBackground(result.reference);

        return result;
    }

    @Override
    protected void onPostExecute(Result result) {
        _callback.onPerformAsyncResult(_reference, result.result);
    }
}
