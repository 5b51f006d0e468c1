package com.fennenex.core.tutorial.base.presenter;

/** The tutorial overlay: the employee's messages, and the arrow with its touch area. */
public interface TutorialBaseView {
	/** Shows the employee saying the text; a tap anywhere goes on. */
	void showMessage(String text);

	/** Hides the message and shows the arrow and the touch area for an action step. */
	void showArrow();

	/** Points the arrow at a tab of the tab bar (TutorialBasePresenterImpl.TABBAR_*). */
	void moveArrowToTabbar(int tabbar);

	/** Puts the touch area over that tab, passing the taps through to it. */
	void configTabbarButton(int tabbar);
}
