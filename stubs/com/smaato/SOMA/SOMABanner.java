/*
 * Plain stand-in for the Smaato (SOMA) third-party ad SDK, which can't be had here. Only the
 * members the application calls exist. Nothing is fetched and no network is used: the banner
 * always shows a placeholder.
 */
package com.smaato.SOMA;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A banner that paints a grey placeholder with the word "Ad" in its centre.
 */
public class SOMABanner extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private long adSpaceId;
	private long publisherId;

	public SOMABanner(Context context) {
		super(context);
	}

	public void setAdSpaceId(long adSpaceId) {
		this.adSpaceId = adSpaceId;
	}

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}

	/**
	 * Loads nothing; it only repaints the placeholder, which is the banner every load gives.
	 */
	public void asyncLoadNewBanner() {
		this.postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		final int width = this.getWidth();
		final int height = this.getHeight();
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, width, height, this.paint);
		this.paint.setColor(Color.DKGRAY);
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setTextSize(height / 2f);
		canvas.drawText("Ad", width / 2f, (height - this.paint.ascent() - this.paint.descent()) / 2f, this.paint);
	}
}
