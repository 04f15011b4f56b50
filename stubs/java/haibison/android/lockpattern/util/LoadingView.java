// Stand-in for the LoadingView of haibison's android-lockpattern library, which no registry serves: an AsyncTask that shows a progress view while its work takes longer than a moment.
package haibison.android.lockpattern.util;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public abstract class LoadingView<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    /** The progress view shows only when the work takes longer than this. */
    private static final long DELAY_TIME = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final View view;
    private final Runnable showView = new Runnable() {
        @Override
        public void run() {
            view.setVisibility(View.VISIBLE);
        }
    };

    public LoadingView(View view) {
        this.view = view;
    }

    @Override
    protected void onPreExecute() {
        handler.postDelayed(showView, DELAY_TIME);
    }

    @Override
    protected void onPostExecute(Result result) {
        hideView();
    }

    @Override
    protected void onCancelled() {
        hideView();
    }

    private void hideView() {
        handler.removeCallbacks(showView);
        view.setVisibility(View.GONE);
    }
}
