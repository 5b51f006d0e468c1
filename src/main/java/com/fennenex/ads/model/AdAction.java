package com.fennenex.ads.model;

/**
 * User actions that the ads side may answer (posted with OnAdAction).
 */
public enum AdAction {
    DELETE_MESSAGE
}
