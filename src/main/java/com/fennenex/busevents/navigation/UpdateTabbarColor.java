package com.fennenex.busevents.navigation;

/**
 * Bus event: the equipped club changed, so the tab bar takes the club's colour.
 */
public class UpdateTabbarColor {
}
