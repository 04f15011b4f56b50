/*
 * Toggles the camera flash when the torch button in the shortcut notification is tapped. It
 * accepts only the torch action carrying this app's own package name. It redraws the notification
 * with the opposite of the current state, then either turns the flash off and releases the camera,
 * or opens the camera and sets torch mode. The camera and its parameters live on the shared
 * FlashlightManager instance, so their null checks choose each path.
 */
package com.ralrobex.booster.security.battery.memory.ptoer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.ralrobex.booster.security.battery.memory.util.FlashlightManager;

public class MnNR extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent == null || intent.getAction() == null || !intent.getAction().equalsIgnoreCase("com.android.boost.clean.notification.shorcut.torch")) {
			return;
		}

		String pkg = intent.getStringExtra("pkg");
		if (pkg == null || !pkg.equals(context.getPackageName())) {
			return;
		}

		FlashlightManager flashlightManager = FlashlightManager.getInstance(context);
		// The variable holds the state after the toggle: a torch that is off gives true, so the
		// bar shows "on" before the hardware is touched.
		boolean isTorchOn = !flashlightManager.isTorchOn();
		ShortcutNotification.showShortcutNotification(context, isTorchOn);

		if (flashlightManager.isTorchOn()) {
			// If the flash, the open camera or the cached parameters is missing, the tap only
			// redraws the notification.
			if (flashlightManager.flashAvailable && flashlightManager.camera != null && flashlightManager.cameraParameters != null) {
				try {
					flashlightManager.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					flashlightManager.camera.setParameters(flashlightManager.cameraParameters);
					flashlightManager.camera.stopPreview();
					flashlightManager.camera.release();
				} catch (Exception e) {
					e.printStackTrace();
					// Release is repeated on failure so the camera is freed whichever step threw.
					flashlightManager.camera.release();
				}
				// Clearing the camera sends the next tap down the opening path.
				flashlightManager.camera = null;
			}
		} else if (flashlightManager.flashAvailable) {
			if(flashlightManager.camera == null) {
				try {
					// If open fails, camera stays null, the torch stays off and the bar shows it off.
					flashlightManager.camera = Camera.open();
					// Parameters are cached only on the first open; the torch step below reads
					// them again from the camera.
					if (flashlightManager.cameraParameters == null) {
						flashlightManager.cameraParameters = flashlightManager.camera.getParameters();
					}
				} catch (RuntimeException e) {
					ShortcutNotification.showShortcutNotification(context, false);
				}
			}
			if(flashlightManager.camera != null && flashlightManager.cameraParameters != null) {
				try {
					flashlightManager.cameraParameters = flashlightManager.camera.getParameters();
					flashlightManager.cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					flashlightManager.camera.setParameters(flashlightManager.cameraParameters);
					flashlightManager.camera.startPreview();
					flashlightManager.camera.setPreviewTexture(new SurfaceTexture(0));
				} catch(Exception e) {
					// The torch did not light: the camera is let go and the bar shows it off.
					flashlightManager.camera.release();
					flashlightManager.camera = null;
					ShortcutNotification.showShortcutNotification(context, false);
				}
			}
		}
	}
}
