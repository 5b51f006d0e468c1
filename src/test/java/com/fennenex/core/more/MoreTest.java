/*
 * Checks the More screen's entry list and the help page it opens. The first test reads every
 * entry's label in order, then opens entries 4 and 5 by position, so those positions rest on the
 * order asserted just before. The second test sets the user's language in the server world before
 * start. It then fetches the WebView's last URL with a real HTTP request to check the page the
 * server returns for that section.
 */
package com.fennenex.core.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennenex.AppRule;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.core.messages.Messages;
import com.fennenex.core.renewals.userrenewals.UserRenewalsFragment;
import com.fennenex.data.Config;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** More lists the help pages; a help page (Ayuda) shows the stand-in's page for its type and closes (close bar or back). */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void moreListsItsEntriesAndEachOpensItsScreen() {
		MainActivity a = app.start();
		a.cambiarDeFragment(new More());
		app.waitIdle();
		ViewGroup items = (ViewGroup) a.findViewById(R.id.more_ll_items);
		List<String> entries = new ArrayList<>();
		for (int i = 0; i < items.getChildCount(); i++)
			entries.add(((TextView) items.getChildAt(i)).getText().toString());
		// The positions used below follow this list: 4 is Messages and 5 is the renewals entry.
		assertEquals(Arrays.asList("Help", "Prize rules", "Privacy policy", "Legal notice", "Messages",
				"Renew your players' contracts"), entries);
		items.getChildAt(4).performClick();
		app.waitIdle();
		assertTrue(a.getCurrentFragment() instanceof Messages);
		// After finishFragment returns to More, the items container is looked up again rather than
		// reusing the earlier reference.
		a.finishFragment();
		app.waitIdle();
		((ViewGroup) a.findViewById(R.id.more_ll_items)).getChildAt(5).performClick();
		app.waitIdle();
		assertTrue(a.getCurrentFragment() instanceof UserRenewalsFragment);
	}

	@Test
	public void aHelpPageShowsItsSectionAndCloses() throws Exception {
		// The language is set before start so the app reads es at login; it appears as idioma=es
		// in the help URL.
		app.server.world().getAsJsonObject("usuario").addProperty("idioma", "es");
		MainActivity a = app.start();
		a.cambiarDeFragment(new More());
		app.waitIdle();
		((ViewGroup) a.findViewById(R.id.more_ll_items)).getChildAt(1).performClick();
		app.waitIdle();

		assertEquals("Prize rules", ((TextView) a.findViewById(R.id.cabecera_pop_rl_titulo_tv_titulo)).getText().toString());
		String url = shadowOf((WebView) a.findViewById(R.id.ayuda_wv)).getLastLoadedUrl();
		// Entry 1, Prize rules, maps to seccion=bases, and the URL also carries the language and
		// Config.lic.
		assertEquals(app.server.url() + "ayuda.php?seccion=bases&idioma=es&lic=" + Config.lic, url);
		try (InputStream page = new URL(url).openStream()) {
			assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Rules</h1>"));
		}

		// Both ways of closing must remove the WebView and leave More current: the bar's close
		// icon here, and back further down.
		a.findViewById(R.id.iv_close).performClick();
		app.waitIdle();
		assertNull(a.findViewById(R.id.ayuda_wv));
		assertTrue(a.getCurrentFragment() instanceof More);

		((ViewGroup) a.findViewById(R.id.more_ll_items)).getChildAt(0).performClick();
		app.waitIdle();
		a.onBackPressed();
		app.waitIdle();
		assertNull(a.findViewById(R.id.ayuda_wv));
		assertTrue(a.getCurrentFragment() instanceof More);
	}
}
