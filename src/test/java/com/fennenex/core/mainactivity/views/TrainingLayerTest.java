/*
 * Posts an UpdateTrainingLayer event on the default EventBus and checks the popup it raises and
 * where its yes button leads. The second post arrives while Entrenamiento is already current.
 * Confirming that one must keep the same fragment instance and clear the message from the screen.
 */
package com.fennenex.core.mainactivity.views;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.fennenex.busevents.training.UpdateTrainingLayer;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.TrainingTestBase;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A finished training (posted from a notification) shows the popup that opens training. */
@RunWith(RobolectricTestRunner.class)
public class TrainingLayerTest extends TrainingTestBase {

	@Test
	public void thePopupTellsOfTheTrainingAndSeeOpensIt() {
		Bundle b = new Bundle();
		b.putString("message", "Dario has finished training");
		EventBus.getDefault().post(new UpdateTrainingLayer(b));
		run(100);
		assertTrue(app.texts().containsAll(java.util.Arrays.asList("Congratulations!", "Dario has finished training")));
		yes();
		run(2000);
		assertTrue(a.getCurrentFragment() instanceof Entrenamiento);
		EventBus.getDefault().post(new UpdateTrainingLayer(b));
		run(100);
		Entrenamiento shown = (Entrenamiento) a.getCurrentFragment();
		yes();
		// The check uses identity, not type, so a new Entrenamiento of the same class would fail
		// it.
		assertTrue("reloaded in place", a.getCurrentFragment() == shown);
		assertTrue(!app.texts().contains("Dario has finished training"));
	}
}
