/*
 * Builds an ImageView's picture from an optional base drawable and an optional mask tinted in one
 * colour. The three-argument form takes that colour from Functions.getPersonalizedColor. The file
 * also derives density-tagged image URLs.
 */
package com.fennenex.tools;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView;

public class ImageUtils {
	/** The image with its mask in the user's club colour; -1 stands for none in either place. */
	public static void setTint(ImageView view, int imageRes, int maskRes) {
		setTint(view, imageRes, maskRes, Functions.getPersonalizedColor(view.getContext()));
	}

	public static void setTint(ImageView view, int imageRes, int maskRes, int color) {
		Drawable image = imageRes == -1 ? null : view.getContext().getDrawable(imageRes);
		// mutate() keeps the colour filter on this drawable instead of sharing it with other
		// drawables loaded from the same resource.
		Drawable mask = maskRes == -1 ? null : view.getContext().getDrawable(maskRes).mutate();
		if (mask != null)
			mask.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
		// When both are present, the tinted mask is layered over the image. When neither is
		// present, the colour multiplies whatever the view already shows.
		if (image != null && mask != null)
			view.setImageDrawable(new LayerDrawable(new Drawable[]{image, mask}));
		else if (image != null || mask != null)
			view.setImageDrawable(image != null ? image : mask);
		else
			view.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
	}

	/** "a/b.png" with tag "xhdpi" gives "a/b_xhdpi.png". */
	public static String addDensityImageTagToUrl(String url, String densityTag) {
		int dot = url.lastIndexOf('.');
		// A dot counts only if it comes after the last slash, so "a.b/c" with "xhdpi" gives
		// "a.b/c_xhdpi".
		return dot > url.lastIndexOf('/') ? url.substring(0, dot) + "_" + densityTag + url.substring(dot) : url + "_" + densityTag;
	}
}
