package kr.mideno.android.classicplayer.play.framework.impl;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import java.util.ArrayList;
import java.util.List;

import kr.mideno.android.classicplayer.play.framework.Input;

/**
 * The touches of a view, every pointer: a move gives a dragged event per pointer, a down or up
 * one event for the pointer that changed (cancel counts as up). Coordinates are view pixels.
 */
public class TouchHandler implements Input, OnTouchListener {
	List<TouchEvent> touchEvents = new ArrayList<TouchEvent>();

	TouchHandler(View view) {
		view.setOnTouchListener(this);
	}

	public synchronized boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		int type = action == MotionEvent.ACTION_MOVE ? 2
				: action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN ? 0 : 1;
		int from = type == 2 ? 0 : event.getActionIndex();
		int to = type == 2 ? event.getPointerCount() : from + 1;
		for (int i = from; i < to; i++) {
			TouchEvent touchEvent = new TouchEvent();
			touchEvent.type = type;
			touchEvent.x = (int) event.getX(i);
			touchEvent.y = (int) event.getY(i);
			touchEvent.pointer = event.getPointerId(i);
			touchEvents.add(touchEvent);
		}
		return true;
	}

	public synchronized List<TouchEvent> getTouchEvents() {
		List<TouchEvent> events = touchEvents;
		touchEvents = new ArrayList<TouchEvent>();
		return events;
	}
}
