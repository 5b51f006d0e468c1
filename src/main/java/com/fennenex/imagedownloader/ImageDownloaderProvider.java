/*
 * Holds the one ImageDownloader the app shares, and configures Universal Image Loader so that
 * every display caches in memory and on disk by default.
 */
package com.fennenex.imagedownloader;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageDownloaderProvider {
	private static final ImageDownloader downloader = new ImageDownloader();

	/** Starts Universal Image Loader; once, at start. */
	public static void init(Context context) {
		// Guarded so that later calls keep the first configuration; it must have run before any
		// ImageDownloader call, since those go straight to ImageLoader.getInstance().
		if (!ImageLoader.getInstance().isInited()) {
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(options).build());
		}
	}

	public static ImageDownloader get() {
		return downloader;
	}
}
