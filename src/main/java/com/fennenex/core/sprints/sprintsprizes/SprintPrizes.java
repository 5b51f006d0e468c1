/*
 * Shows the prizes of a sprint round as one text row per category, in list order, under a
 * localized header. newInstance stores the categories and the user's category, and onCreateView
 * reads both. Each row joins the category name with its gift titles, and the user's row is set in
 * bold.
 */
package com.fennenex.core.sprints.sprintsprizes;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennenex.commons.commonfragment.CommonFragment;
import com.fennenex.core.R;
import com.fennenex.core.sprints.sprintsprizes.model.Category;
import com.fennenex.core.sprints.sprintsprizes.model.CategoryType;
import com.fennenex.core.starterpack.customviews.giftitems.model.GiftItem;
import com.fennenex.data.Lang;

import java.util.ArrayList;
import java.util.List;

/**
 * The prizes of a sprint round, one line per category ("A+: 20 coins, 1,000 cash"); the user's
 * category is in bold.
 */
public class SprintPrizes extends CommonFragment {
	private List<Category> categories;
	private CategoryType userCategory;

	public static SprintPrizes newInstance(List<Category> categories, CategoryType userCategory) {
		SprintPrizes fragment = new SprintPrizes();
		fragment.categories = categories;
		fragment.userCategory = userCategory;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.seccion, container, false);
		((TextView) v.findViewById(R.id.cabecera_02_tv_seccion)).setText(Lang.get("sprints", "recompensas"));
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.seccion_ll_container);
		for (Category category : categories) {
			List<String> titles = new ArrayList<>();
			for (GiftItem item : category.getGiftItems()) titles.add(item.getTitle());
			TextView tv = new TextView(getActivity());
			// Example: category A+ with gifts titled T1 and T2 gives "A+: T1, T2"; with no gifts
			// it reads "A+: ".
			tv.setText(category.getName() + ": " + TextUtils.join(", ", titles));
			// Enum values are compared by identity, and getCategoryType never returns null, so a
			// null userCategory makes no row bold.
			if (category.getCategoryType() == userCategory) tv.setTypeface(Typeface.DEFAULT_BOLD);
			ll.addView(tv);
		}
		return v;
	}

	@Override
	public boolean isFullScreenFragment() {
		return false;
	}
}
