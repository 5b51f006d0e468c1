/*
 * Checks that AdsDialogs.showIncentivizedOffer puts up no generic popup layer while no ad is
 * available; the layer is looked up by the id that LayoutIds maps from the popup layout.
 */
package com.fennenex.ads;

import static org.junit.Assert.assertNull;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.lib.data.LayoutIds;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsDialogsTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void theIncentivizedOfferIsNotShownWhileNoAdIsAvailable() {
		MainActivity a = app.start();
		AdsDialogs.showIncentivizedOffer(a, "Free coins", "Watch a video for coins", "offer", 250);
		app.waitIdle();
		assertNull(a.getLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico)));
	}
}
