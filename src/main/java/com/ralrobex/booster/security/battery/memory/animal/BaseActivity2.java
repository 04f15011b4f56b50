/*
 * Base for activities that show a left navigation drawer around their content. onCreate sets
 * base_drawer_layout, keeps or adds a PanelFragment in left_drawer, and builds an
 * ActionBarDrawerToggle with its indicator off until unlockDrawer enables it; setContentView then
 * places subclass layouts inside content_frame. The toggle follows the activity lifecycle through
 * onPostCreate and onConfigurationChanged. The home item either toggles the drawer or falls back
 * to back-stack and finish handling. Back closes an open drawer before finishing, and the drawer
 * close and open callbacks adjust the drawer lock.
 */
package com.ralrobex.booster.security.battery.memory.animal;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.fragment.PanelFragment;

import java.util.List;

public abstract class BaseActivity2 extends FragmentHostActivity {

    /**
     * Consulted by onDrawerMenuClosed to decide whether the drawer gets locked closed.
     */
    public interface CloseCondition {
        boolean canClose();
    }
    protected PanelFragment drawerFragment;
    private CloseCondition closeCondition;
    protected DrawerLayout drawerLayout;
    protected ActionBarDrawerToggle drawerToggle;

    /**
     * Subclass layouts are inflated into content_frame inside base_drawer_layout.
     * base_drawer_layout must already be set, otherwise findViewById returns null and addView
     * throws.
     */
    public void setContentView(int layoutResID) {
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(layoutResID, null, false);
        FrameLayout layout = (FrameLayout) findViewById(R.id.content_frame);
        layout.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs FragmentHostActivity's intent handling, which commits a replace into
        // content_frame. A commit is scheduled rather than run at once, so the layout set on the
        // next line exists by the time it executes.
        super.onCreate(savedInstanceState);
        // super.setContentView bypasses this class's override, which would try to inflate into a
        // content_frame that does not exist yet.
        super.setContentView(R.layout.base_drawer_layout);
        FragmentManager fm = this.getSupportFragmentManager();
        String tag = PanelFragment.class.getName();
        // After recreation the fragment manager has already restored the drawer fragment under
        // this tag, so it is reused instead of being added twice; a new one is made only if it is
        // missing or being removed.
        drawerFragment = (PanelFragment) fm.findFragmentByTag(tag);

        if (drawerFragment == null || drawerFragment.isRemoving()) {
            this.drawerFragment = new PanelFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("default", 0);
            this.drawerFragment.setArguments(bundle);
            FragmentTransaction trans = fm.beginTransaction();
            trans.replace(R.id.left_drawer, this.drawerFragment, tag);
            trans.commit();
        }
        this.drawerLayout = (DrawerLayout) this.findViewById(R.id.drawer_layout);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.drawerToggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close);
        // The toggle starts without the drawer indicator, so home acts as up until unlockDrawer is
        // called.
        this.drawerToggle.setDrawerIndicatorEnabled(false);
    }


    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after onRestoreInstanceState, so the indicator matches the drawer's
        // restored open or closed state.
        drawerToggle.syncState();
    }


    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Items other than home are reported as handled without any action.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                boolean drawerChanged = false;
                // When the drawer indicator is enabled, home toggles the drawer and the item is consumed.
                // Otherwise the fragment manager and task-root checks run, and false is returned.
                if (item != null && item.getItemId() == android.R.id.home && drawerToggle.isDrawerIndicatorEnabled()) {
                    if (drawerToggle.isDrawerIndicatorEnabled()) {
                        if (drawerLayout.isDrawerVisible(GravityCompat.START)) {
                            drawerLayout.closeDrawer(GravityCompat.START);
                        } else {
                            drawerLayout.openDrawer(GravityCompat.START);
                        }
                    }
                    drawerChanged = true;
                }


                // With no back-stack entry, a task root stays open here while any other activity
                // finishes. In both branches false is returned, so the item is reported as
                // unhandled.
                if (!drawerChanged) {
                    FragmentManager fm = this.getSupportFragmentManager();
                    if (fm.getBackStackEntryCount() > 0) {
                        fm.popBackStack();
                    } else if (fm.getBackStackEntryCount() == 0 && !isTaskRoot()) {
                        finish();
                    }
                    consumed = false;
                }
                break;
            default:
            break;
        }
        return consumed;
    }

    public final void openDrawer() {
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public final void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * isDrawerVisible is also true while the drawer is only partly dragged out, so toggleDrawer
     * closes a half-open drawer.
     */
    public final boolean isDrawerOpen() {
        return drawerLayout.isDrawerVisible(GravityCompat.START);
    }

    public final void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }


    /**
     * Lets the drawer be swiped open and shows the indicator, which makes home toggle the drawer
     * in onOptionsItemSelected.
     */
    public final void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerToggle.setDrawerIndicatorEnabled(true);
    }

    /**
     * Back is always consumed here and never goes through FragmentHostActivity's back-stack
     * handling. It either closes the drawer or finishes the activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.closeDrawer(GravityCompat.START);
                } else {
                    finish();
                }
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    private void resetDrawerLock() {
        // drawerLayout stays null until onCreate finds it, so the lock is only changed once it
        // exists.
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to every added fragment; null entries in the fragment list are
        // skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    public void onDrawerMenuClosed(View drawerView) {
        // With no condition set, nothing changes. When canClose is true the left drawer is locked
        // closed, so it cannot be swiped open again; otherwise it is unlocked.
        if (closeCondition != null) {
            if (closeCondition.canClose()) {
                if (drawerLayout != null) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.LEFT);
                }
            } else {
                resetDrawerLock();
            }
        }
    }

    public void onDrawerMenuOpened(View drawerView) {
        // Opening the drawer clears any lock set by onDrawerMenuClosed.
        resetDrawerLock();
    }

}
