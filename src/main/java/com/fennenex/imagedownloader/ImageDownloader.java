package com.fennenex.imagedownloader;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.fennenex.data.employees.Employee;
import com.fennenex.view.HomePlayer;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** Loads images from the CDN into views (Universal Image Loader). */
public class ImageDownloader {
	public void setImageCache(String url, ImageView target) {
		ImageLoader.getInstance().displayImage(url, target);
	}

	/** Tags the view with its url, so a recycled view shows the last one asked for. */
	public void setImageCacheTagged(String url, ImageView target) {
		target.setTag(url);
		ImageLoader.getInstance().displayImage(url, target);
	}

	public void setImageTaggedWithResIdOnError(String url, ImageView target, int fallbackDrawableResId) {
		target.setTag(url);
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnFail(fallbackDrawableResId).showImageForEmptyUri(fallbackDrawableResId).build();
		ImageLoader.getInstance().displayImage(url, target, options);
	}

	public void setImageMainSectionEmployee(ImageView target, Employee employee) {
		if (employee != null)
			setImageCache(employee.getImageUrlForPose(1), target);
	}

	public void setImageMainSectionPlayer(HomePlayer player, String url) {
		setImageCache(url, player.getPlayerImageView());
	}

	/** Runs onLoaded on the main thread once the image is in the view. */
	public void setImageCacheWithCallback(String url, ImageView target, final Runnable onLoaded) {
		ImageLoader.getInstance().displayImage(url, target, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (onLoaded != null)
					onLoaded.run();
			}
		});
	}

	public void setImageEmployeeAlta(ImageView target, String url, Runnable onLoaded) {
		setImageCacheWithCallback(url, target, onLoaded);
	}
}
