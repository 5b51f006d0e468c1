/*
 * Turns a stream of touch events into repeated left, right, up or down swipe callbacks.
 * ACTION_DOWN stores a base point, and each ACTION_MOVE measures the offset from that base. When
 * the finger reverses along an axis, the base moves to the turning point. The larger offset, once
 * past the threshold, fires the matching hook on every move event rather than once per gesture.
 * ACTION_UP or ACTION_CANCEL clears all of this state; subclasses override the four empty hooks.
 */
package com.fennenex.lib.touch;

import android.view.MotionEvent;
import android.view.View;

public class SimpleSwipeListener implements View.OnTouchListener{
	private static final int LEFT_SWIPE = 0;
	private static final int UP_SWIPE = 1;
	private static final int RIGHT_SWIPE = 2;
	private static final int DOWN_SWIPE = 3;	
	private static final int NO_H_SWIPE = -1;
	private static final int NO_V_SWIPE = -1;
	
	/**
	 * Distance in the event's pixel coordinates that must be strictly exceeded: an offset of 4
	 * fires nothing, 4.5 does.
	 */
	private static final int SWIPE_THRESHOLD = 4; 
	
	private float baseX;
	private float baseY;
	/**
	 * Current direction per axis, -1 until the first move leaves the base coordinate; a move
	 * exactly on the base keeps -1.
	 */
	int h_swipe = NO_H_SWIPE;
	int v_swipe = NO_V_SWIPE;
	/**
	 * Coordinates of the last move event, used only to detect a reversal against the stored
	 * direction.
	 */
	float previousX;
	float previousY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		
		float x;
		float y;
		switch(event.getAction()){
	         case MotionEvent.ACTION_DOWN:
	        	 // Returning true on the down event keeps the view receiving the rest of the
	        	 // gesture.
	        	 ret = true;
	        	 baseX = event.getX();
	             baseY = event.getY();
	             break;
	         case MotionEvent.ACTION_UP:
	         case MotionEvent.ACTION_CANCEL:
	        	 ret = true;
	        	 h_swipe = NO_H_SWIPE;
	        	 v_swipe = NO_V_SWIPE;
	        	 baseX = 0;
	        	 baseY = 0;
	        	 previousX = 0;
	        	 previousY = 0;
	        	 break;
	         case MotionEvent.ACTION_MOVE:
	        	 ret = true;
	        	 
	        	 x = event.getX();
	        	 y = event.getY();

	        	 // Offsets are measured from the base, not from the previous event, so they grow
	        	 // as the finger keeps going.
	        	 float diffX = x - baseX;
	        	 float diffY = y - baseY;
	        	 
	        	 // On a direction reversal, restart measuring from the turning point
	             if(h_swipe==LEFT_SWIPE){
	            	 // Example: moving left from base 100 to 80, the next x of 85 exceeds
	            	 // previousX 80, so the direction flips to right, base becomes 80 and diffX is
	            	 // 5.
	            	 if(x > previousX){
	            		 h_swipe = RIGHT_SWIPE;
	            		 baseX = previousX;
	            		 diffX = x - baseX;
	            	 }
	             }else if(h_swipe==RIGHT_SWIPE){
	            	 if(x < previousX){
	            		 h_swipe = LEFT_SWIPE;
	            		 baseX = previousX;
	            		 diffX = x - baseX;
	            	 }
	             }else if(x < baseX){
	            	 h_swipe = LEFT_SWIPE;
	             }else if(x > baseX){
	            	 h_swipe  = RIGHT_SWIPE;
	             }
	        	 
	             if(v_swipe==UP_SWIPE){
	            	 if(y > previousY){
	            		 v_swipe = DOWN_SWIPE;
	            		 baseY = previousY;
	            		 diffY = y - baseY;
	            	 }	            	 
	             }else if(v_swipe==DOWN_SWIPE){
	            	 if(y < previousY){
	            		 v_swipe = UP_SWIPE;
	            		 baseY = previousY;
	            		 diffY = y - baseY;
	            	 }	     
	             }else if(y < baseY){
	            	 v_swipe = UP_SWIPE;
	             }else if(y > baseY){
	            	 v_swipe  = DOWN_SWIPE;
	             }

	             // Stored after the reversal checks so the next event compares against this one.
	             previousX = x;
	             previousY = y;	             
	             
	             // The larger offset decides the axis, and a tie goes to the vertical branch.
	             // Example: diffX -10 and diffY 3 call onLeftSwipe.
	             if(Math.abs(diffX) > Math.abs(diffY)){
	            	 if (Math.abs(diffX) > SWIPE_THRESHOLD){
	            		 if(diffX > 0){
	            			 onRightSwipe();
	            		 }else{
	            			 onLeftSwipe();
	            		 }
	            	 }
	             }else{
	            	 if (Math.abs(diffY) > SWIPE_THRESHOLD){
	            		 if(diffY > 0){
	            			 onDownSwipe();
	            		 }else{
	            			 onUpSwipe();
	            		 }
	            	 }	            	 
	             }
	             break;
		}
		return ret;		
	}
	
	/**
	 * Empty hooks for subclasses, called from the move handling.
	 */
	public void onRightSwipe(){}
	
	public void onLeftSwipe(){}
	
	public void onDownSwipe(){}
	
	public void onUpSwipe(){}	
}
