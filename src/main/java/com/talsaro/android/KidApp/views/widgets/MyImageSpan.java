/*
 * An ImageSpan that draws its drawable, then the spanned text with the TextView's own paint, and
 * optionally a sound icon just right of the text. The static helpers estimate the size such a span
 * needs. iconPadding is static, so setDrawIcon on any span changes the width that
 * getMyImageSpanWith returns for all callers.
 */
package com.talsaro.android.KidApp.views.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.ViewUtil;

public class MyImageSpan extends ImageSpan{
	
	private Context mContext ;
	private TextView mTextView ;
	private boolean isDrawIcon = true ;
	private static int padding = 10 ;
	private static int iconPadding = 40 ;
	
	public MyImageSpan(Context context , Drawable d , TextView textView){
		super(d,ImageSpan.ALIGN_BOTTOM) ;
		this.mContext = context ;
		this.mTextView = textView ;
	}

	/**
	 * Scaled (2×10 + iconPadding) plus the text width. With the icon on that is scaled(60) + text,
	 * and with it off scaled(30) + text.
	 */
	public static int getMyImageSpanWith(Context context , String str , Paint paint){
		return ViewUtil.scaleValue(context,padding * 2 + iconPadding) + (int)paint.measureText(str, 0, str.length()) ;
	}
	
	/**
	 * Height is a scaled 10 plus the paint's text size.
	 */
	public static int getMyImageSpanHeight(Context context , String str , Paint paint){
		return ViewUtil.scaleValue(context,padding) + (int)paint.getTextSize();
	}

	public void setDrawIcon(boolean isDrawIcon) {
		this.isDrawIcon = isDrawIcon;
		if(isDrawIcon){
			// draw sizes the icon at a scaled 40, so that is the room it needs.
			iconPadding = 40 ;
		}else{
			iconPadding = 10 ;
		}
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end,
			float x, int top, int y, int bottom, Paint paint) {
		// The TextView's extra line spacing, scaled, shifts the drawable and the icon down.
		int movePosition = ViewUtil.scaleValue(mContext, mTextView.getLineSpacingExtra());
		// This local padding hides the static field and is always a scaled 10, whatever
		// setDrawIcon chose.
		int padding = ViewUtil.scaleValue(mContext, 10.0F);
		int len = Math.round(paint.measureText(text, start, end));
		// A scaled 40×40 icon box starts after the text plus padding. With a scale of 1, x = 0 and
		// a text width of 100, it spans 110 to 150, and its top is moved down by 1.5 times the
		// spacing offset.
		Rect rect = new Rect(
				(int)x + len + padding ,
				(int) (movePosition * 1.5) + top ,
				ViewUtil.scaleValue(mContext, 40.0F) + (int)x+len+padding,
				ViewUtil.scaleValue(mContext, 40.0F) + top + (int) (movePosition * 1.5));
		Drawable b = getDrawable();
	       // Saving and restoring the canvas keeps the translate limited to the drawable, so the
	       // icon and text use untranslated coordinates.
	       canvas.save();
	        int transY = top + movePosition;
	        canvas.translate(x, transY);
	        b.draw(canvas);
	        canvas.restore();
	        if (isDrawIcon) {
				Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.sound_effect_icon);
				canvas.drawBitmap(bitmap, null, rect, paint);
				// The icon is decoded on every draw and released right after it is drawn.
				bitmap.recycle();
			}
			TextPaint textPaint = mTextView.getPaint();
	        // The text is drawn at the baseline y with the TextView's own paint, shifted right by
	        // the padding from x.
	        canvas.drawText(text.subSequence(start, end).toString(), padding + x, y , textPaint);
	}
}
