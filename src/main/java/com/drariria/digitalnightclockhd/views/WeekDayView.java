/*
 * Text view that shows the current weekday name in capitals. It is set at construction and again
 * whenever setDate is called.
 */
package com.drariria.digitalnightclockhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public  class WeekDayView extends TextView {

	private Calendar c;

	public WeekDayView(Context context) {
		super(context);
		this.setDate();
	}

	public WeekDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDate();
	}

	public WeekDayView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setDate();
	}
	
   public void setDate()
	{
	this.c = Calendar.getInstance();
	String day = null;
    int ch = this.c.get(Calendar.DAY_OF_WEEK);
    // Maps Calendar's DAY_OF_WEEK, running from Sunday as 1 to Saturday as 7, to a fixed English
    // name whatever the device language. For example, 6 gives FRIDAY, and every value from 1 to 7
    // is covered.
    if( 2== ch)
    	day = "MONDAY";
    else if(3 == ch)
    	day = "TUESDAY";
    else if(4 == ch)
    	day = "WEDNESDAY";
    else if(5 == ch)
    	day = "THURSDAY";
    else if(6 == ch)
    	day = "FRIDAY";
    else if(7 == ch)
    	day = "SATURDAY";
    else if(1 == ch)
    	day = "SUNDAY";	
	
    this.setText(day);
	}
}
