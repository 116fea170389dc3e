/*
 * A raw AsyncTask base adding a no-argument execute.
 */
package com.dratero.videobox.ui.task;

import android.os.AsyncTask;

/**
 * The raw AsyncTask the screens' loading tasks extend: they override doInBackground(Object[]) and
 * onPostExecute(Object), and take no parameters.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class AsyncLoadTask extends AsyncTask {

    /**
     * Starts the task with an empty parameter list, which the tasks read as Void[].
     */
    public AsyncTask execute() {
        // The cast passes the array itself as the varargs list instead of wrapping it as one
        // element.
        return execute((Object[]) new Void[0]);
    }
}
