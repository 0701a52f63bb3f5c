/*
 * Draws a thin rounded bar centred in the view, lying horizontally or vertically. onMeasure sets
 * only the axis across the bar to the wide value when the parent does not fix that axis. drawView
 * then paints a bar wide pixels thick that spans three quarters of the other axis, using the
 * colour field and wide as the corner radius.
 */
package com.ixnevex.android.framework.ui.ixnevexCustoms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;

public class SeparatorView extends CustomView {
	private int color;
	private int orientation;
	/**
	 * Thickness of the bar in pixels, also used as its corner radius.
	 */
	private int wide;

	public SeparatorView(Context context) {
		super(context);
		this.initialize();
	}

	public SeparatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initialize();
	}

	public SeparatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initialize();
	}

	private void initialize() {
		this.color = Color.BLACK;
		this.orientation = Orientation.HORIZONTAL;
		this.wide = 2;
	}
	
	public int getOrientation() {
		return this.orientation;
	}
	
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	/**
	 * This method is used to get the wide of the separator view.
	 * @return The wide of the separator view.
	 */
	public int getWide() {
		return this.wide;
	}

	/**
	 * This method is used to set the wide of the separator view.
	 * @param wide It is the wide value will be used to setup the wide of the view.
	 */
	public void setWide(int wide) {
		this.wide = wide;
	}
	
	public int getColor() {
		return this.color;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	@Override
	protected void drawView(Canvas canvas, Paint paint) {
		int width = this.getMeasuredWidth();
    	int height = this.getMeasuredHeight();
    	
    	int widthView = width;
    	int heightView = height;
    	
    	switch (this.orientation) {
		case Orientation.HORIZONTAL:
			heightView = this.wide;
			// Three quarters of the width by shifting: a width of 200 gives 600 >> 2 = 150.
			widthView = (width * 3) >> 2;
			break;
		case Orientation.VERTICAL:
			widthView = this.wide;
			heightView = (height * 3) >> 2;
			break;
		// An orientation that matches neither constant leaves the bar filling the whole measured
		// area.
		default:
			break;
		}
    	
    	paint.setColor(this.color);
    	paint.setStyle(Style.FILL);
    	
    	// Halving the leftover space centres the bar: width 200 with a bar of 150 gives left 25,
    	// and height 10 with wide 2 gives top 4.
    	int left = (width - widthView) >> 1;
    	int top = (height - heightView) >> 1;
    	
    	// The corner radii reuse wide, so a thicker bar also gets rounder ends.
    	canvas.drawRoundRect(new RectF(left, top, left + widthView, top + heightView), this.wide, this.wide, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Only the axis across the bar is sized from wide: under AT_MOST the parent's limit still
        // caps it, and under UNSPECIFIED wide is used as is. The long axis keeps the size its spec
        // carries.
        if (widthSpec != MeasureSpec.EXACTLY && this.orientation == Orientation.VERTICAL) {
            if (widthSpec == MeasureSpec.AT_MOST) {
            	width = Math.min(width, this.wide);
            } else {
            	width = this.wide;
            }
        }

        if (heightSpec != MeasureSpec.EXACTLY && this.orientation == Orientation.HORIZONTAL) {
            if (heightSpec == MeasureSpec.AT_MOST) {
            	height = Math.min(height, this.wide);
            } else {
            	height = this.wide;
            }
        }

        this.setMeasuredDimension(width, height);
	}
	
	public static final class Orientation {
		public static final int VERTICAL = 0;
		public static final int HORIZONTAL =1;
	}

}
