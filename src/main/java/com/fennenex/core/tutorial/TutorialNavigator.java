package com.fennenex.core.tutorial;

/** What a tutorial's presenter asks of its screen: to take the tutorial off. */
public interface TutorialNavigator {
	void closeTutorial();
}
