/*
 * Plain stand-in for the Microsoft Advertising mobile third-party ad SDK, which can't be had here.
 * Only the members the application calls exist. Nothing is fetched and no network is used: the
 * view always shows a placeholder.
 */
package com.microsoft.advertising.mobile;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * An ad view that paints a grey placeholder with the word "Ad" in its centre.
 */
public class AdView extends View {
	private static boolean testMode;
	private static String windowsLiveANID;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String publisherId;
	private String placementId;

	public AdView(Context context) {
		super(context);
	}

	public static void setTestMode(boolean testMode) {
		AdView.testMode = testMode;
	}

	public static void setWindowsLiveANID(String anid) {
		AdView.windowsLiveANID = anid;
	}

	/**
	 * Keeps the publisher and placement ids. The two other arguments have no effect on the
	 * placeholder.
	 */
	public void initialize(String publisherId, String placementId, int refreshRate, boolean autoRefresh) {
		this.publisherId = publisherId;
		this.placementId = placementId;
		this.invalidate();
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
