/*
 * Draws a camera aiming overlay from sensor angles and a target direction: a translucent center
 * disc, an artificial horizon inside it, a reference ring with a lower arc, an outer ring, and a
 * ball placed by how far the current azimuth and elevation are from the target. The setters store
 * the angles, and all but setBrightness call invalidate, so onDraw recomputes every size from the
 * view's dimensions and density on each frame. The ball is clamped near the outer ring, turns
 * green well inside it, and gains corner brackets near the center. An arc on the outer ring grows
 * with the ball's distance and faces toward the ball.
 */
package com.teldatec.surveyorlite;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

public class CameraOverlayView extends View {
	private static final String TAG = "CameraOverlayView";
 /**
  * Both sizes are in dip and are multiplied by the display density in onDraw.
  */
 private static final float VIEWFINDER_PADDING = 25f; // in dip
 private static final float VIEWFINDER_BALL_DIAMETER = 15f; // in dip
	
	Paint ringPaint;
	Paint greenPaint;
	Paint redPaint;
	Paint textPaint;
	Paint whitePaint;

	private float 	azimuth = 0.0f;
	private float 	elevation = 0.0f;
	private float 	roll = 0.0f;
	
	private SurveyorApplication mApplication;
	
	private float   targetAzimuth = 0.0f;
	private float		targetElevation = 0.0f;
	
	private float		azimuthScale = 0.0f;
	private float		elevationScale = 0.0f;
	private float   brightness = .5f;
	
	float mDensity;
	int mWidth;
	int mHeight;
	float mViewFinderBallDiameter = 0.0f;
	float mOuterRingRadius = 0.0f;
	float mOuterRingStroke = 0.0f;

	
	public CameraOverlayView(Context context) {
		super(context);
		
		init();
	}
	
		/**
		 * The context is cast to AcquireActivity, so this only works when the view is hosted by
		 * that activity. Afterwards onDraw is no longer called.
		 */
		public void setWillNotDraw() {
			((AcquireActivity)this.getContext()).buildAlertMessageNoLocation();
			this.setWillNotDraw(true);
		}
	
	
	public void setApplication(SurveyorApplication inApp) {
		this.mApplication = inApp;
	}

	public CameraOverlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	private void init() {
		// create a whole bunch of paints
		this.ringPaint = new Paint();
		this.ringPaint.setDither(true);
		this.ringPaint.setAntiAlias(true);
		this.ringPaint.setColor(0x57ffffff);
		
		this.greenPaint = new Paint();
		this.greenPaint.setDither(true);
		this.greenPaint.setAntiAlias(true);
		this.greenPaint.setColor(0xFF95A83B);
		this.greenPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.redPaint = new Paint();
		this.redPaint.setDither(true);
		this.redPaint.setAntiAlias(true);
		this.redPaint.setColor(0xFFC60000);
		this.redPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		
		this.whitePaint = new Paint();
		this.whitePaint.setDither(true);
		this.whitePaint.setAntiAlias(true);
		this.whitePaint.setColor(0xFFFFFFFF);
		this.whitePaint.setStrokeWidth(8f);
		this.whitePaint.setStyle(Paint.Style.STROKE);
		
		this.textPaint = new Paint();
		this.textPaint.setDither(true);
		this.textPaint.setAntiAlias(true);
		this.textPaint.setColor(0xFFFFFFFF);
		this.textPaint.setStyle(Paint.Style.FILL);
		this.textPaint.setFakeBoldText(true);
		this.textPaint.setTextSize(16f);
	}
	
	

	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		this.mWidth = this.getWidth();
		this.mHeight = this.getHeight();
		this.mDensity = this.getResources().getDisplayMetrics().density;
		
		this.mViewFinderBallDiameter = VIEWFINDER_BALL_DIAMETER * this.mDensity;
		// Example: a 480x800 view at density 2 gives 240 - 25*2*2 = 140 px of radius and a ring
		// stroke of about 46.7 px.
		this.mOuterRingRadius = Math.min(this.mWidth, this.mHeight) / 2f - VIEWFINDER_PADDING * this.mDensity * 2f;
		this.mOuterRingStroke = this.mOuterRingRadius / 3f;
		float middleArcRadius = this.mOuterRingRadius * .65f;
		float middleStroke = this.mOuterRingStroke * .33f;
		float centerRadius = this.mOuterRingRadius * .5f;
		// Gives pixels per degree of angle error: a 480 px wide view maps each degree of azimuth
		// to about 2.67 px.
		this.azimuthScale = this.mWidth * 2 / 360.0f;
		this.elevationScale = this.mHeight * 2 / 360.0f;

		PointF pf = new PointF(this.mWidth / 2, this.mHeight / 2);
		// Higher brightness makes the rings fainter: brightness .5 gives alpha 87, and brightness
		// 1 makes them fully transparent.
		this.ringPaint.setAlpha((int) (175.0f * (1.0f - this.brightness)));
		
		//  inner ring
		this.ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.ringPaint.setStrokeWidth(1f);
		
		canvas.drawCircle(pf.x, pf.y, centerRadius, this.ringPaint);
		
		// absolute artificial horizon
		this.ringPaint.setAlpha((int) (191.0f * (1.0f - this.brightness)));
		canvas.save();
		canvas.rotate(this.roll, (int)(this.mWidth * .5), (int)(this.mHeight * .5));
		// The rotate call comes first, so the clip edge tilts with roll. The edge sits elevation*2
		// px below the center line, and REPLACE drops any earlier clip, so the part of the disc
		// below the horizon is painted a second time and looks darker.
		canvas.clipRect(0, (int)(this.mHeight * .5 + this.elevation * 2f), this.mWidth * 2f, this.mHeight * 2f, Region.Op.REPLACE);
		canvas.drawCircle(pf.x, pf.y, centerRadius, this.ringPaint);
		canvas.restore();
		
		// reference in middle
		this.ringPaint.setAlpha((int) (175.0f * (1.0f - this.brightness)));
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(middleStroke);
		
		canvas.drawCircle(pf.x, pf.y, middleArcRadius, this.ringPaint);
		
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(middleStroke);
		
		// down reference
		canvas.save();
		canvas.rotate(this.roll, (int)(this.mWidth * .5), (int)(this.mHeight * .5));
		// Android angles run clockwise from the positive x axis, so a 180 degree sweep from 360
		// covers the lower half of the ring, rotated by roll.
		canvas.drawArc(new RectF(pf.x - middleArcRadius, pf.y - middleArcRadius, pf.x + middleArcRadius, pf.y + middleArcRadius), 360f, 180f, false, this.ringPaint);
		canvas.restore();
		
		// outer ring
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(this.mOuterRingStroke);
		
		canvas.drawCircle(pf.x, pf.y, this.mOuterRingRadius, this.ringPaint);
		
		// Example: azimuth 10 and target 350 give a shortestPath of 20, so at 2.67 px per degree
		// the ball sits about 53 px left of center. Elevation above the target moves the ball
		// down.
		PointF ballLocation = new PointF(pf.x - this.shortestPath(this.azimuth, this.targetAzimuth) * azimuthScale, 
										pf.y + (this.elevation - this.targetElevation) * this.elevationScale);
		// This is the center-to-ball distance minus half the ball diameter, so it is negative when
		// the ball is within that distance of the center.
		float ballDistance = (float) (Math.sqrt(Math.pow(ballLocation.x - pf.x, 2) + Math.pow(ballLocation.y - pf.y, 2))) - this.mViewFinderBallDiameter / 2f;
		
		// handle arc
		float sizeArc = Math.max(0f, 360f * (ballDistance / 700f));
		sizeArc = Math.min(360f, sizeArc);
		float degAngle = (float) Math.toDegrees(Math.atan2(ballLocation.y - pf.y, ballLocation.x - pf.x));
		degAngle -= sizeArc / 2f;
		
		// constrain ball to outer radius		
		ballLocation.x = (ballLocation.x - pf.x)/ballDistance;
		ballLocation.y = (ballLocation.y - pf.y)/ballDistance;
		
		float l_Vector_Amplitude = Math.min(ballDistance, this.mOuterRingRadius);
		ballLocation.x = ballLocation.x * l_Vector_Amplitude + pf.x;
		ballLocation.y = ballLocation.y * l_Vector_Amplitude + pf.y;
		
		// plot ball
		Paint ballPaint = this.redPaint;
		// With radius 140, stroke 46.7 and diameter 30, the ball turns green once ballDistance is
		// at most about 86.7 px.
		if(ballDistance <= this.mOuterRingRadius - this.mOuterRingStroke / 2f - this.mViewFinderBallDiameter) {
			ballPaint = this.greenPaint;
		}

		// Near the target, the brackets are drawn twice: first in the ring paint with round caps,
		// then as thin white lines with butt caps.
		if(ballDistance <= this.mViewFinderBallDiameter * 1.5f) {
			// The bracket offsets are in dip, but the stroke width of 10 is in raw pixels.
			int cOff1 = (int) (25 * this.mDensity);
			int cOff2 = (int) (10 * this.mDensity);
			this.ringPaint.setStrokeWidth(10f);
			this.ringPaint.setStrokeCap(Paint.Cap.ROUND);
			this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
			canvas.drawLine(pf.x - cOff1, pf.y - cOff2, pf.x - cOff1, pf.y + cOff2, this.ringPaint);
			canvas.drawLine(pf.x + cOff1, pf.y - cOff2, pf.x + cOff1, pf.y + cOff2, this.ringPaint);

			canvas.drawLine(pf.x - cOff2, pf.y - cOff1, pf.x + cOff2, pf.y - cOff1, this.ringPaint);
			canvas.drawLine(pf.x - cOff2, pf.y + cOff1, pf.x + cOff2, pf.y + cOff1, this.ringPaint);
			
			this.ringPaint.setStrokeCap(Paint.Cap.BUTT);
			this.whitePaint.setStrokeWidth(3f);
			this.whitePaint.setStrokeCap(Paint.Cap.BUTT);
			canvas.drawLine(pf.x - cOff1, pf.y - cOff2, pf.x - cOff1, pf.y + cOff2, this.whitePaint);
			canvas.drawLine(pf.x + cOff1, pf.y - cOff2, pf.x + cOff1, pf.y + cOff2, this.whitePaint);

			canvas.drawLine(pf.x - cOff2, pf.y - cOff1, pf.x + cOff2, pf.y - cOff1, this.whitePaint);
			canvas.drawLine(pf.x - cOff2, pf.y + cOff1, pf.x + cOff2, pf.y + cOff1, this.whitePaint);
		}
		
		// The bracket branch leaves the white stroke at 3 px, so it is reset here on every frame
		// before the ball outline is drawn.
		this.whitePaint.setStrokeWidth(2f * this.mDensity);
		canvas.save();
		
		// circular ball clipping
		Path l_Path = new Path();
		// The extra 4 px lets the ball overlap the ring edge slightly, while any part of it
		// further out is cut off.
		l_Path.addCircle(this.mWidth * 0.5f, this.mHeight * 0.5f, this.mOuterRingRadius + 4f, Path.Direction.CW);
		canvas.clipPath(l_Path);
		// The ball is filled first and then given a white outline of the same radius.
		canvas.drawCircle(ballLocation.x, ballLocation.y, this.mViewFinderBallDiameter, ballPaint);
		canvas.drawCircle(ballLocation.x, ballLocation.y, this.mViewFinderBallDiameter, this.whitePaint);
		canvas.restore();
		
		// draw the distance matching indicator
		this.ringPaint.setStyle(Paint.Style.STROKE);
		this.ringPaint.setStrokeWidth(this.mOuterRingStroke);
		
		int alpha = this.ringPaint.getAlpha();
		// The arc fades out near the center: the factor is clamp(ballDistance-20, 0, 30)/30, so
		// ballDistance 35 gives half the alpha. The alpha is restored afterwards so the paint
		// keeps its frame alpha.
		this.ringPaint.setAlpha(Math.round(alpha * (Math.max(Math.min(30f, ballDistance - 20f), 0f)/30f)));
		canvas.drawArc(new RectF(pf.x - this.mOuterRingRadius, pf.y - this.mOuterRingRadius, pf.x + this.mOuterRingRadius, pf.y + this.mOuterRingRadius), degAngle, sizeArc, false, this.ringPaint);
		this.ringPaint.setAlpha(alpha);
	}
	
	
	public void setAzimuth(float f) {
		azimuth = f;
		this.invalidate();
	}
	
	/**
	 * This overrides View.setElevation, so calling it on this view stores the sensor angle instead
	 * of changing the view's shadow elevation.
	 */
	@Override
	public void setElevation(float f) {
		elevation = f;
		this.invalidate();
	}
	
	public void setRoll(float f) {
		this.roll = f;
		this.invalidate();
	}
	
	public void setTargetAzimuth(float f) {
		this.targetAzimuth = f;
		this.invalidate();
	}
	
	public void setTargetElevation(float f) {
		this.targetElevation = f;
		this.invalidate();
	}
	
	/**
	 * This setter does not invalidate, so the new value only shows on the next redraw triggered by
	 * another setter or by the system.
	 */
	public void setBrightness(float f) {
		this.brightness = f;
	}
	
	/***
	 * Returns the shortest angular path between a1 and a2.
	 * @param a1 Current Azimuth.
	 * @param a2 Target Azimuth.
	 * @return Minimum Angular path between a1 and a2.  Negative means shortest path around the right...
	 */
	public float shortestPath(float a1, float a2) {
		// Example: a1=350 and a2=10 give difference 340 and larger 20. Since 340 > 20 and the
		// difference is positive, the result is -20. For inputs in 0..360 the result stays within
		// -180..180.
		float difference = a1 - a2;
		float larger = 360f - Math.abs(difference);
		
		float answer;
		
		if(Math.abs(difference) <= larger) {
			answer = difference;
		} else {
			if(difference < 0f) {
				answer = larger;
			} else {
				answer = -1f * larger;
			}
		}
		
		return answer;
	}
	
	

}
