/*
 * Shows a congratulation popup for a training notification, with the bundle's "message" as its
 * body and the title and button labels looked up in Lang. Dialogs builds the popup from two maps,
 * one of texts and one of click listeners, each keyed by name, and the result is attached through
 * setLayer. Every button first removes the generic popup layer by its layout id and then acts on
 * whichever fragment is current.
 */
package com.fennenex.core.mainactivity.views;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.fennenex.commons.Dialogs;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.R;
import com.fennenex.core.Tienda;
import com.fennenex.data.Lang;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.lib.data.LayoutIds;

import java.util.HashMap;
import java.util.Map;

public class TrainingLayer {
    private MiInterfaz miInterfaz;
    private Context context;
    private Bundle bundle;

    /**
     * The bundle is kept until show runs and must hold "message" by then.
     */
    public TrainingLayer(MiInterfaz miInterfaz, Bundle bundle) {
        this.miInterfaz = miInterfaz;
        this.context = miInterfaz.getMApplicationContext();
        this.bundle = bundle;
    }

    public void show(){
        Map<String, String> strings = new HashMap<String, String>();
        strings.put("str_title", Lang.get("comun", "enhorabuena"));
        strings.put("str_message", bundle.getString("message"));

        strings.put("str_button_yes", Lang.get("comun", "ver"));
        strings.put("str_button_no", Lang.get("comun", "cerrar"));

        Map<String, View.OnClickListener> ocls = new HashMap<String, View.OnClickListener>();
        // Shared by the no button and the close control. If the training screen is current, its
        // views are cleared and its data reloaded. On any other screen, only the popup goes away.
        View.OnClickListener cerrar = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
                final Fragment frg = miInterfaz.getCurrentFragment();
                if (frg instanceof Entrenamiento) {
                    final Entrenamiento entrenamiento = (Entrenamiento) frg;
                    miInterfaz.removeAllViews();
                    entrenamiento.loadDatos();
                }
            }
        };
        ocls.put("ocl_button_no", cerrar);
        ocls.put("ocl_close", cerrar);
        // If the training screen is open, it is reloaded in place. Otherwise a new one is opened,
        // and when a shop fragment is current it is first finished and the views are cleared.
        ocls.put("ocl_button_yes", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                miInterfaz.removeLayerById(LayoutIds.getInstance().getSafeLayoutId(R.layout.inc_popup_generico));
                final Fragment frg = miInterfaz.getCurrentFragment();
                if (frg instanceof Entrenamiento) {
                    final Entrenamiento entrenamiento = (Entrenamiento) frg;
                    miInterfaz.removeAllViews();
                    entrenamiento.loadDatos();
                } else {
                    if (frg instanceof Tienda){
                        miInterfaz.finishFragment();
                        miInterfaz.removeAllViews();
                    }
                    miInterfaz.cambiarDeFragment(new Entrenamiento());
                }
            }
        });
        final View vDialog = Dialogs.getInstance().createDialog(miInterfaz, strings, ocls, Dialogs.POPUP_GENERICO);
        miInterfaz.setLayer(vDialog);
    }
}
