/*
 * Clips the image to the largest circle centered in the view: a 100×60 view gets a circle of
 * radius 30 around (50, 30).
 */
package com.syrono.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle (user avatars).
 */
public class CircleImageView2 extends ImageView {

	private final Path path = new Path();

	public CircleImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is kept between draws and reset here; without the reset, each draw would add
		// another circle.
		path.reset();
		path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		// Clipping comes before super.onDraw so the image itself is drawn inside the circle.
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
