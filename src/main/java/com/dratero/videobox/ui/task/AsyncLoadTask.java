package com.dratero.videobox.ui.task;

import android.os.AsyncTask;

/**
 * The raw AsyncTask the screens' loading tasks extend: they override doInBackground(Object[]) and
 * onPostExecute(Object).
 */
@SuppressWarnings("rawtypes")
public abstract class AsyncLoadTask extends AsyncTask {
}
