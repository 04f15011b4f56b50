/*
 * Holds one shared record of flash support and camera state for the process. The first getInstance
 * call fixes the context and checks for the camera flash feature. Callers fill the public camera
 * and cameraParameters fields, and isTorchOn reads the flash mode from those parameters.
 */
package com.ralrobex.booster.security.battery.memory.util;

import android.content.Context;
import android.hardware.Camera;

public final class FlashlightManager {
	private FlashlightListener listener;

	// camera settings
	public Camera camera;
	public Camera.Parameters cameraParameters;
	Context context;

	// states
	public boolean flashAvailable;

	private static FlashlightManager instance = null;

	/**
	 * Later calls return the existing instance and ignore their context argument.
	 */
	public static FlashlightManager getInstance(Context context) {
		if (instance == null) {
			instance = new FlashlightManager(context);
			return instance;
		}
		return instance;
	}

	private FlashlightManager(Context context) {
		this.context = context;
		if (this.context == null) {
			this.flashAvailable = false;
		} else {
			this.flashAvailable = this.context.getApplicationContext()
					.getPackageManager()
					.hasSystemFeature("android.hardware.camera.flash");
		}
		this.listener = null;
	}

	/**
	 * Returns true only when flash is supported, both camera fields are set, and the parameters
	 * report torch mode.
	 */
	public final boolean isTorchOn() {
		boolean available = this.flashAvailable;
		boolean torchOn = false;
		if (!available) {
			return false;
		}
		if (this.camera == null) {
			return false;
		}
		if (this.cameraParameters == null) {
			return false;
		}
		if ("torch".equals(this.cameraParameters.getFlashMode())) {
			torchOn = true;
		}
		return torchOn;
	}

	public static interface FlashlightListener {
	}
}
