/*
 * Cross-fades employee pictures between two stacked, centre-cropped ImageViews. showEmpleado loads
 * an image into the back view and fades it in. swapEmpleado loads into the front view and fades it
 * from 0.2 to full while the back view fades to half during the second half of the duration. When
 * the front fade's listener fires the two references are swapped, so the image just shown becomes
 * the back view and the old back view is hidden and reused for the next swap.
 */
package com.fennenex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fennenex.core.R;
import com.fennenex.data.employees.Employee;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.lib.animations.SimpleAnimation;

public class ImageViewCrossfade extends RelativeLayout {
	
	private ImageView ivBack;
	private ImageView ivFront;

	public ImageViewCrossfade(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ImageViewCrossfade(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ImageViewCrossfade(Context context) {
		super(context);
		init();
	}

	private void init() {
		// Removes any earlier children so init can rebuild cleanly; when called from a constructor
		// both fields are still null.
		if(ivFront != null)
		{
			removeView(ivFront);
			ivFront = null;
		}
		
		if(ivBack != null)
		{
			removeView(ivBack);
			ivBack = null;
		}
		
		// One params instance is shared by both children, and both fill the parent.
		RelativeLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		
		ivFront = new ImageView(getContext());
		ivFront.setLayoutParams(params);
		ivFront.setVisibility(View.INVISIBLE);
		ivFront.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		// ivFront is added first, so ivBack starts out drawn on top of it.
		addView(ivFront);
		
		ivBack = new ImageView(getContext());
		ivBack.setLayoutParams(params);
		ivBack.setVisibility(View.INVISIBLE);
		ivBack.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		addView(ivBack);
		
		if(isInEditMode())
		{
			ivFront.setBackgroundColor(Color.parseColor("#88ff0000"));
			ivBack.setImageResource(R.drawable.staff_maquetacion);
			ivFront.setImageResource(R.drawable.staff_maquetacion);
		}
		
		invalidate();
	}
	
	public void showEmpleado(final Employee employee, final int face, final int duration, final Runnable callback){
		// Posting defers the download until the view's message queue runs it on the UI thread.
		ivBack.post(new Runnable() {
			
			@Override
			public void run() {
				ImageDownloaderProvider.get().setImageEmployeeAlta(ivBack, employee.getImageUrlForPose(face), new Runnable() {
					
					@Override
					public void run() {			
						new SimpleAnimation().newAnimation(ivBack, "alpha", 0f, 1f)
						.setDuration(duration)
						.start();
						
						// The callback runs right after the fade is started, not when it finishes.
						if(callback != null)
							callback.run();
					}
				});
			}
		});
	}
	
	public void swapEmpleado(final Employee employee, final int face, final int duration, final Runnable callback){	
		
		ImageDownloaderProvider.get().setImageEmployeeAlta(ivFront, employee.getImageUrlForPose(face), new Runnable() {
			
			@Override
			public void run() {
				// The front view becomes visible only once its image has loaded.
				ivFront.setVisibility(View.VISIBLE);
				
				// Fades in over the full duration, then swaps the views and runs the callback once.
				final SimpleAnimation frontFade = new SimpleAnimation();
				frontFade.newAnimation(ivFront, "alpha", .2f, 1f)
				.setDuration(duration)
				.addListener(new Runnable() {
					
					@Override
					public void run() {
						swapFrontAndBack();	
						if(callback != null)
							callback.run();
						frontFade.stop();
					}
				}, false);
				frontFade.start();
				
				final SimpleAnimation backFade = new SimpleAnimation();
				// Example: with a duration of 800, the back view starts fading at 400 ms and
				// reaches 0.5 alpha at 800 ms.
				backFade.newAnimation(ivBack, "alpha", 1, .5f)	
				.setStartDelay(duration / 2)
				.setDuration(duration / 2)
				.addListener(new Runnable() {
					
					@Override
					public void run() {
						backFade.stop();
					}
				}, false);
				backFade.start();
			}
		});
		
		
		

	}	
	
	/**
	 * After the swap, ivBack holds the newly shown image; the previous back view is raised and set
	 * GONE so it stops drawing.
	 */
	private void swapFrontAndBack(){
		ImageView temp = ivFront;
		ivFront = ivBack;
		ivBack = temp;
		
		bringChildToFront(ivFront);
		ivFront.setVisibility(View.GONE);
	}
}
