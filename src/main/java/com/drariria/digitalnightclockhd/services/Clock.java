/*
 * Drives display updates from one Runnable that reposts itself on the main looper every 1000 ms.
 * All listeners share the single Time object, which is overwritten on each tick.
 */
package com.drariria.digitalnightclockhd.services;

import android.content.Context;
import android.os.Handler;
import android.text.format.Time;

import java.util.ArrayList;

/**
 * Ticks on the main thread every second, from the moment it is made, and tells its listeners the
 * current time. OnMinuteTick follows OnSecondTick when a new minute has begun.
 */
public class Clock {

	private ArrayList<OnClockTickListner> listners = new ArrayList<OnClockTickListner>();
	private Handler handler;
	private Time time = new Time();
	private int minute;

	private Runnable tick = new Runnable() {
		@Override
		public void run() {
			time.setToNow();
			// minute holds the value seen on the previous tick, so a change from 59 to 0 also
			// counts as a new minute.
			boolean newMinute = time.minute != minute;
			minute = time.minute;
			for (OnClockTickListner listner : listners) {
				listner.OnSecondTick(time);
				if (newMinute)
					listner.OnMinuteTick(time);
			}
			// The delay starts after the listeners have run, so each gap is 1000 ms plus their
			// work.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * @param type the kind of tick; 0, the only one used, ticks each second.
	 */
	public Clock(Context context, int type) {
		this.handler = new Handler(context.getMainLooper());
		time.setToNow();
		// Seeding minute here means the first tick does not report a minute change.
		minute = time.minute;
		handler.post(tick);
	}

	public void AddClockTickListner(OnClockTickListner listner) {
		listners.add(listner);
	}
}
