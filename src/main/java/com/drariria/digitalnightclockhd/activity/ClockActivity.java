/*
 * Runs the main clock screen and picks its layout from the theme stored in shared preferences. The
 * analog theme turns a seconds-hand image from a background thread, while the digital and default
 * themes update text views from a Clock second-tick listener. Every layout gets a top bar with the
 * battery level, an alarm on/off label, and settings and alarm buttons, plus a date view refreshed
 * by the minute time-tick broadcast. The alarm button either cancels the stored alarm, through the
 * same receiver intent and request code 1 that AlarmAlertActivity uses, or opens
 * SettingsActivity's alarm dialog.
 */
package com.drariria.digitalnightclockhd.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.R;
import com.drariria.digitalnightclockhd.reciever.AlarmAlertBroadcastReciever;
import com.drariria.digitalnightclockhd.services.Clock;
import com.drariria.digitalnightclockhd.services.OnClockTickListner;
import com.drariria.digitalnightclockhd.views.DateView;

import java.util.Date;

public class ClockActivity extends FragmentActivity{
	private Clock secondTick;
	private ImageView img;
	private TextView secondsClock;
	private TextView minutsClock;
	private ProgressBar batterylevel;
	private TextView percentageview;
	private DateView dateView;
	/**
	 * Targets the alarm receiver. With request code 1 it matches the PendingIntent that
	 * AlarmAlertActivity snoozes and cancels.
	 */
	private Intent intent;
	private TextView weekdayview;
	private TextView yearview;
	private TextView ampmview;
	/**
	 * Public and static, so it is reachable without an activity instance; declareTopBar reassigns
	 * it on every create.
	 */
	public static TextView alarmonview;
	private SharedPreferences pref;
	private Window maWindow;
	private Button settingsbutton;
	private Button alarmbutton;
	/**
	 * Set only for the analog theme and null otherwise, which onDestroy checks before
	 * interrupting.
	 */
	private Thread myThread;
	
	/**
	 * ACTION_TIME_TICK arrives once a minute, so the date rolls over within a minute after
	 * midnight.
	 */
	private BroadcastReceiver mDateChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			dateView.setDate();
        }
    };
    
    /**
     * ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level at once. The
     * level is shown unscaled: 57 sets progress 57 and the text "57%". A missing extra shows 0.
     */
    private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
    	 @Override
         public void onReceive(Context context, Intent intent) {
     		int level = intent.getIntExtra("level", 0);
     		batterylevel.setProgress(level);
     		percentageview.setText(level+"%");
         }
    };
    
	
    @Override
    protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState);
		maWindow = getWindow();
        // requestWindowFeature has to come before setContentView, which runs further down in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        maWindow.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        maWindow.setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON, LayoutParams.FLAG_KEEP_SCREEN_ON);
        pref = this.getSharedPreferences(getString(R.string.preference_name),Activity.MODE_PRIVATE);
        // Uses the default theme string when none is stored. A value matching neither the analog
        // nor the digital theme loads activity_clock.
        String themeset= pref.getString(getString(R.string.current_theme),getString(R.string.default_theme));
        intent = new Intent(getApplicationContext(), AlarmAlertBroadcastReciever.class);
        if(themeset.equals(getString(R.string.analog_theme))){
        	setContentView(R.layout.activity_analoge);
        	declareTopBar();
        	declareGeneralContents();
        	declareAnalogContents();
        	// Only the analog branch starts the rotation thread. It sets up no Clock or digital
        	// fonts, so the digital-only fields stay null there.
        	Runnable runnable = new CountDownRunner();
    	        myThread = new Thread(runnable);
    	        myThread.start();}
        else {
        	if(themeset.equals(getString(R.string.digital_theme))){
        		setContentView(R.layout.activity_digital2);
        		
        	}
        	else {
        		setContentView(R.layout.activity_clock);
        	}
        	declareTopBar();
        	declareGeneralContents();
        	declareDigitalContents();
        	setClockListeners();
        	setDigitalFonts();
    	}
    } 
    private void declareTopBar(){
		settingsbutton = (Button)findViewById(R.id.settingsbutton);
		alarmonview = (TextView)findViewById(R.id.alarmonview);
		alarmbutton = (Button)findViewById(R.id.alarmbutton);
		batterylevel = (ProgressBar)findViewById(R.id.batteryprog);
		percentageview = (TextView)findViewById(R.id.percentageview);
		// Reflects the "active" flag, which the listener below and AlarmAlertActivity's Stop both
		// clear.
		if(pref.getBoolean("active", false)){
			alarmonview.setText("Alarm is ON");
		}else{
			alarmonview.setText("Alarm is OFF");
		}
		settingsbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsMenu();
				startActivity(new Intent(getApplicationContext(),SettingsActivity.class));
			}
		});
		// The button and the label share this listener. When an alarm is active it cancels the
		// broadcast and zeroes Hour, Minute and active; otherwise it shows the dialog for setting
		// a new alarm.
		OnClickListener alarmlistener =  new View.OnClickListener(){
			@Override
			public void onClick(View v){
				if(pref.getBoolean("active", false)){
					Editor editor = pref.edit();
					AlarmManager alarmManager = 
							(AlarmManager) getSystemService(Context.ALARM_SERVICE);
					alarmManager.cancel(PendingIntent.getBroadcast(getApplicationContext(),1, intent, 0));
					editor.putInt("Hour",0);
					editor.putInt("Minute", 0);
					editor.putBoolean("active", false);
					editor.commit();
					alarmonview.setText("Alarm is OFF");
				}
				else{
				SettingsActivity.AlarmDialogueFragment dialogueFragment = new SettingsActivity.AlarmDialogueFragment();
				dialogueFragment.show(getSupportFragmentManager(), "Set Alarm");}
			}
		};
		alarmbutton.setOnClickListener(alarmlistener);
		alarmonview.setOnClickListener(alarmlistener);
    }
    private void declareAnalogContents(){
    	
    }
    /**
     * Finds the views common to every layout and registers the date and battery receivers.
     */
    private void declareGeneralContents(){
    	dateView = (DateView)findViewById(R.id.dateviewer);
    	yearview = (TextView)findViewById(R.id.yearviewer);
    	registerMyRecievers();
    }
    private void declareDigitalContents(){
    	secondsClock = (TextView) findViewById(R.id.secondsclock);
        minutsClock = (TextView) findViewById(R.id.minutclock);
        // Created only for the digital layouts. setClockListeners needs this Clock and the text
        // views found here, so it runs afterwards.
        secondTick = new Clock(getApplicationContext(),0);
        weekdayview = (TextView)findViewById(R.id.weekdayviewer);
        ampmview = (TextView)findViewById(R.id.ampmview);
    }
    
    private void setClockListeners(){
		secondTick.AddClockTickListner(new OnClockTickListner() {
			
			@Override
			public void OnSecondTick(Time time) {
				// For example, 14:03:07 shows 07, 02:03 and PM.
				secondsClock.setText(time.format("%S"));
				minutsClock.setText(DateFormat.format("hh:mm", time.toMillis(true)).toString());
				ampmview.setText(DateFormat.format("a", time.toMillis(true)).toString());	
				
			}
			
			@Override
			public void OnMinuteTick(Time time) {
				
				
			}
			
		});
    }
    
    // Rotates the analog seconds hand one step towards the current second.
    public void doRotate(){ 
        // Posts to the UI thread because CountDownRunner calls this from a background thread and
        // it changes a view.
        ClockActivity.this.runOnUiThread(new Runnable(){
            @Override
            public void run(){
                try {
                     Date dt = new Date();
                     int hours = dt.getHours();
                     int minutes = dt.getMinutes();
                     int seconds = dt.getSeconds();
                     String curTime = hours + ":" + minutes + "::" + seconds;
                     Log.v("log_tag", "Log is here Time is now" + curTime);
                     img = (ImageView) findViewById(R.id.imgsecond);

                     // Each second is 6 degrees (360/60), so at second 15 the hand turns from 84
                     // to 90 degrees, pivoting on the image centre. At second 0 it turns from -6
                     // to 0.
                     RotateAnimation anim = 
                     	new RotateAnimation(
                     			(seconds-1)*6, seconds*6,
                     			RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                     			RotateAnimation.RELATIVE_TO_SELF , 0.5f);

                     anim.setInterpolator(new LinearInterpolator());
                     anim.setDuration(1000);
                     // fillAfter holds the hand at the end angle until the next one-second
                     // animation starts.
                     anim.setFillAfter(true);

                     img.startAnimation(anim);
                } catch (Exception e) {
                }
            }
        });
  }
    
    /**
     * Calls doRotate about once a second until the thread is interrupted. An interrupt during
     * sleep clears the flag, so the catch sets it again and the loop condition ends the loop.
     */
    class CountDownRunner implements Runnable{
        @Override
        public void run(){
            while(!Thread.currentThread().isInterrupted()){
                try {
                         doRotate();
                         Thread.sleep(1000);
                  } catch (InterruptedException e) {
                  Thread.currentThread().interrupt();
                  } catch(Exception e){
                         
                  }
             }
        }
  }
    
    /**
     * Called only for digital layouts, because it uses views that declareDigitalContents finds.
     */
    private void setDigitalFonts(){
    	alarmonview.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	minutsClock.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	secondsClock.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	percentageview.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	weekdayview.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	yearview.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	dateView.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    	ampmview.setTypeface(Typeface.createFromAsset(getAssets(),"digital.ttf"));
    }
    
    private void registerMyRecievers(){
    	//registering broadcast reciever for time tick intents to update the date
    	registerReceiver(mDateChangeReciever,new IntentFilter(Intent.ACTION_TIME_TICK));
    	//registering broadcast reciever for battery intents to update battery view
    	registerReceiver(mBatInfoReceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    protected void onStop () {
    	//unregistering notifications when out of activity
		super.onStop();
		unregisterReceiver(mBatInfoReceiver);
		unregisterReceiver(mDateChangeReciever);
    }
    
    @Override
    protected void onStart () {
    	//registering notifications for updating data
    	super.onStart();
    	registerMyRecievers();
    }
    @Override
    protected void onDestroy () {
		super.onDestroy();
		// Ends the analog hand's thread, which would otherwise outlive this screen.
		if(myThread != null)
			myThread.interrupt();
    }
    @Override
    public void onBackPressed(){
    	finish();
    	}

}
