/*
 * Posts the ongoing shortcut notification, inflates its RemoteViews the way the status bar would,
 * and clicks its buttons through their pending intents. click() idles the main looper and then
 * returns the next started activity, so each button is checked by the screen it opens and the
 * extras on that intent. The torch test works on the FlashlightManager singleton: it checks the
 * torch state, the camera's flash mode and preview, and that the bar is redrawn with the matching
 * icon.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralrobex.booster.security.battery.memory.R;
import com.ralrobex.booster.security.battery.memory.animal.BearMg;
import com.ralrobex.booster.security.battery.memory.animal.HorseBt;
import com.ralrobex.booster.security.battery.memory.animal.HorseCC;
import com.ralrobex.booster.security.battery.memory.animal.HorseJC;
import com.ralrobex.booster.security.battery.memory.animal.Lion;
import com.ralrobex.booster.security.battery.memory.util.FlashlightManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ongoing notification bar: its buttons open the tools, the torch button switches the torch. */
@RunWith(RobolectricTestRunner.class)
public class ShortcutNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The bar as the status bar draws it. */
    private View bar() {
        // Notification 1002 is the bar; its contentView is applied to a new FrameLayout, so every
        // call returns a fresh view showing the latest posted state.
        return nm.getActiveNotifications().length == 0 ? null
                : shadowOf(nm).getNotification(1002).contentView.apply(app, new FrameLayout(app));
    }

    private Intent click(int id) {
        // Inflates a new bar for each click, so a click always uses the pending intents of the
        // latest post.
        bar().findViewById(id).performClick();
        // Idles the main looper so any broadcast receivers the click reaches run before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void buttonsOpenTheApp() {
        ShortcutNotification.showShortcutNotification(app, false);

        assertEquals(Lion.class.getName(), click(R.id.main_action).getComponent().getClassName());
        Intent boost = click(R.id.boost_action);
        assertEquals(HorseBt.class.getName(), boost.getComponent().getClassName());
        // The boost button goes through a target extra and the cooler button through from_toggle;
        // both are checked along with the class.
        assertEquals("boost", boost.getStringExtra("target"));
        assertEquals(HorseJC.class.getName(), click(R.id.clean_action).getComponent().getClassName());
        Intent cooler = click(R.id.cpu_cooler_action);
        assertEquals(HorseCC.class.getName(), cooler.getComponent().getClassName());
        assertEquals("toggle", cooler.getStringExtra("from_toggle"));
        assertEquals(BearMg.class.getName(), click(R.id.app_manager_action).getComponent().getClassName());
    }

    @Test
    public void torchButtonSwitchesTorchAndRedrawsBar() {
        FlashlightManager torch = FlashlightManager.getInstance(app);
        // Marks the flash as present, since the test shadows offer none by default.
        torch.flashAvailable = true; // the device has a flash
        ShortcutNotification.showShortcutNotification(app, false);
        // A torch broadcast sent straight to MnNR with another package in its pkg extra.
        app.sendBroadcast(new Intent("com.android.boost.clean.notification.shorcut.torch")
                .setClass(app, MnNR.class).putExtra("pkg", "other.app"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(torch.isTorchOn()); // only this app's own bar switches the torch

        click(R.id.torch_action);
        assertTrue(torch.isTorchOn());
        // Switching on sets the camera's flash mode to torch and starts a preview.
        assertEquals("torch", torch.camera.getParameters().getFlashMode());
        assertTrue(shadowOf(torch.camera).isPreviewing());
        ImageView icon = bar().findViewById(R.id.torch_action_icon);
        // The bar is posted again after the switch, so a freshly inflated bar shows the torch-on
        // icon.
        assertEquals(R.drawable.ic_notify_shortcut_torch_on, shadowOf(icon.getDrawable()).getCreatedFromResId());

        click(R.id.torch_action);
        assertFalse(torch.isTorchOn());
        // Switching off releases the camera and leaves the field null.
        assertNull(torch.camera);
        icon = bar().findViewById(R.id.torch_action_icon);
        assertEquals(R.drawable.ic_notify_shortcut_torch_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
