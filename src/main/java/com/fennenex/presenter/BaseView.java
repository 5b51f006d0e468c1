package com.fennenex.presenter;

import android.content.Context;

/**
 * What every presenter may ask of its view; the fragments satisfy it with CommonFragment's
 * getCustomContext().
 */
public interface BaseView {
    Context getCustomContext();
}
