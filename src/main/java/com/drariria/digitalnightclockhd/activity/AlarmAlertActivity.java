/*
 * Shows a full-screen ringing alarm that turns the display on over the lock screen, loops the
 * bundled alarm sound on the alarm stream, vibrates, and posts an ongoing notification, while a
 * Clock second-tick listener keeps the shown time current. onCreate starts sound and vibration
 * first, then the call-state listener, the notification and the views. The static player is shared
 * with the call-state listener, which pauses it for an incoming call and restarts it when the line
 * goes idle. Stop cancels the alarm broadcast and clears the stored alarm, while Snooze
 * reschedules that broadcast five minutes ahead. Both buttons silence sound and vibration, remove
 * the notification, close the screen and open the home screen.
 */
package com.drariria.digitalnightclockhd.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.R;
import com.drariria.digitalnightclockhd.reciever.AlarmAlertBroadcastReciever;
import com.drariria.digitalnightclockhd.services.Clock;
import com.drariria.digitalnightclockhd.services.OnClockTickListner;
import com.drariria.digitalnightclockhd.services.StaticWakeLock;

import java.util.Calendar;

/**
 * The screen can only be left through Stop or Snooze, because onBackPressed does nothing.
 */
public class AlarmAlertActivity extends Activity{

    /**
     * Static and shared with the call-state listener, which pauses and resumes it. Stop and Snooze
     * release it, as does a screen that opens while an earlier one still rings.
     */
    private static MediaPlayer mediaPlayer;
	/**
	 * Tick source for the time display; its listener is attached in setClockListeners.
	 */
	private Clock secondTick;
	private TextView seconds;
	private TextView minuts;
	private TextView ampm;
	private Vibrator vibrator;
	private SharedPreferences pref;
	/**
	 * Kept in a field so onDestroy can unregister the same instance with LISTEN_NONE.
	 */
	private PhoneStateListener callStateListener;
	/**
	 * The same id posts the notification in sendNotification and cancels it in both button
	 * handlers, so these must stay equal.
	 */
	private static final int NOTIFICATION_ID = 1;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		final Window maWindow = getWindow();
		ActionBar actionBar = getActionBar();
		actionBar.hide();
		// Shows the alarm above the lock screen and dismisses the keyguard so the buttons can be
		// reached.
		maWindow.addFlags(LayoutParams.FLAG_SHOW_WHEN_LOCKED | LayoutParams.FLAG_DISMISS_KEYGUARD);
		maWindow.addFlags(LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_alarm_alert);
		// Together with request code 1, this intent identifies the same PendingIntent that
		// ClockActivity cancels, so Stop and Snooze act on the one scheduled alarm.
		final Intent alarmIntent = new Intent(getApplicationContext(), AlarmAlertBroadcastReciever.class);
		final AlarmManager alarmManager =
	    		(AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		secondTick = new Clock(getApplicationContext(),0);
		pref = getSharedPreferences(getString(R.string.preference_name),Activity.MODE_PRIVATE);
		// startAlarm must run before the button handlers and the call listener can fire, because
		// it assigns mediaPlayer and vibrator, which they use.
		startAlarm();
		telephonyListener();
		sendNotification();
		seconds = (TextView) findViewById(R.id.secondsclock);
		minuts = (TextView) findViewById(R.id.minutclock);
		ampm = (TextView)findViewById(R.id.ampmview);
		minuts.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
		seconds.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
		ampm.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
		setClockListeners();
		//Make stop alarm button do its job.
		findViewById(R.id.stopalarmButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Cancelling matches by request code 1 and the receiver intent, so this also
				// removes a pending snooze.
				alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),
						1, alarmIntent, 0));
				try {
					mediaPlayer.stop();
					mediaPlayer.reset();
				} catch (IllegalStateException e) {
					// The player was already released because its sound could not be loaded.
				}
				// release sits outside the try, so it still runs when stop or reset throw.
				mediaPlayer.release();
				vibrator.cancel();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(intent);
				// Zeroing Hour and Minute and clearing active is what ClockActivity reads to show
				// "Alarm is OFF".
				Editor editor = pref.edit();
				editor.putInt("Hour",0);
				editor.putInt("Minute", 0);
				editor.putBoolean("active", false);
				editor.commit();
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        notificationManager.cancel(NOTIFICATION_ID);
			}
		});
		//Make snooze button do its job.
		findViewById(R.id.snoozealarmButton).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
		    	// 300000 ms is five minutes, so pressing at 07:00:00 rings again at 07:05:00. The
		    	// stored preferences stay active, unlike Stop.
		    	alarmManager.set(AlarmManager.RTC_WAKEUP, Calendar.getInstance().getTimeInMillis()+300000, 
		    			PendingIntent.getBroadcast(getApplicationContext(),1,
						alarmIntent, 0));
				try {
					mediaPlayer.stop();
					mediaPlayer.reset();
				} catch (IllegalStateException e) {
					// The player was already released because its sound could not be loaded.
				}
				mediaPlayer.release();
				vibrator.cancel();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				finish();
				startActivity(intent);
		        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		        notificationManager.cancel(NOTIFICATION_ID);
			}
		});
	}
	
	/**
	 * Releases a player left by an earlier alarm screen before creating a new one, then starts
	 * vibration and the looping sound.
	 */
	private void startAlarm(){
		if(mediaPlayer != null)
			mediaPlayer.release();
		mediaPlayer = new MediaPlayer();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Waits 1000 ms, vibrates 200 ms, pauses 200 ms and vibrates 200 ms. Repeat index 0 loops
		// the whole pattern until cancel is called.
		final long[] pattern = {1000,200,200,200};
		vibrator.vibrate(pattern, 0);
		try {
		      Uri soundUri = Uri.parse("android.resource://"+ getPackageName() + "/" + R.raw.default_alarm);
		      mediaPlayer.setDataSource(getApplicationContext(), soundUri);
			  // The stream type is set before prepare so the sound plays at alarm volume rather
			  // than media volume.
			  mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
			  mediaPlayer.setLooping(true);
		      mediaPlayer.prepare();
			  mediaPlayer.start();
		} catch (Exception e) {
			// On any loading failure the player is released, and the alarm goes on with vibration
			// only.
			mediaPlayer.release();
		}
	}
	
    /**
     * The notification is ongoing and not auto-cancelled, so it stays until a button handler
     * cancels NOTIFICATION_ID. Tapping it reopens this activity.
     */
    public void sendNotification() {
        Intent notificationIntent = new Intent(getApplicationContext(), AlarmAlertActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_stat_name);
        builder.setContentIntent(pendingIntent);
        builder.setAutoCancel(false);
        builder.setOngoing(true);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_stat_name));
        builder.setContentTitle("Nigh Glow Clock HD");
        builder.setContentText("Alarm Running!");

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }
    
    private void setClockListeners(){
		secondTick.AddClockTickListner(new OnClockTickListner() {
			
			@Override
			public void OnSecondTick(Time time) {
				// %S gives two-digit seconds, hh:mm a 12-hour time and "a" the AM/PM marker. For
				// example, 19:05:09 shows 09, 07:05 and PM.
				seconds.setText(time.format("%S"));
				minuts.setText(DateFormat.format("hh:mm", time.toMillis(true)).toString());
				ampm.setText(DateFormat.format("a", time.toMillis(true)).toString());	
				
			}
			
			@Override
			public void OnMinuteTick(Time time) {
				
				
			}
			
		});
    }

	private void telephonyListener() {
	    TelephonyManager telephony = (TelephonyManager) 
	        getSystemService(Context.TELEPHONY_SERVICE); 
	    // The IllegalStateException catches cover a player that was already released after a
	    // failed load.
	    callStateListener = new PhoneStateListener() {
	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {
	            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                	Log.d(getClass().getSimpleName(), "Call State Idle");
					try {
						mediaPlayer.start();
					} catch (IllegalStateException e) {
					}
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                	Log.d(getClass().getSimpleName(), "Incoming call: "+ incomingNumber);
                	try {
                		mediaPlayer.pause();
					} catch (IllegalStateException e) {
					}
                    break;
                default:
                    break;
	            }
                super.onCallStateChanged(state, incomingNumber);
	        }
	    };
	    telephony.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	@Override
	public void onBackPressed() {
		//nothing to do here because user shouldn't be able to press back.
	}
	
	/**
	 * Unregistering with LISTEN_NONE stops this screen's listener from touching the static player
	 * once the screen is gone.
	 */
	@Override
	public void onDestroy(){
		super.onDestroy();
		finish();
		//turn off wakelock;
		StaticWakeLock.lockOff(getApplicationContext());
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE))
				.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	}	
}
