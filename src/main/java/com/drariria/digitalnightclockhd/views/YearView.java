/*
 * Text view that shows the current year. It is set at construction and again whenever setDate is
 * called.
 */
package com.drariria.digitalnightclockhd.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class YearView extends TextView{

	private Calendar c;
	public YearView(Context context) {
		super(context);
		this.setDate();
	}

	public YearView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setDate();
	}

	public YearView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setDate();
	}
    public void setDate()
    {
    	this.c = Calendar.getInstance();
    	// The yyyy pattern gives at least four digits, and the formatter's default time zone
    	// decides which year the current moment falls in.
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy");
    	String year = dateFormat.format(this.c.getTime());
    	this.setText(year);	
    }
}
