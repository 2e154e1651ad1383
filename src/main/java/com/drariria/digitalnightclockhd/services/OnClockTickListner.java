/*
 * Callback interface with separate hooks for second ticks and minute ticks.
 */
package com.drariria.digitalnightclockhd.services;

import android.text.format.Time;

public interface OnClockTickListner {
	public void OnSecondTick(Time time);
	public void OnMinuteTick(Time time);
}
