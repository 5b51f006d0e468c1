/*
 * Routes an incoming broadcast by the "accion" string inside its "notificacion" bundle extra. Four
 * known actions are each posted on the default EventBus as a matching update event that carries
 * the whole bundle. "GENERICO" instead shows an alert dialog built from the bundle's text.
 */
package com.fennenex.core.mainactivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.fennenex.busevents.fans.UpdateFansLayer;
import com.fennenex.busevents.freeagents.UpdateFreeAgentsLayer;
import com.fennenex.busevents.improveplayer.UpdateImproveLayer;
import com.fennenex.busevents.training.UpdateTrainingLayer;
import com.fennenex.core.R;
import com.fennenex.data.Lang;

import de.greenrobot.event.EventBus;

public class NotificationReceiver extends BroadcastReceiver{
    @Override
    public void onReceive(Context context, Intent intent) {
        // Both the extras and the nested bundle must exist; otherwise the broadcast has no effect.
        if(intent.getExtras()!=null && intent.getExtras().getBundle("notificacion")!=null){
            Bundle b = intent.getExtras().getBundle("notificacion");
            String tipo = b.getString("accion");
            // A missing or empty action stops here, so it produces neither an event nor a dialog.
            if( tipo==null || tipo.length()==0 )
                return;
            if( tipo!=null && tipo.length()!=0 && !tipo.equals("GENERICO") ){
                // Any action outside these four, other than GENERICO, is dropped without effect.
                if( tipo.equals("SUBASTA") ){
                    EventBus.getDefault().post(new UpdateFreeAgentsLayer(b));
                }else if( tipo.equals("ENTRENAMIENTO") ) {
                    EventBus.getDefault().post(new UpdateTrainingLayer(b));
                }else if( tipo.equals("MEJORAR") ) {
                    EventBus.getDefault().post(new UpdateImproveLayer(b));
                }else if( tipo.equals("SOCIOS") ){
                    EventBus.getDefault().post(new UpdateFansLayer(b));
                }
            }
            if( tipo==null || tipo.length()==0 || tipo.equals("GENERICO") ){
                // After the early return above, only GENERICO reaches this branch. The theme
                // wrapper applies my_holo over the receiving context.
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.my_holo));
                // The title falls back to "From The Bench" when the bundle has no ticker. With
                // setCancelable(false), only the accept button closes the dialog.
                builder.setMessage(b.getString("message"))
                        .setPositiveButton(Lang.get("comun", "btn_aceptar"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        }).setCancelable(false).setTitle(b.getString("ticker","From The Bench"));
                Dialog dialog = builder.create();
                dialog.show();
            }
        }
    }
}
