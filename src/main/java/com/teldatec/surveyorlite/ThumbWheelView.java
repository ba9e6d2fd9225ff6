/*
 * Draws a horizontally scrolling strip of repeated tick-mark tiles and reports finger drags to an
 * OnScrollListener. Touch handling updates mScrollDelta, an offset kept within one tile width, and
 * invalidate makes onDraw redraw the strip at that offset. Listeners are told only about moves of
 * at least half a tile.
 */
package com.teldatec.surveyorlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ThumbWheelView extends View {
	
	/*
	 * Interface definition for a callback to be invoked when the wheel scrolls.
	 */
	public interface OnScrollListener {
		
		/*
		 * Notify interested party of the distance scrolled since the last notification.
		 */
		void onScroll(float xDelta);
		
	}
	
	OnScrollListener mScrollListener = null;
	
	Bitmap mTickMarks = null;
	
	int mTileWidth = 0;
	
	float mTouchDownX = 0;
	
	float lastNotificationX = 0;
	float mScrollDelta = 0;
	
	public ThumbWheelView(Context context) {
		
		super(context);
		
		init(context);

	}
	
	public ThumbWheelView(Context context, AttributeSet attrs) {

		super(context, attrs);
		
		init(context);

	}
	
	public void init(Context context) {
		
		mTickMarks = BitmapFactory.decodeResource(context.getResources(), R.drawable.thumbwheel_ticks);
		mTileWidth = mTickMarks.getWidth();
		
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		// Starting one tile left of the edge and running two tiles past the width leaves no gap at
		// either end for any offset between minus and plus one tile.
		int canvasWidth = canvas.getWidth() + (mTileWidth * 2);
		for(float left = -mTileWidth - mScrollDelta; left < canvasWidth; left += mTileWidth) {
			
			canvas.drawBitmap(mTickMarks, left, 0, null);
			
		}
		
		
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent me) {
		
		if(me.getAction() == MotionEvent.ACTION_MOVE) {
			
			// With raw pixel offset precision!
			float currentX = me.getRawX();
			float rawDelta = mTouchDownX - currentX;
			
			// The modulo keeps the offset under one tile; with 40-pixel tiles, an offset of 30
			// plus a 25-pixel drag gives 55 % 40 = 15.
			mScrollDelta = (mScrollDelta + rawDelta) % mTileWidth;
			
			mTouchDownX = currentX;
			
			float distanceSinceLast = lastNotificationX - currentX; 
			// mTileWidth / 2 is integer division, so a 41-pixel tile reports after 20 pixels; a
			// positive distance means the finger moved left.
			if(mScrollListener != null && Math.abs(distanceSinceLast) >= (mTileWidth / 2)) {
				
				mScrollListener.onScroll(distanceSinceLast);
				
				lastNotificationX = currentX;
				
			}
			
		}
		else if(me.getAction() == MotionEvent.ACTION_DOWN) {
			
			mTouchDownX = me.getRawX();
			
			lastNotificationX = mTouchDownX;
		}
		
		this.invalidate();
		
		return true;
		
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		
		mScrollListener = listener;
		
	}

}
