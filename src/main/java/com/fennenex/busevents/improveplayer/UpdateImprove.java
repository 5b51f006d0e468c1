package com.fennenex.busevents.improveplayer;

/**
 * Bus event: the improving players have changed, so the improve slots must be reloaded.
 */
public class UpdateImprove {
}
