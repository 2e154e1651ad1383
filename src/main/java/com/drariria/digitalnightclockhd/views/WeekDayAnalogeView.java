/*
 * Horizontal row of seven day labels inflated from a layout, with the label for today's weekday
 * tinted blue. Every constructor calls init before setDate, because setDate writes to the labels
 * that init looks up. The two-argument constructor also applies an XML labelsize to all seven
 * labels.
 */
package com.drariria.digitalnightclockhd.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drariria.digitalnightclockhd.R;

import java.util.Calendar;

public class WeekDayAnalogeView extends LinearLayout {
	
	/**
	 * setDate tints wN when DAY_OF_WEEK equals N, so w1 is lit on Sunday and w7 on Saturday.
	 */
	private TextView w1,w2,w3,w4,w5,w6,w7;
	private Calendar c;
	
	public WeekDayAnalogeView(Context context) {
		super(context);
		this.init(context);
		this.setDate();
	}

	public WeekDayAnalogeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
		this.setDate();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WeekDayAnalogeView);
		// Only attributes actually present in the XML are visited, so the labels keep the layout's
		// text size unless labelsize is given.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
		    int attr = a.getIndex(i);
		    switch (attr) {
			    case R.styleable.WeekDayAnalogeView_isHour:
			    	 boolean isHour = a.getBoolean(attr, false);
			    	 break;
			    case R.styleable.WeekDayAnalogeView_labelsize:
			    	// getDimension has already converted units such as sp or dp to raw pixels,
			    	// which is why setTextSize is told COMPLEX_UNIT_PX.
			    	float viewsize = a.getDimension(attr, 20);
			    	this.w1.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w2.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w3.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w4.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w5.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w6.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	this.w7.setTextSize(TypedValue.COMPLEX_UNIT_PX, viewsize);
			    	break;
			}
		}
		// Returns the TypedArray to the framework's pool, so it must not be read after this.
		a.recycle();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public WeekDayAnalogeView(Context context, AttributeSet attrs,
							  int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
		this.setDate();
	}

	private void  init(Context context)
	{
		LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true, the inflated labels become children of this view and the call
		// returns this view itself, so the lookups below search those children.
		View parent = li.inflate(R.layout.weekselector, this,true);
		this.setOrientation(HORIZONTAL);
		this.w1 = (TextView)parent.findViewById(R.id.week1);
		this.w2 = (TextView)parent.findViewById(R.id.week2);
		this.w3 = (TextView)parent.findViewById(R.id.week3);
		this.w4 = (TextView)parent.findViewById(R.id.week4);
		this.w5 = (TextView)parent.findViewById(R.id.week5);
		this.w6 = (TextView)parent.findViewById(R.id.week6);
		this.w7 = (TextView)parent.findViewById(R.id.week7);
	}

    public void setDate()
    {
    // Calendar.getInstance takes the current moment in the default time zone and locale.
    this.c = Calendar.getInstance();
    int ch = this.c.get(Calendar.DAY_OF_WEEK);
    // Calendar numbers the days from Sunday as 1 to Saturday as 7. For example, a Wednesday gives
    // 4 and tints only w4, while the other labels keep their current colour.
    if( 2== ch)
    	this.w2.setTextColor(Color.parseColor("#009cff"));
    else if(3 == ch)
    	this.w3.setTextColor(Color.parseColor("#009cff"));
    else if(4 == ch)
    	this.w4.setTextColor(Color.parseColor("#009cff"));
    else if(5 == ch)
    	this.w5.setTextColor(Color.parseColor("#009cff"));
    else if(6 == ch)
    	this.w6.setTextColor(Color.parseColor("#009cff"));
    else if(7 == ch)
    	this.w7.setTextColor(Color.parseColor("#009cff"));
    else if(1 == ch)
    	this.w1.setTextColor(Color.parseColor("#009cff"));	
    
    }
}
