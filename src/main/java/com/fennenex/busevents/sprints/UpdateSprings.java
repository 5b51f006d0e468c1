package com.fennenex.busevents.sprints;

/**
 * Posted on the main thread when the sprints must be fetched again.
 */
public class UpdateSprings {
}
