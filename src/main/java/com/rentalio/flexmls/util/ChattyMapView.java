/*
 * Map view that passes every touch event reaching its intercept step to one optional listener
 * before the normal map handling runs. The listener only observes: the superclass result is
 * returned unchanged, so it cannot consume or redirect the event.
 */
package com.rentalio.flexmls.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.m4b.maps.MapView;

/**
 * Basic MapView that provides a listener callback for acting on raw
 * motion events from the map view.
 */
public class ChattyMapView extends MapView {
	public interface MotionEventListener {
		void onMotionEvent(MotionEvent motionEvent);
	}

	MotionEventListener motionEventListener;

	public ChattyMapView(Context context) {
		super(context);
	}

	public ChattyMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Notifying first means the listener sees the event whatever the superclass then decides
		// about intercepting it.
		fireMotionEvent(event);
		return super.onInterceptTouchEvent(event);
	}

	public void setMotionEventListener(MotionEventListener listener) {
		// Only one listener is held; a new call replaces the previous one, and null stops
		// notifications.
		motionEventListener = listener;
	}

	private void fireMotionEvent(MotionEvent event) {
		if (motionEventListener != null) {
			motionEventListener.onMotionEvent(event);
		}
	}
}
