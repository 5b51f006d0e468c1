/*
 * Builds and shows a purchase-result popup from a JSON message. Its strings come from the message
 * fields, and listeners are attached for the close, yes and first buttons. Both are passed to
 * Dialogs, which creates a POPUP_COMPRA view that is pushed as a layer on miInterfaz. Closing
 * removes that layer and runs onEnd. Yes removes it and opens the shop. The first button starts a
 * Facebook help request, which first fetches Facebook data when a session is open and otherwise
 * asks the user to connect.
 */
package com.fennenex.core;

import android.os.Bundle;
import android.view.View;

import com.facebook.Session;
import com.fennenex.commons.CommonActivity;
import com.fennenex.commons.Dialogs;
import com.fennenex.data.Lang;
import com.fennenex.data.user.UsuarioGraph;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PurchaseMessage {

    /**
     * The message supplies all the popup text and the equipment id used in the Facebook help
     * request.
     */
    private JSONObject message;
    private MiInterfaz miInterfaz;
    /**
     * This may be null; every use checks it first.
     */
    private Runnable onEnd;

    public PurchaseMessage(MiInterfaz miInterfaz, JSONObject message, Runnable onEnd) {
        this.miInterfaz = miInterfaz;
        this.message = message;
        this.onEnd = onEnd;
    }

    public void show() {
        Map<String, String> strings = getDialogStrings();
        Map<String, View.OnClickListener> ocls = getDialogsOcls();
        View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_COMPRA);
        // When Dialogs returns no view, onEnd runs at once, because no close button will exist to
        // run it.
        if (vDialog == null && onEnd != null) onEnd.run();
        miInterfaz.setLayer(vDialog);
    }

    private Map<String, View.OnClickListener> getDialogsOcls() {
        Map<String, View.OnClickListener> ocls = new HashMap<>();
        putOclClose(ocls);
        putOclYes(ocls);
        putOclButton1(ocls);
        return ocls;
    }

    private void putOclButton1(Map<String, View.OnClickListener> ocls) {
        ocls.put("ocl_button_1", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                askFacebookFriendsForHelp();
            }
        });
    }

    private void askFacebookFriendsForHelp() {
        // Nothing happens when the user is flagged as a repeated Facebook user. With an open
        // session, the data is fetched first, and only then is the popup removed and the friend
        // request sent with the equipment id (0 if the key is missing).
        if (!UsuarioGraph.getInstance().isUsuarioFacebookRepetido())
            if (Session.getActiveSession() != null && Session.getActiveSession().isOpened())
                ((CommonActivity) miInterfaz).obtenerDatosFacebook(new Runnable() {
                    @Override
                    public void run() {
                        miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_tienda_respuesta));
                        ((CommonActivity) miInterfaz).askFacebookFriendsForHelp(4, message.optInt("id_equipamiento"));
                    }
                }, null);
            else ((CommonActivity) miInterfaz).loadFacebookConnect(null);
    }

    private void putOclYes(Map<String, View.OnClickListener> ocls) {
        ocls.put("ocl_button_yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is removed before the fragment changes, so it is not left above the
                // shop.
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_tienda_respuesta));
                openShop();
            }
        });
    }

    private void putOclClose(Map<String, View.OnClickListener> ocls) {
        ocls.put("ocl_close", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_tienda_respuesta));
                if (onEnd != null) onEnd.run();
            }
        });
    }

    private void openShop() {
        Tienda tienda = new Tienda();
        Bundle b = new Bundle();
        // The shop fragment receives "actual" set to 1 through its arguments.
        b.putInt("actual", 1);
        tienda.setArguments(b);
        miInterfaz.cambiarDeFragment(tienda);
    }

    private Map<String, String> getDialogStrings() {
        Map<String, String> strings = new HashMap<>();
        strings.put("str_title", message.optString("titulo"));
        strings.put("str_message", message.optString("descripcion"));
        strings.put("str_equipamiento", message.optString("nombre"));
        strings.put("str_imagen", message.optString("imagen"));
        // For example, tipo -1 with nuevo 0 uses antes_team_value, while tipo 2 with nuevo 0 uses
        // antes. A missing key gives "" from optString.
        if (message.optInt("tipo") == -1 || message.optInt("nuevo") == 1)
            strings.put("str_antes", message.optString("antes_team_value"));
        else strings.put("str_antes", message.optString("antes"));
        strings.put("str_despues", message.optString("despues"));
        // tipo and nuevo are also passed as raw strings for Dialogs to read.
        strings.put("str_tipo_compra", message.optString("tipo"));
        strings.put("str_nuevo", message.optString("nuevo"));
        strings.put("str_button_yes", Lang.get("comun", "btn_aceptar"));
        return strings;
    }
}
