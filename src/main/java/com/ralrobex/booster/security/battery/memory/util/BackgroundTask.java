package com.ralrobex.booster.security.battery.memory.util;

import android.os.AsyncTask;

/**
 * One piece of work off the main thread: doInBackground() runs on a worker thread, and
 * onPreExecute, onPostExecute(result) and onCancelled run on the main thread. Started with
 * execute(), stopped with cancel(boolean).
 */
public abstract class BackgroundTask<T> extends AsyncTask<Void, Void, T> {

    protected abstract T doInBackground();

    @Override
    protected final T doInBackground(Void... params) {
        return doInBackground();
    }
}
