package com.fennenex.busevents;

/**
 * Asks the screens that show a banner to load it again.
 */
public class UpdateBanner {
}
