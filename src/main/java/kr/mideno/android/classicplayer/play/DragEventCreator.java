/*
 * Repeats a drag callback on a background thread for as long as a given touch event stays the
 * latest one recorded for its pointer. All instances share one static map from pointer id to event
 * and one cached thread pool, both made on first use. create, under a static lock, records the
 * event for its pointer, replacing any earlier one, then starts a task that calls dragged about
 * every 10 ms until that pointer's entry is gone or no longer equals its own event.
 */
package kr.mideno.android.classicplayer.play;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kr.mideno.android.classicplayer.play.framework.Input.TouchEvent;

public class DragEventCreator {
	
	private static Object syncObj = new Object();
	private static Map<Integer, TouchEvent> draggingMap;
	private static Executor executor;
	private TouchEvent tEvent;
	private OnDragEvent dragEvent;
	private int pointer;
	
	public interface OnDragEvent {
		public void dragged(TouchEvent event);
	}
	
	/**
	 * Runs only inside create's syncObj block, so the static map and pool are made once even when
	 * several calls overlap.
	 */
	private DragEventCreator(TouchEvent tEvent, OnDragEvent dragEvent) {
		this.tEvent = tEvent;
		this.dragEvent = dragEvent;
		pointer = tEvent.pointer; 
		if(draggingMap == null) {
			draggingMap = Collections.synchronizedMap(new HashMap<Integer, TouchEvent>());
		}
		if(executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		
		draggingMap.put(pointer, tEvent);
	}
	
	public static void create(TouchEvent tEvent, OnDragEvent dragEvent) {
		synchronized(syncObj) {
			final DragEventCreator dragEventCreator = new DragEventCreator(tEvent, dragEvent);
			executor.execute(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						// Repeats the drag callback until this pointer's event is replaced or removed
						while(true) {
							TouchEvent event = draggingMap.get(dragEventCreator.pointer);
							if(event == null) {
								break;
							}
							if(dragEventCreator.dragEvent == null) {
								// Locks the synchronized map's own monitor so the check and the
								// remove happen as one step against other map calls.
								synchronized (draggingMap) {
									// Removes only if the entry is still this event, so a newer
									// event stored for the pointer survives.
									if(draggingMap.get(event.pointer) != null 
											&& draggingMap.get(event.pointer).equals(event)) {
										draggingMap.remove(event.pointer);
									}
								}
								break;
							}
							if(!event.equals(dragEventCreator.tEvent)) {
								break;
							}
							dragEventCreator.dragEvent.dragged(event);
							Thread.sleep(10);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
