/*
 * Stand-in for the Ximalaya open SDK's background task (com.ximalaya.ting.android.opensdk,
 * outside code that can't be had): an AsyncTask whose myexec() runs it on the thread pool
 * instead of the serial queue that execute() uses.
 */
package com.ximalaya.ting.android.opensdk.util;

import android.os.AsyncTask;

public abstract class MyAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    @SafeVarargs
    public final void myexec(Params... params) {
        executeOnExecutor(THREAD_POOL_EXECUTOR, params);
    }
}
