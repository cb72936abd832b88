/*
 * Clips the image to a rounded rectangle that fills the view, with the corner radii set by the
 * roundWidth and roundHeight attributes.
 */
package com.syrono.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talmeria.syrono.R;

/**
 * An ImageView with rounded corners (roundWidth/roundHeight, default 5dp).
 */
public class RoundAngleImageView extends ImageView {

	private float roundWidth, roundHeight;
	private final Path path = new Path();

	public RoundAngleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 5 dp in pixels: at density 3 that is 15 px.
		float corner = 5 * context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
		roundWidth = a.getDimension(R.styleable.RoundAngleImageView_roundWidth, corner);
		roundHeight = a.getDimension(R.styleable.RoundAngleImageView_roundHeight, corner);
		// The TypedArray must be recycled once it has been read.
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The path is reused and reset on each draw, so exactly one rounded rectangle is clipped,
		// with horizontal radius roundWidth and vertical radius roundHeight.
		path.reset();
		path.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), roundWidth, roundHeight, Path.Direction.CW);
		canvas.clipPath(path);
		super.onDraw(canvas);
	}
}
