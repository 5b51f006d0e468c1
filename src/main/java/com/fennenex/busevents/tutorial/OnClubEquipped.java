package com.fennenex.busevents.tutorial;

/**
 * Bus event for the tutorial: a club was bought and equipped.
 */
public class OnClubEquipped {
}
