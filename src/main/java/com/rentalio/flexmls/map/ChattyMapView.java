/*
 * A map view that hands each touch event reaching its intercept hook to one optional listener
 * before the map processes it. Both constructors first route the context through
 * GeneralUtil.getContextForMapInitialization.
 */
package com.rentalio.flexmls.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rentalio.flexmls.util.GeneralUtil;
import com.google.android.m4b.maps.MapView;

public class ChattyMapView extends MapView {

	public interface MotionEventListener
	{
		void onMotionEvent(final MotionEvent motionEvent);
	}
	
	/**
	 * Holds one listener only: each set replaces the last, and null stops notifications.
	 */
	private MotionEventListener motionEventListener;

	public ChattyMapView(Context context) {
		super(GeneralUtil.getContextForMapInitialization(context));
	}

	public ChattyMapView(Context context, AttributeSet attrs) {
		super(GeneralUtil.getContextForMapInitialization(context), attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		fireMotionEvent(ev);
		// The listener cannot change whether the map intercepts; only the superclass result is
		// returned.
		return super.onInterceptTouchEvent(ev);
	}

	public void setMotionEventListener(MotionEventListener motionEventListener) {
		this.motionEventListener = motionEventListener;
	}

	private void fireMotionEvent(MotionEvent ev) {
		if (motionEventListener != null) {
			motionEventListener.onMotionEvent(ev);
		}
	}

}
