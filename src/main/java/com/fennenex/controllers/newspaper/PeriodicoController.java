/*
 * Maps a numeric section code to a screen change through MiInterfaz, building a new fragment for
 * each matching code. Codes 11, 12, 14 and 21 switch only when the leagues flag or the user's
 * active-buttons data allows it. Code 0 opens a link in an external app instead of changing
 * fragment. Unlisted codes, such as 1, 13 and 15, do nothing.
 */
package com.fennenex.controllers.newspaper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.fennenex.core.Alineacion;
import com.fennenex.core.ClubShop;
import com.fennenex.core.Entrenamiento;
import com.fennenex.core.EscudosCash;
import com.fennenex.core.Liga;
import com.fennenex.core.Mejorar;
import com.fennenex.core.Retos;
import com.fennenex.core.Sprints;
import com.fennenex.core.Tienda;
import com.fennenex.core.Tournaments;
import com.fennenex.core.bank.Bank;
import com.fennenex.core.fans.Fans;
import com.fennenex.core.freeagents.FreeAgents;
import com.fennenex.core.hireemployee.HireEmployee;
import com.fennenex.core.more.More;
import com.fennenex.core.myaccount.MyAccount;
import com.fennenex.data.Data;
import com.fennenex.data.user.Usuario;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.view.leaguebanner.model.LeaguesInfo;

public class PeriodicoController {

    /**
     * Passes no link, so code 0 does nothing through this overload.
     */
    public static void goToSection(MiInterfaz miInterfaz, int tipo) {
        goToSection(miInterfaz, tipo, null);
    }

    /**
     * The link is read only by code 0. Every other code ignores it.
     */
    public static void goToSection(MiInterfaz miInterfaz, int tipo, String link) {
        switch (tipo) {
            // Codes 2 and 3 open the same Tienda screen.
            case 2:
                miInterfaz.cambiarDeFragment(new Tienda());
                break;
            case 3:
                miInterfaz.cambiarDeFragment(new Tienda());
                break;
            case 4:
                miInterfaz.cambiarDeFragment(new FreeAgents());
                break;
            case 5:
                // Code 5 is the only case that uses the two-argument cambiarDeFragment, passing
                // true.
                miInterfaz.cambiarDeFragment(new Retos(), true);
                break;
            case 6:
                // Codes 6 and 7 open the same EscudosCash fragment and differ only in the
                // isEscudos argument, true here and false below.
                EscudosCash ec = new EscudosCash();
                Bundle b = new Bundle();
                b.putBoolean("isEscudos", true);
                ec.setArguments(b);
                miInterfaz.cambiarDeFragment(ec);
                break;
            case 7:
                EscudosCash cashShop = new EscudosCash();
                Bundle cashArgs = new Bundle();
                cashArgs.putBoolean("isEscudos", false);
                cashShop.setArguments(cashArgs);
                miInterfaz.cambiarDeFragment(cashShop);
                break;
            case 8:
                miInterfaz.cambiarDeFragment(new Bank());
                break;

            case 9:
                miInterfaz.cambiarDeFragment(new Entrenamiento());
                break;
            case 10:
                miInterfaz.cambiarDeFragment(new More());
                break;
            case 11:
                //COMPROBAR SI HAY LIGAS DISPONIBLES
                if(LeaguesInfo.getInstance().isLeaguesAvailable()){
                    miInterfaz.cambiarDeFragment(new Liga());
                }
                break;
            case 12:
                // Opens HireEmployee with 1 only when equipo.mejorar_empleado is present in the
                // active-buttons data and is not JSON null.
                Data botonesIds = Data.getInstance(Usuario.getInstance().getBotonesActivos());
                if(!botonesIds.getJSONObject("equipo").toJSONObject().isNull("mejorar_empleado"))
                    miInterfaz.cambiarDeFragment(HireEmployee.newInstance(1));
                break;
            case 14:
                //COMPROBAR PRIMERO SI TOURNAMENTS ESTÁ ACTIVADO
                Data data = Data.getInstance(Usuario.getInstance().getBotonesActivos());
                // inicio.jugar_torneo must equal exactly 1. Any other value leaves the current
                // screen in place.
                if(data.getJSONObject("inicio").getInt("jugar_torneo").toInt() == 1){
                    miInterfaz.cambiarDeFragment(new Tournaments());
                }
                break;

            case 16:
                miInterfaz.cambiarDeFragment(new Mejorar());
                break;

            case 17:
                miInterfaz.cambiarDeFragment(new Fans());
                break;

            case 18:
                miInterfaz.cambiarDeFragment(new Alineacion());
                break;

            case 19:
                miInterfaz.cambiarDeFragment(new MyAccount());
                break;

            case 20:
                miInterfaz.cambiarDeFragment(new ClubShop());
                break;

            case 0:
                // opens the link in an external browser
                if(link!=null&&!link.isEmpty()){
                    Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                    // NEW_TASK is required because startActivity is called on the application
                    // context rather than on an Activity.
                    browser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    miInterfaz.getMApplicationContext().startActivity(browser);
                }
                break;

            case 21:
                Data botones = Data.getInstance(Usuario.getInstance().getBotonesActivos());
                // Sprints opens only when inicio.sprints equals 1.
                if(botones.getJSONObject("inicio").getInt("sprints").toInt()==1){
                    miInterfaz.cambiarDeFragment(new Sprints());
                }
                break;

            default:
                break;
        }
    }


}
