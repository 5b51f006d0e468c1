package com.fennenex;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command (README): runs the app under Robolectric against the game-server stand-in and
 * prints what the screen shows. Not part of the test suite; run it with
 * mvn -B -ntp -o test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp") // a tall screen, so that the whole newspaper is in view
public class Start {
	@Rule
	public AppRule app = new AppRule();

	@Test
	public void run() {
		app.start();
		System.out.println("---- screen ----");
		for (String text : app.texts())
			System.out.println(text);
		System.out.println("----------------");
	}
}
