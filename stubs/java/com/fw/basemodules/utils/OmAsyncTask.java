// Stands in for the maker's SDK AsyncTask clone: the same shape, run by an inner android.os.AsyncTask.
package com.fw.basemodules.utils;

import android.os.AsyncTask;

public abstract class OmAsyncTask<Params, Progress, Result> {
    private final Runner runner = new Runner();

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onProgressUpdate(Progress... values) {
    }

    protected void onPostExecute(Result result) {
    }

    /** Starts the task: onPreExecute here, doInBackground on a worker thread, onPostExecute back here. */
    @SafeVarargs
    public final OmAsyncTask<Params, Progress, Result> execute(Params... params) {
        runner.execute(params);
        return this;
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        return runner.cancel(mayInterruptIfRunning);
    }

    /** Called from doInBackground; onProgressUpdate then runs on the main thread. */
    @SafeVarargs
    protected final void publishProgress(Progress... values) {
        runner.progress(values);
    }

    private final class Runner extends AsyncTask<Params, Progress, Result> {
        @Override
        protected void onPreExecute() {
            OmAsyncTask.this.onPreExecute();
        }

        @Override
        protected Result doInBackground(Params... params) {
            return OmAsyncTask.this.doInBackground(params);
        }

        @Override
        protected void onProgressUpdate(Progress... values) {
            OmAsyncTask.this.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Result result) {
            OmAsyncTask.this.onPostExecute(result);
        }

        void progress(Progress... values) {
            publishProgress(values);
        }
    }
}
