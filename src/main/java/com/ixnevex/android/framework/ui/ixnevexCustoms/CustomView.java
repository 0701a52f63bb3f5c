package com.ixnevex.android.framework.ui.ixnevexCustoms;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A view whose content is painted by its subclass. onDraw hands the canvas and a shared Paint to
 * drawView; the Paint keeps whatever the previous drawView left in it, so a subclass sets every
 * property it relies on.
 */
public abstract class CustomView extends View {
	/** The paint given to drawView, anti-aliased so that rounded shapes stay smooth. */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomView(Context context) {
		super(context);
	}

	public CustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Paints the content of the view.
	 * @param canvas The canvas to draw on.
	 * @param paint The paint to draw with.
	 */
	protected abstract void drawView(Canvas canvas, Paint paint);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.drawView(canvas, this.paint);
	}
}
