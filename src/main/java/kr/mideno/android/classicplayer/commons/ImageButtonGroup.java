/*
 * Works like a radio group built from ImageButtons: the selected button is disabled and the rest
 * stay enabled. Both clicks and check(id) update the stored id and index, but only a click invokes
 * the listener.
 */
package kr.mideno.android.classicplayer.commons;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

public class ImageButtonGroup implements View.OnClickListener {
	
	private ImageButton[] buttons;
	private int checkBtnId = -1;
	private int checkBtnIdx = -1;
	
	public OnCheckedChangeListener checkedChangeListener = new OnCheckedChangeListener() {
		public void onCheckedChange(View button) {}
	};
	
	/**
	 * Every id must resolve to an ImageButton in the activity. Each button sends its clicks to
	 * this group.
	 */
	public ImageButtonGroup(Activity activity, int[] buttonIds) {
		
		buttons = new ImageButton[buttonIds.length];
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = (ImageButton) activity.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(this);
		}
		
	}
	
	public ImageButtonGroup(View view, int[] buttonIds) {
		
		buttons = new ImageButton[buttonIds.length];
		
		for (int i = 0; i < buttons.length; i++) {
			buttons[i] = (ImageButton) view.findViewById(buttonIds[i]);
			buttons[i].setOnClickListener(this);
		}	
	}
	
	/**
	 * Resets the id and index to -1 and re-enables every button, without calling the listener.
	 */
	public void init() {
		for (int i = 0; i < buttons.length; i++) {
			checkBtnId = -1;
			checkBtnIdx = -1;
			buttons[i].setEnabled(true);
		}
	}
	
	public int getCheckedButtonId() {
		return checkBtnId;
	}
	
	public int getCheckedButtonIdx() {
		return checkBtnIdx;
	}
	
	/**
	 * Selects a button programmatically, without calling the listener. An unknown id enables all
	 * buttons and keeps the previous id and index.
	 */
	public void check(int id) {
		for (int i = 0; i < buttons.length; i++) {
			if (id == buttons[i].getId()) {
				checkBtnId = buttons[i].getId();
				checkBtnIdx = i;
				buttons[i].setEnabled(false);
			} else {
				buttons[i].setEnabled(true);
			}
		}
	}
	
	/**
	 * Example: with ids X and Y, a click on Y gives index 1, disables Y and re-enables X. A null
	 * listener set earlier makes this call throw.
	 */
	public void onClick(View v) {
		checkBtnId = v.getId();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getId() == checkBtnId) {
				checkBtnIdx = i;
			}
			buttons[i].setEnabled(true);
		}
		v.setEnabled(false);
		
		checkedChangeListener.onCheckedChange(v);
	}

	/**
	 * Register a callback to be invoked when the checked button
	 * changes in this group.
	 * 
	 * @param listner the callback to call on checked state change
	 */
	public void setOnCheckedChangeListener(OnCheckedChangeListener listner) {
		this.checkedChangeListener = listner;
	}
}
