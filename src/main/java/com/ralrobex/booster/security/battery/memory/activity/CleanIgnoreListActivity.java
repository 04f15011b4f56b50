/*
 * Lists the user apps in AppsProvider whose IS_CLEAN_WHITE column equals pageType, so page 1 is
 * the ignore list and page 0 lists apps that can still be added to it. onCreate reads PAGE_TYPE,
 * builds the toolbar and list, and hands a cursor from queryApps to IgnoreListAdapter. A tap on a
 * row flips that package's IS_CLEAN_WHITE through the provider and, when a row changed,
 * refreshList swaps in a fresh cursor. The AppListManager listener added in onCreate is removed in
 * onDestroy, where the last cursor is also released.
 */
package com.ralrobex.booster.security.battery.memory.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BaseActivity;
import com.ralrobex.booster.security.battery.memory.util.EventTracker;
import com.ralrobex.booster.security.battery.memory.model.AppListManager;
import com.ralrobex.booster.security.battery.memory.model.AppsProvider;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CleanIgnoreListActivity extends BaseActivity{
	LinearLayout				progressLayout;
	TextView 						progressNumText;
	private ProgressBar                 progressBar;
	private TextView                    messageText;
	List								apps = new ArrayList();
	ListView 							listView;
	IgnoreListAdapter                   adapter;
	private ImageView addButton;
	private Toolbar toolbar;
    private Intent intent;
    private LinearLayout emptyLayout;
    int margin = 0;
	public Handler handler;
    /**
     * Page mode from the PAGE_TYPE extra: 1 is the ignore list, 0 the add page; it stays 0 when
     * the intent has no extras or no such key, so the add page is the default.
     */
    int pageType;

    // Marks the app as ignored by the cleaner
    static boolean addToIgnoreList(CleanIgnoreListActivity activity, String packageName) {
        // Sets IS_CLEAN_WHITE to 1 on the provider rows whose PACKAGE_NAME matches; true only when
        // at least one row was updated, so an unknown package gives false and the caller skips its
        // refresh.
        ContentValues values = new ContentValues();
        values.put("IS_CLEAN_WHITE", Integer.valueOf(1));
        return activity.getContentResolver().update(AppsProvider.CONTENT_URI, values, "PACKAGE_NAME=?",
                new String[]{packageName}) > 0;
    }

    @Override
    	public void onCreate(Bundle savedInstanceState) {
    	// pageType is read before any view work because the title, empty view, menu and query
    	// below all branch on it.
    	if(getIntent()!=null){
    		intent = this.getIntent();
         	Bundle bundle = intent.getExtras(); // 获取Intent中的Bundle数据
         	if(bundle != null)	{ 
         		pageType = bundle.getInt("PAGE_TYPE");
         	}
    	}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ignore_list);
		handler = new ProgressHandler(this);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.drawable.actionbar_back);
		toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
		// Titles are set only for 0 and 1; any other PAGE_TYPE keeps the default title.
		if (pageType == 1) {
			getSupportActionBar().setTitle(getString(R.string.ignore_list));
		} else if (pageType == 0) {
			getSupportActionBar().setTitle(getString(R.string.add_to_ignore_list));
		}
		progressLayout=(LinearLayout)findViewById(R.id.init_apk_progress_layout);
		progressBar  = (ProgressBar) findViewById(R.id.spinningWheel);
		messageText  = (TextView) findViewById(R.id.msg);
		progressNumText = (TextView) findViewById(R.id.progressNum);
		emptyLayout = (LinearLayout) findViewById(R.id.no_ignore_layout);
		addButton = (ImageView)findViewById(R.id.add_ignore);
		margin = getResources().getDimensionPixelSize(R.dimen.margin_36);
		addButton.setOnClickListener(new AddIgnoreClickListener(this));
		listView = (ListView)findViewById(R.id.list_view);
		// Only the ignore list shows the empty layout, with its add button, when no rows match.
		if (pageType == 1) {
			emptyLayout.setVisibility(View.VISIBLE);
			listView.setEmptyView(emptyLayout);
		} else {
			emptyLayout.setVisibility(View.GONE);
		}
		// queryApps returns null if the query throws; the adapter then starts without a cursor and
		// shows no rows.
		Cursor cursor = queryApps();
		if (adapter == null) {
			adapter = new IgnoreListAdapter(this,this, cursor);
		}
		listView.setAdapter(adapter);
		// The same listener object must be removed in onDestroy, so it has to stay in this field.
		AppListManager.getInstance(this).listeners.add(appChangeListener);
        if(pageType == 1){
			EventTracker.trackEvent(CleanIgnoreListActivity.this,"ignorelist","null");
        } else if(pageType == 0) {
			EventTracker.trackEvent(CleanIgnoreListActivity.this,"addtoignorelist","null");
        }
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// Only the ignore list inflates a menu and returns true; returning false keeps any other
    	// page's menu from showing, and page 0 also clears its items first.
    	if(this.pageType == 1){
        getMenuInflater().inflate(R.menu.ignore_list_menu, menu);
    	}else{
	    	if(this.pageType==0){
	    		menu.clear();
	    	}
	    	return false;
    	}
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	int id = item.getItemId();
        // Home finishes the page and the add action opens the add page; both still reach the
        // superclass handler.
        if (id == android.R.id.home) {
            finish();
        }
        if(id ==R.id.action_ignore_list){
        	openAddToIgnoreList();
        }
        return super.onOptionsItemSelected(item);
    }
   final void openAddToIgnoreList(){
    	// Starts a new instance of this activity whose onCreate reads PAGE_TYPE 0 and becomes the
    	// add page.
    	Intent intent = new Intent();
    	intent.putExtra("PAGE_TYPE", 0);
    	intent.setClass(this, CleanIgnoreListActivity.class);
    	this.startActivity(intent);
    }
   final Cursor queryApps() {
        Cursor c = null;
   		// Keeps installed rows (APP_IS_UNINSTALL 0) of APP_TYPE 1 whose IS_CLEAN_WHITE equals
   		// pageType; being an int, pageType adds only digits, e.g. 1 gives "(IS_CLEAN_WHITE = 1 )".
   		// Rows sort by APP_NAME with localized collation; an exception is printed and yields null.
   		final String selection = "(APP_IS_UNINSTALL = 0)"
        		+ " AND (IS_CLEAN_WHITE = "+pageType +" )"
                + " AND (APP_TYPE= 1)";
   		try {
   			c = this.getContentResolver().query(AppsProvider.CONTENT_URI, null, selection, null,
                    "APP_NAME " + " COLLATE LOCALIZED ASC ");
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
   		return c;
   }
    AppListManager.OnAppListChangedListener appChangeListener = new AppsObserver(this);
    
    final void showProgress(int msgId,int total) {
    	// Hides the list behind the progress layout and starts the counter at zero, e.g. total 12
    	// shows "0/12"; ProgressHandler messages overwrite it later.
    	progressLayout.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
         messageText.setText(msgId);
         progressNumText.setText("0"+"/"+total);
     }

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered first so the manager no longer calls refreshList on a destroyed page or
		// keeps a reference to it.
		AppListManager.getInstance(this).listeners.remove(appChangeListener);
		// Closes the cursor the adapter holds.
		adapter.changeCursor(null);
	}

    // Removes the app from the cleaner's ignore list
    static boolean removeFromIgnoreList(CleanIgnoreListActivity activity, String packageName) {
        // Same update as addToIgnoreList but writing 0, so the app matches the add page's query
        // again; true only when a row changed.
        ContentValues values = new ContentValues();
        values.put("IS_CLEAN_WHITE", Integer.valueOf(0));
        return activity.getContentResolver().update(AppsProvider.CONTENT_URI, values, "PACKAGE_NAME=?",
                new String[]{packageName}) > 0;
    }

    /** Reloads the list with the provider's current rows. */
    final void refreshList() {
        // changeCursor closes the previous cursor and binds the new one; a null result just
        // empties the list. It must run on the UI thread, which is why AppsObserver posts it.
        adapter.changeCursor(queryApps());
    }

    /** Shows the progress counter, e.g. "3/12" for arg1 3 and arg2 12. */
    static final class ProgressHandler extends Handler {
        final CleanIgnoreListActivity activity;

        /**
         * Built in onCreate, so it is bound to the main thread's looper and handleMessage may
         * touch the text view even for messages sent from another thread.
         */
        ProgressHandler(CleanIgnoreListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            activity.progressNumText.setText(msg.arg1 + "/" + msg.arg2);
        }
    }

    /** The toolbar's back arrow: closes the page. */
    static final class NavigationClickListener implements View.OnClickListener {
        final CleanIgnoreListActivity activity;

        NavigationClickListener(CleanIgnoreListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.finish();
        }
    }

    /** The add button of the empty ignore list opens the add page. */
    static final class AddIgnoreClickListener implements View.OnClickListener {
        final CleanIgnoreListActivity activity;

        AddIgnoreClickListener(CleanIgnoreListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            activity.openAddToIgnoreList();
        }
    }

    /** The app list changed: the page reloads its rows. */
    static final class AppsObserver implements AppListManager.OnAppListChangedListener {
        final CleanIgnoreListActivity activity;

        AppsObserver(CleanIgnoreListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onChanged() {
            // Posted to the UI thread because the adapter and list may only be changed there,
            // whatever thread reports the change.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.refreshList();
                }
            });
        }
    }

    /**
     * Rows of either page. A tap on the row's button removes the app from the ignore list (page 1)
     * or adds it (page 0); the row then leaves this page's list.
     */
    static final class IgnoreListAdapter extends CursorAdapter {
        final CleanIgnoreListActivity activity;

        IgnoreListAdapter(CleanIgnoreListActivity activity, Context context, Cursor cursor) {
            super(context, cursor);
            this.activity = activity;
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = LayoutInflater.from(context).inflate(R.layout.apps_status_manager_list_item, parent, false);
            // The shared row layout's checkbox is hidden; on this page the lock button is the
            // row's only action.
            view.findViewById(R.id.checkbox).setVisibility(View.GONE);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Read into a final local on each bind because rows are recycled: every bind installs
            // a new click listener, so a tap acts on the package the row shows now.
            final String packageName = cursor.getString(cursor.getColumnIndexOrThrow("PACKAGE_NAME"));
            ((TextView) view.findViewById(R.id.app_name))
                    .setText(cursor.getString(cursor.getColumnIndexOrThrow("APP_NAME")));
            // Picasso shows icon_app while loading and when the load fails.
            Picasso.with(context).load("pkg://" + packageName).error(R.drawable.icon_app)
                    .placeholder(R.drawable.icon_app).into((ImageView) view.findViewById(R.id.app_icon));
            ((ImageView) view.findViewById(R.id.lock_button))
                    .setImageResource(activity.pageType == 1 ? R.drawable.ic_close_gray : R.drawable.ic_add_gray);
            // Hidden only on the first row, so dividers appear between rows.
            view.findViewById(R.id.divider).setVisibility(cursor.getPosition() == 0 ? View.GONE : View.VISIBLE);
            view.findViewById(R.id.app_option_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Page 1 removes the package and any other page adds it, matching the close or
                    // add icon chosen above.
                    boolean changed = activity.pageType == 1
                            ? removeFromIgnoreList(activity, packageName)
                            : addToIgnoreList(activity, packageName);
                    // After a successful update the app no longer matches IS_CLEAN_WHITE =
                    // pageType, so the requery drops its row; a failed update leaves the list
                    // unchanged.
                    if (changed) {
                        activity.refreshList();
                    }
                }
            });
        }
    }
}
