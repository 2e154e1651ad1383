/*
 * Tests the alarm and theme settings as the user reaches them from the clock screen. The alarm
 * button and Host.pickTime schedule the alarm, which is checked through the AlarmManager shadow
 * and the stored preferences. The settings list is checked row by row, then each row is clicked in
 * turn. Robolectric gives each test a fresh application, so every test starts with no alarms
 * scheduled.
 */
package com.drariria.digitalnightclockhd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.activity.ClockActivity;
import com.drariria.digitalnightclockhd.activity.SettingsActivity;
import com.drariria.digitalnightclockhd.reciever.AlarmAlertBroadcastReciever;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	private Context app = RuntimeEnvironment.getApplication();
	private SharedPreferences pref = app.getSharedPreferences(app.getString(R.string.preference_name), 0);

	/**
	 * Read again at every call, so it reflects alarms added or cancelled since the last read.
	 */
	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	@Test
	public void alarmSetForTheNextSevenThirtyThenCancelledFromTheLabel() {
		FragmentActivity clock = (FragmentActivity) Host.launch();
		clock.findViewById(R.id.alarmbutton).performClick();
		Host.pickTime(clock, 7, 30);
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(1, alarms().size());
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
		assertEquals(1, shadowOf(alarm.operation).getRequestCode());
		assertEquals(AlarmAlertBroadcastReciever.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		long wait = alarm.triggerAtTime - System.currentTimeMillis();
		// The next 07:30 always falls within the coming 24 hours, whatever time the test runs.
		assertTrue(wait > 0 && wait <= 24 * 3600 * 1000);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.triggerAtTime);
		// Compared as minutes since midnight: 7 * 60 + 30 = 450.
		assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		assertEquals(0, at.get(Calendar.SECOND));
		assertEquals(7, pref.getInt("Hour", 0));
		assertEquals(30, pref.getInt("Minute", 0));
		assertTrue(pref.getBoolean("active", false));
		assertEquals("Alarm is ON", ((TextView) clock.findViewById(R.id.alarmonview)).getText().toString());

		// Tapping the label turns the alarm off: the alarm is removed, active becomes false and
		// Hour goes back to 0.
		clock.findViewById(R.id.alarmonview).performClick();
		assertTrue(alarms().isEmpty());
		assertFalse(pref.getBoolean("active", true));
		// The default of -1 shows that Hour was written as 0, not removed.
		assertEquals(0, pref.getInt("Hour", -1));
		assertEquals("Alarm is OFF", ((TextView) clock.findViewById(R.id.alarmonview)).getText().toString());
	}

	@Test
	public void timeAlreadyPastTodayRingsTomorrow() {
		FragmentActivity clock = (FragmentActivity) Host.launch();
		Calendar past = Calendar.getInstance();
		// One minute back is the latest minute already past, so the alarm lands tomorrow; for
		// example, at 10:15:20 picking 10:14 gives 10:14:00 tomorrow, a wait of 23 h 58 min 40 s,
		// inside the asserted range.
		past.add(Calendar.MINUTE, -1);
		clock.findViewById(R.id.alarmbutton).performClick();
		Host.pickTime(clock, past.get(Calendar.HOUR_OF_DAY), past.get(Calendar.MINUTE));
		long wait = alarms().get(0).triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 23 * 3600 * 1000 && wait <= 24 * 3600 * 1000);
	}

	@Test
	public void settingsRowsSetAlarmAndChooseThemeThenClockShowsIt() {
		FragmentActivity clock = (FragmentActivity) Host.launch();
		clock.findViewById(R.id.settingsbutton).performClick();
		Intent open = shadowOf(clock).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, open).setup().get();
		// SettingsActivity sets the ListView as its whole content, so it is the first child of
		// android.R.id.content.
		ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
		String[] titles = {"Settings", "Set Alarm", "Theme", "Clock"};
		int[] icons = {R.drawable.settings_white, R.drawable.alarm_white, R.drawable.theme_white, R.drawable.clock_white};
		assertEquals(4, list.getAdapter().getCount());
		for (int row = 0; row < 4; row++) {
			// Rows are built straight from the adapter with no view to reuse, to check each row's
			// text and icon.
			View view = list.getAdapter().getView(row, null, list);
			assertEquals(titles[row], ((TextView) view.findViewById(R.id.settingsItemText)).getText().toString());
			ImageView icon = (ImageView) view.findViewById(R.id.settingsItemIcon);
			assertEquals(icons[row], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// Row 1 shows the picker; idling runs the fragment transaction so the tag can be found.
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("Set Alarm"));

		shadowOf(list).performItemClick(2);
		// Item 2 of the theme dialog is the analog theme, by the order chooseTheme lists them.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(app.getString(R.string.analog_theme), pref.getString(app.getString(R.string.current_theme), null));

		shadowOf(list).performItemClick(3);
		Intent back = shadowOf(settings).getNextStartedActivity();
		assertEquals(ClockActivity.class.getName(), back.getComponent().getClassName());
		assertTrue(settings.isFinishing());
		// Finding imgsecond, the analog seconds hand, on a clock built from the returned intent
		// shows the stored theme is applied.
		assertNotNull(Robolectric.buildActivity(ClockActivity.class, back).setup().get().findViewById(R.id.imgsecond));
	}
}
