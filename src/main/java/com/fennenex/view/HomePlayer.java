/*
 * Stacks a mask image under a player image inside a FrameLayout. drawPlayer(uri) first updates the
 * mask, which downloads and tints an image only when the URI differs from the one cached. It then
 * builds a CDN URL for one of five player variants for the user's franchise and hands it to the
 * downloader.
 */
package com.fennenex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennenex.commons.ResizableHeightImageView;
import com.fennenex.core.R;
import com.fennenex.data.Config;
import com.fennenex.data.user.UserManager;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.ImageUtils;

import java.util.Random;

public class HomePlayer extends FrameLayout {

	private ResizableHeightImageView ivPlayer;
	private ResizableHeightImageView ivPlayerMask;
	private String cachedMaskUri;

	public HomePlayer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public HomePlayer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomePlayer(Context context) {
		super(context);
		init();
	}

	private void init() {
		// An empty string means no mask is loaded, so the first non-empty URI always triggers a
		// download.
		cachedMaskUri = "";
		
		FrameLayout.LayoutParams params;
		
		if(isInEditMode())
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		else
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		
		ivPlayer = new ResizableHeightImageView(getContext());
		ivPlayer.setLayoutParams(params);

		ivPlayerMask = new ResizableHeightImageView(getContext());
		ivPlayerMask.setLayoutParams(params);
		
		if(isInEditMode())
		{
			ivPlayer.setImageResource(R.drawable.employed_3_fake);
			ivPlayerMask.setImageResource(R.drawable.mask_fake);
		}

		// The mask is added first, so it draws beneath the player image.
		addView(ivPlayerMask);
		addView(ivPlayer);
	}
	
	public void drawPlayer(String uriMask){
		drawMask(uriMask);
		drawPlayer();
	}

	private void drawPlayer() {
		// Without a configured CDN only the mask is updated.
		if (Config.cdn == null)
			return;
		
		Random r = new Random();
		
		// Franchise ids of 10000 or more all use "10000"; smaller ids use their own number.
		String idFranchise = "10000";
		if(UserManager.getInstance().getUser().getFranchiseId() < 10000)
			idFranchise = UserManager.getInstance().getUser().getFranchiseId() + "";
		
		// nextInt(5)+1 picks a variant from 1 to 5, so repeated calls may show a different image.
		String url = Config.cdn.getUrl(Config.img_prefix + ".personalizada.employed_3_"+(r.nextInt(5)+1)+"_"+ idFranchise +".png");
		ImageDownloaderProvider.get().setImageMainSectionPlayer(this, url);
	}

	private void drawMask(String uriMask) {
		// A null or empty URI clears the mask and resets the cache, so the next real URI loads
		// again.
		if(uriMask == null || uriMask.length() == 0){
			ivPlayerMask.setImageDrawable(null);
			cachedMaskUri = "";
		}else if(cachedMaskUri.equals(uriMask)){
			return;
		}else{ 
			// The cache is updated before the download starts, so repeated calls with the same URI
			// while it loads return early.
			cachedMaskUri = uriMask;
			uriMask = ImageUtils.addDensityImageTagToUrl(uriMask, getResources().getString(R.string.img_cab));
			ImageDownloaderProvider.get().setImageCacheWithCallback(uriMask, ivPlayerMask, new Runnable() {
				
				@Override
				public void run() {
					// Tints the mask only after the downloaded image has been applied.
					ImageUtils.setTint(ivPlayerMask, -1, -1);
				}
			});
			
			
			
		}
	}
	
	public ImageView getPlayerImageView(){
		return ivPlayer;
	}
}
