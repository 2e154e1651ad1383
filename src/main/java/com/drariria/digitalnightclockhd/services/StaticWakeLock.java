/*
 * Holds a single static wake lock that the receiver turns on and the alarm screen turns off.
 */
package com.drariria.digitalnightclockhd.services;

import android.content.Context;
import android.os.PowerManager;

/**
 * The one wake lock that keeps the screen on while the alarm rings: taken anew when an alarm goes
 * off, released when the alarm screen closes.
 */
public class StaticWakeLock {

	private static PowerManager.WakeLock wakeLock;

	public static void lockOn(Context context) {
		// Releasing first keeps a second alarm from leaving the earlier lock held with nothing
		// referring to it.
		lockOff(context);
		PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP, "digitalnightclockhd:alarm");
		wakeLock.acquire();
	}

	public static void lockOff(Context context) {
		// These checks make lockOff harmless before any lockOn and when it is called twice.
		if (wakeLock != null && wakeLock.isHeld())
			wakeLock.release();
	}
}
