package com.fennenex.busevents.improveplayer;

/**
 * Bus event posted when an improvement has been finished early.
 */
public class PlayerFinishedImproving {
}
