/*
 * Draws a circular dial over a background bitmap: a thick outer ring, a thin ring inside it, a
 * translucent filled disc, a horizontal diameter and two chords above and below the centre. All
 * geometry comes from the width and height fields, which measureWidth and measureHeight store
 * during onMeasure, so onDraw relies on measure having run first.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.talsaro.android.KidApp.R;

public class Blank extends View {

	private Bitmap mBgBitmap;
	private Canvas mCanvas;
	/**
	 * Set during measure and read by onDraw. Each stays 0 unless the matching measure spec is
	 * EXACTLY.
	 */
	private int height = 0;
	private int width = 0;
	private int radiusOne;
	private int radiusTwo;
	private int radiusThree;
	private int extra = 0;
	private Context context;
	private Paint mPaint;
	private Path mPath;
	
	public Blank(Context context, AttributeSet attrs) {
		super(context, attrs);
		mBgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.blank_record_default_bg);
	}

	public Blank(Context context) {
		super(context, null);
		mBgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.blank_record_default_bg);
	}
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPath = new Path();
		// The ring thickness is (int)(height * 0.06). With height 500 this is 30, giving radiusOne
		// 235 (the centre line of the thick ring), radiusTwo 220 (its inner edge) and radiusThree
		// 218 (just inside it).
		radiusOne = height/2 - (int)(height * 0.06) / 2;
		radiusTwo = height / 2 - (int)(height * 0.06)  ;
		radiusThree = height / 2 - (int)(height * 0.06) - 2;
		// The bitmap is centred horizontally, and its top sits one ring thickness below the view's
		// top.
		canvas.drawBitmap(mBgBitmap, width/2 - mBgBitmap.getWidth()/2, (int)(height * 0.06), null);
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth((int)(height * 0.06));
		paint.setColor(Color.parseColor("#b5e3cc"));
		canvas.drawCircle(width/2, height/2, radiusOne, paint);
		paint.setStrokeWidth(4);
		paint.setColor(Color.parseColor("#60ff8f"));
		canvas.drawCircle(width/2, height/2, radiusTwo, paint);
		paint.reset();
		paint.setColor(Color.parseColor("#90000000"));
		paint.setAntiAlias(true);
		canvas.drawCircle(width/2, height/2, radiusThree, paint);
		paint.reset();
		paint.setColor(Color.parseColor("#8b8b8b"));
		paint.setStrokeWidth(1);
		canvas.drawLine(width/2 - radiusThree, height/2, width/2 + radiusThree, height/2, paint);

		// chord length of the inner circle at the given inset
		int x = (int)(height * 0.16);
		// Half-chord by Pythagoras at a distance radiusThree - x from the centre. With height 500,
		// r = 218 and x = 80, so d = 138 and xx = (int)sqrt(28480) = 168.
		int xx = (int)Math.sqrt((radiusThree * radiusThree) - ((radiusThree - x) * (radiusThree - x)));
		int start = width/2 - xx;
		int y = (int)(height * 0.22);
		canvas.drawLine(start, y, start + xx * 2 , y, paint);
		// Mirrors the upper chord near the bottom; with height 500, y = 110 and the lower line
		// sits at 500 - 110 - 2 = 388.
		int bottomy = height - y-2;
		canvas.drawLine(start, bottomy, start + xx * 2 , bottomy, paint);
		
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthSize = measureWidth(widthMeasureSpec);
		int heightSize = measureHeight(heightMeasureSpec);

		// Overrides the size from super.onMeasure with the values computed here, which are also
		// cached for onDraw.
		setMeasuredDimension(widthSize, heightSize);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = 0;

		// Only EXACTLY yields the spec size. AT_MOST takes the minimum with the starting 0, and
		// UNSPECIFIED keeps 0.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		width = result;
		return result;
	}

	private int measureHeight(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		int result = 0;

		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(result, specSize);
		}
		this.height = result;
		return result;
	}
}
