package com.fennenex.busevents.ads;

import com.fennenex.ads.model.AdAction;

public class OnAdAction {

    private final AdAction action;

    public OnAdAction(AdAction action) {
        this.action = action;
    }
}
