/*
 * Activity that hosts a fragment named in its launching intent. Both onCreate and onNewIntent pass
 * the intent to showFragmentFromIntent. That method reads the fragment class name from the "class"
 * extra and its arguments from the "bundle" extra, then shows the fragment in content_frame,
 * tagged with its class name. Back pops the fragment back stack first, and activity results are
 * forwarded to the added fragments.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.util.AppDialogs;

import java.util.List;

public abstract class FragmentHostActivity extends BaseActivity {
    private boolean launchedFromNewTask = false;

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent is handled like a fresh start with no saved state, so its fragment replaces
        // whatever content_frame shows.
        showFragmentFromIntent(intent, null);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved state is passed on, so a restored activity does not replace the fragment the
        // fragment manager already brought back.
        showFragmentFromIntent(getIntent(), savedInstanceState);
    }


    protected void onStart() {
        super.onStart();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    private void showFragmentFromIntent(Intent intent, Bundle savedInstanceState) {
        // Runs only without saved state; after recreation the fragment manager restores
        // content_frame itself.
        if (savedInstanceState == null) {
            if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) == Intent.FLAG_ACTIVITY_NEW_TASK) {
                this.launchedFromNewTask = true;
            }
            List fragments = getSupportFragmentManager().getFragments();
            if (fragments != null) {
                fragments.size();
            }
            if (intent != null && intent.getStringExtra("class") != null) {
                String clazz = intent.getStringExtra("class");
                Bundle bundle = intent.getBundleExtra("bundle");
                intent.getData();
                try {
                    // The name is resolved to a class and cls.getName() becomes the tag, so a
                    // "class" extra of a.b.SomeFragment gives the tag a.b.SomeFragment. An unknown
                    // name is printed and nothing is shown.
                    Class cls = Class.forName(clazz);
                    clazz = cls.getName();
                    Fragment fragment = this.getSupportFragmentManager().findFragmentByTag(clazz);
                    // A fragment already registered under that tag is reused. Otherwise a new one
                    // is instantiated with the "bundle" extra as its arguments, and a failure
                    // there returns without showing anything.
                    if (fragment == null || fragment.isRemoving()) {
                        try {
                            fragment = Fragment.instantiate(this, cls.getName(), bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    try {
                        FragmentManager fm = this.getSupportFragmentManager();
                        FragmentTransaction trans = fm.beginTransaction();
                        List<Fragment> fs = fm.getFragments();
                        if (fs != null) {
                            fs.size();
                        }
                        trans.replace(R.id.content_frame, fragment, clazz);
                        trans.commit();
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Back with fragments on the back stack pops one and is consumed. A non-Lion task root starts
     * Lion and still falls through to super.onKeyDown.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() > 0) {
                manager.popBackStack();
                return true;
            } else if (!(this instanceof Lion) && isTaskRoot()) {
                AppDialogs.startLionActivity(this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected void onSaveInstanceState(Bundle outState) {
        // A null outState is swapped for an empty bundle, so super always receives one.
        if (outState == null) {
            outState = new Bundle();
        }
        super.onSaveInstanceState(outState);
    }


    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reach every added fragment, not only the one in content_frame; null list entries
        // are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
}
