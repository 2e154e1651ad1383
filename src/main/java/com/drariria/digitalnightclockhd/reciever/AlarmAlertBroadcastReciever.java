/*
 * Runs when the scheduled alarm fires: it takes the wake lock first so the screen turns on, then
 * starts AlarmAlertActivity.
 */
package com.drariria.digitalnightclockhd.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drariria.digitalnightclockhd.activity.AlarmAlertActivity;
import com.drariria.digitalnightclockhd.services.StaticWakeLock;

/**
 * Receives the scheduled alarm: wakes the device and opens the alarm screen.
 */
public class AlarmAlertBroadcastReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StaticWakeLock.lockOn(context);
		Intent alert = new Intent(context, AlarmAlertActivity.class);
		// A receiver's context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
