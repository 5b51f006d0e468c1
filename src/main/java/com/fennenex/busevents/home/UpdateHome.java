package com.fennenex.busevents.home;

/**
 * Bus event: the coins and cash shop closed, so Home refreshes what it shows.
 */
public class UpdateHome {
}
