/*
 * A TextView that fills itself with the date in every constructor, so it shows the date as soon as
 * it is made; setDate must be called again for the text to change.
 */
package com.drariria.digitalnightclockhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateView extends TextView{

	private Calendar c;
	public DateView(Context context) {
		super(context);
		this.setDate();
	}

	public DateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDate();
	}

	public DateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setDate();
	}
    /**
     * Shows today's day of the month and month, read once per call.
     */
    public void setDate()
    {
    	this.c = Calendar.getInstance();
    	// The pattern uses the default locale, so the month name follows the device language, for
    	// example 05 March.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM");
    	this.setText(dateFormat.format(this.c.getTime()));
    }
}
