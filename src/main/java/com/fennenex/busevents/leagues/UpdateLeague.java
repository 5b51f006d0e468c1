package com.fennenex.busevents.leagues;

/**
 * Posted on the main thread once the league info has been loaded again.
 */
public class UpdateLeague {
}
