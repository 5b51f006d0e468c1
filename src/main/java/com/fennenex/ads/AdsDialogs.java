/*
 * Shows a yes/cancel popup offering an incentivized TapJoy event, but only after that event
 * reports it has loaded. sendEvent is called first, with or without a numeric value. Its loaded
 * callback then builds the popup on the UI thread and attaches it as a layer. The yes button
 * removes that layer and shows the event.
 */
package com.fennenex.ads;

import android.view.View;

import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Dialogs;
import com.fennenex.core.R;
import com.fennenex.core.mainactivity.MainActivity;
import com.fennenex.data.Lang;
import com.fennenex.lib.data.LayoutIds;
import com.fennenex.libftbads.AdsManager;
import com.fennenex.libftbads.TapJoyAdsLoader;

import java.util.HashMap;
import java.util.Map;

public class AdsDialogs {
    /**
     * Sentinel meaning "no value": passing it makes showIncentivizedOffer call sendEvent without a
     * value, so -99999 itself can never be sent.
     */
    public static int DEFAULT_VALUE = -99999;

    public static void showIncentivizedOffer(final MainActivity act, final String title, final String msg, String token){
        showIncentivizedOffer(act, title, msg, token, AdsDialogs.DEFAULT_VALUE);
    }

    public static void showIncentivizedOffer(final CommonActivity act, final String title, final String msg, String token, final int value){
        // This runs only once sendEvent's loader reports back, so no popup exists before then.
        TapJoyAdsLoader.OnTapJoyEventLoaded listener = new TapJoyAdsLoader.OnTapJoyEventLoaded() {
            @Override
            public void onEventLoaded() {
                // Switches to the UI thread because the popup is inflated and attached as a view
                // layer.
                act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> strings = new HashMap<>();
                        strings.put("str_title", title);
                        strings.put("str_message", msg);
                        strings.put("str_button_yes", Lang.get("comun", "ver"));
                        strings.put("str_button_no", Lang.get("comun", "btn_cancelar"));

                        Map<String, View.OnClickListener> ocls = new HashMap<>();
                        ocls.put("ocl_button_yes", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The popup layer is removed before the event is shown, so it
                                // doesn't stay on screen behind the event.
                                act.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
                                AdsManager.getInstance().getTapJoy().showEvent();
                            }
                        });
                        View vDialog = Dialogs.getInstance().createDialog(act, strings, ocls, Dialogs.POPUP_GENERICO);
                        act.setLayer(vDialog);
                    }
                });
            }

            @Override
            public void onEventNotLoaded() {

            }
        };

        // A real value is sent as its decimal string, e.g. 250 becomes "250".
        if (value != DEFAULT_VALUE) {
            AdsManager.getInstance().getTapJoy().sendEvent(act, token, "" + value, listener);
        } else {
            AdsManager.getInstance().getTapJoy().sendEvent(act, token, listener);
        }
    }
}
