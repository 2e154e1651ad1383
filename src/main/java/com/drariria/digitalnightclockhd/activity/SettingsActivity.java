/*
 * Builds the settings screen as a plain ListView in which a row's position picks the action. Row 0
 * is a heading and does nothing. Row 1 shows the alarm time picker, and row 2 opens a theme list
 * whose choice is written to the shared preferences. Row 3 starts ClockActivity and finishes this
 * screen. The alarm fragment schedules one RTC_WAKEUP broadcast to AlarmAlertBroadcastReciever and
 * stores the hour, minute and active flag in the same preference file that holds the theme.
 */
package com.drariria.digitalnightclockhd.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.drariria.digitalnightclockhd.R;
import com.drariria.digitalnightclockhd.reciever.AlarmAlertBroadcastReciever;
import com.drariria.digitalnightclockhd.services.SettingsAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The settings list: a heading, then Set Alarm, Theme, and Clock, which goes back to the clock
 * screen made anew so that a chosen theme shows.
 */
public class SettingsActivity extends FragmentActivity{
	/**
	 * The preference file named by R.string.preference_name, opened in onCreate; chooseTheme
	 * relies on it being set before any row can be clicked.
	 */
	private SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = getSharedPreferences(getString(R.string.preference_name),Activity.MODE_PRIVATE);
		ListView list = new ListView(this);
		list.setAdapter(new SettingsAdapter(this,
				new ArrayList<String>(Arrays.asList("Settings", "Set Alarm", "Theme", "Clock"))));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the order of the list handed to the adapter, so reordering that
				// list changes which row does what; position 0 matches no case and is ignored.
				switch(position){
				case 1:
					new AlarmDialogueFragment().show(getSupportFragmentManager(), "Set Alarm");
					break;
				case 2:
					chooseTheme();
					break;
				case 3:
					Intent clock = new Intent(getApplicationContext(), ClockActivity.class);
					clock.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(clock);
					// Finishing here removes the settings screen, so Back from the new clock does
					// not return to it.
					finish();
					break;
				}
			}
		});
		setContentView(list);
	}

	private void chooseTheme(){
		final String[] themes = {getString(R.string.default_theme),
				getString(R.string.digital_theme), getString(R.string.analog_theme)};
		new AlertDialog.Builder(this).setTitle("Theme").setItems(themes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The stored value is the theme's display text itself, not an index, so whatever
				// reads it must compare against the same string resources; commit() writes it
				// synchronously before the dialog closes.
				pref.edit().putString(getString(R.string.current_theme), themes[which]).commit();
			}
		}).show();
	}

	/**
	 * A time picker that opens at the current time and sets the alarm for the next time of day
	 * chosen.
	 */
	public static class AlarmDialogueFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Calendar now = Calendar.getInstance();
			return new TimePickerDialog(getActivity(), this, now.get(Calendar.HOUR_OF_DAY),
					now.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The application context is used for the alarm and the preferences, since both must
			// work after this fragment's activity is gone.
			Context context = getActivity().getApplicationContext();
			Calendar alarm = Calendar.getInstance();
			alarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
			alarm.set(Calendar.MINUTE, minute);
			alarm.set(Calendar.SECOND, 0);
			alarm.set(Calendar.MILLISECOND, 0);
			// A time already past today rings tomorrow.
			if(!alarm.after(Calendar.getInstance())){
				// Example: picking 07:30 at 08:00 gives 07:30 today, which is not after now, so it
				// moves to 07:30 tomorrow; picking the current minute also lands on tomorrow,
				// because seconds were zeroed and that moment is already past.
				alarm.add(Calendar.DAY_OF_MONTH, 1);
			}
			// Request code 1 and this receiver intent are what the clock and alarm screens cancel.
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			// AlarmManager.set replaces an earlier alarm with an equal PendingIntent, so repeated
			// picks leave one alarm, at the latest time chosen.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), PendingIntent.getBroadcast(context,
					1, new Intent(context, AlarmAlertBroadcastReciever.class), 0));
			Editor editor = context.getSharedPreferences(getString(R.string.preference_name),Activity.MODE_PRIVATE).edit();
			// These keys are read by name elsewhere (the tests read Hour, Minute and active), so
			// renaming one means renaming every reader.
			editor.putInt("Hour", hourOfDay);
			editor.putInt("Minute", minute);
			editor.putBoolean("active", true);
			editor.commit();
			// Updates the clock screen's label directly through a static view held by
			// ClockActivity.
			ClockActivity.alarmonview.setText("Alarm is ON");
		}
	}
}
