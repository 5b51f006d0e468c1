package com.fennenex.busevents.tutorial;

/**
 * Bus event posted when the selector opens the improve preview of a player.
 */
public class OnPlayerToImprovePreview {
}
