/*
 * Tests the alarm path from end to end under Robolectric. ring() sets an alarm through the clock
 * screen, fires its PendingIntent and captures the activity the receiver starts, then builds it
 * while a media-player hook records the player that screen creates. Each test then drives that
 * screen and checks sound, vibration, notification, wake lock, scheduled alarms and the stored
 * active flag through Robolectric shadows. assertSilencedAndHome gathers the checks shared by
 * every way of leaving the screen.
 */
package com.drariria.digitalnightclockhd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.activity.AlarmAlertActivity;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AlarmAlertActivityTest {

	private Context app = RuntimeEnvironment.getApplication();
	/**
	 * Shadows of system services, fetched once per test instance; JUnit makes a new instance for
	 * each test, so none of these carries over.
	 */
	private ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	private NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	private Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
	private Intent alert;
	private MediaPlayer player;
	/**
	 * Resource URI of the raw alarm sound; the media info and the load failure are registered
	 * against this exact data source, so they only take effect if the screen plays this same URI.
	 */
	private Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.default_alarm);

	/**
	 * Sets an alarm on the clock screen, sends its broadcast as AlarmManager does, leaving it
	 * scheduled so that a cancel shows, and opens the screen that the receiver starts.
	 */
	private ActivityController<AlarmAlertActivity> ring() throws PendingIntent.CanceledException {
		FragmentActivity clock = (FragmentActivity) Host.launch();
		clock.findViewById(R.id.alarmbutton).performClick();
		Host.pickTime(clock, 7, 30);
		// get(0) is the alarm pickTime just set, the only one, since each test runs in a fresh
		// application.
		alarms.getScheduledAlarms().get(0).operation.send();
		// Idling runs the receiver's work posted to the main looper, so the started activity is
		// recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		alert = shadowOf(clock).getNextStartedActivity();
		// the device's part: it decodes the sound
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new MediaInfo(800, 0));
		// The hook is installed before setup() so it catches the player the screen makes during
		// start-up; the media info above gives the sound a length of 800 ms and no preparation
		// delay, and EMULATE makes calls in a wrong state act as on a device instead of failing
		// the test.
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player = created;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		return Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup();
	}

	private void assertSilencedAndHome(AlarmAlertActivity screen) {
		// END is the state after release(), so this proves the player was released, not merely
		// stopped.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(shadowOf(vibrator).isCancelled());
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// Leaving goes to the home screen, seen as the HOME category on the next started intent.
		assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void alarmGoingOffTakesTheWakeLockAndOpensTheAlarmScreenInANewTask() throws Exception {
		ring();
		assertEquals(AlarmAlertActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue((alert.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// getLatestWakeLock is the most recently created lock, the one lockOn took for this alarm.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void alarmScreenTicksRingsVibratesNotifiesAndIgnoresBack() throws Exception {
		AlarmAlertActivity screen = ring().get();
		// The alarm screen shows its own HH:mm clock, checked only by shape because the time
		// changes.
		assertTrue(((TextView) screen.findViewById(R.id.minutclock)).getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
		assertEquals(AudioManager.STREAM_ALARM, shadowOf(player).getTheAudioStreamType());
		assertTrue(shadowOf(vibrator).isVibrating());
		// A vibration pattern begins with a delay, then alternates on and off: wait 1000 ms,
		// vibrate 200, pause 200, vibrate 200.
		assertArrayEquals(new long[] {1000, 200, 200, 200}, shadowOf(vibrator).getPattern());
		Notification notification = shadowOf(notifications).getAllNotifications().get(0);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(AlarmAlertActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// Back is ignored, so the screen stays until Stop or Snooze.
		screen.onBackPressed();
		assertFalse(screen.isFinishing());
	}

	@Test
	public void stopSilencesGoesHomeAndReleasesTheWakeLock() throws Exception {
		ActivityController<AlarmAlertActivity> screen = ring();
		screen.get().findViewById(R.id.stopalarmButton).performClick();
		// Stop cancels the alarm that was left scheduled, so the shadow's list is now empty.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertFalse(app.getSharedPreferences(app.getString(R.string.preference_name), 0).getBoolean("active", true));
		assertSilencedAndHome(screen.get());
		// The wake lock is checked only after destroy(), the last step of closing the screen.
		screen.destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void stopSilencesTheSoundOfAScreenOpenedAgain() throws Exception {
		ActivityController<AlarmAlertActivity> screen = ring();
		MediaPlayer first = player;
		// Recreating builds a second screen and a second player; stopping from the new screen must
		// still release the first player, so the sound does not outlive the old screen.
		screen.recreate();
		screen.get().findViewById(R.id.stopalarmButton).performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertSilencedAndHome(screen.get());
	}

	@Test
	public void stopAndSnoozeWorkWhenTheSoundFailsToLoad() throws Exception {
		// Registering an IOException for the data source makes loading the sound fail; vibration
		// and both buttons must still work.
		ShadowMediaPlayer.addException(DataSource.toDataSource(app, sound), new IOException());
		AlarmAlertActivity screen = ring().get();
		assertTrue(shadowOf(vibrator).isVibrating());
		screen.findViewById(R.id.snoozealarmButton).performClick();
		// Snooze leaves exactly one alarm scheduled even though the sound never loaded.
		assertEquals(1, alarms.getScheduledAlarms().size());
		// A new screen from the same intent stands for the alarm ringing again after the snooze.
		screen = Robolectric.buildActivity(AlarmAlertActivity.class, alert).setup().get();
		screen.findViewById(R.id.stopalarmButton).performClick();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertSilencedAndHome(screen);
	}

	@Test
	public void snoozeRingsAgainFiveMinutesOn() throws Exception {
		AlarmAlertActivity screen = ring().get();
		screen.findViewById(R.id.snoozealarmButton).performClick();
		ScheduledAlarm snooze = alarms.getScheduledAlarms().get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, snooze.type);
		// Request code 1 is the code SettingsActivity uses, so the snooze replaces the alarm
		// rather than adding a second one.
		assertEquals(1, shadowOf(snooze.operation).getRequestCode());
		// 300000 ms is five minutes; the 2000 ms tolerance covers the time the test takes between
		// scheduling and this read.
		assertEquals(300000, snooze.triggerAtTime - System.currentTimeMillis(), 2000);
		assertSilencedAndHome(screen);
	}

	@Test
	public void ringingCallPausesTheSoundAndIdleResumesIt() throws Exception {
		ring();
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Changing the call state notifies the phone-state listener the screen registered, which
		// pauses the player while the phone rings and plays it again when the line is idle.
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(player.isPlaying());
	}
}
