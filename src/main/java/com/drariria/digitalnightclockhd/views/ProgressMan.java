/*
 * Progress bar that draws itself rotated 180 degrees about its centre, so the bar appears mirrored
 * in both directions.
 */
package com.drariria.digitalnightclockhd.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class ProgressMan extends ProgressBar {

	public ProgressMan(Context context) {
		super(context);
	}

	public ProgressMan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ProgressMan(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		float rotation = 180;
		// The centre is recomputed on every draw, so the flip stays correct after the view is
		// resized.
		float py = this.getHeight() / 2f;
		float px = this.getWidth() / 2f;
		// Save and restore keep the rotation from leaking into anything drawn later on the same
		// canvas.
		canvas.save();
		// draw the bar flipped around its centre
		canvas.rotate(rotation, px, py);
		super.onDraw(canvas);
		super.onDraw(canvas);
		canvas.restore();
	}

}
