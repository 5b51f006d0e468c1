package com.fennenex.busevents.tutorial;

/**
 * Posted when the sprint game screen closes.
 */
public class OnPlaySprintClosed {
}
