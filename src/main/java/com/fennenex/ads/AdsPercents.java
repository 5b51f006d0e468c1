/*
 * Reads remote ad configuration JSON into per-placement show percentages held by
 * AbstractAdsPercents. The constructor first derives the paid-user flag, then reads three
 * sub-objects: banners, interstitials and incentivized. Each is handled by a setter that parses
 * every known key as a float and registers it with addAdPercent under one of the constants below.
 * A missing key falls back to "0", so an absent placement gets 0 percent.
 */
package com.fennenex.ads;

import com.fennenex.data.Data;
import com.fennenex.libftbads.AbstractAdsPercents;

import org.json.JSONObject;

public class AdsPercents extends AbstractAdsPercents {
    /**
     * Banner and interstitial constants serve both as the JSON key read from their section and as
     * the key passed to addAdPercent.
     */
    public static String BANNER_RETOS = "retos";
    public static String BANNER_TORNEOS = "torneos_ronda";
    public static String BANNER_EQUIPO = "equipo";
    public static String BANNER_ENTRENAMIENTO = "equipo_entrenamiento";
    public static String BANNER_FINANZAS = "finanzas";
    public static String BANNER_BANCO = "finanzas_banco";
    public static String BANNER_SOCIOS = "fans";
    public static String BANNER_MAS = "menu_mas";
    public static String BANNER_EMPLEADO = "mejorar_empleado";
    public static String BANNER_MEJORAR_JUGADOR = "equipo_mejorarjugador";
    public static String INTERS_BANK_SAVE = "ingreso_banco";
    public static String INTERS_LEVEL_UP = "subir_nivel";
    public static String INTERS_GAME_WON = "ganar_partido";
    /**
     * Incentivized constants are only addAdPercent keys. The JSON names they are read from are
     * different and are mapped in setIncentivedPercent.
     */
    public static String INCENT_ABANDON_PURCHASE = "_incentAbandonPurchase_";
    public static String INCENT_INSUFFICIENT_TO_PURCHASE = "_incentInsuffiPurchase_";
    public static String INCENT_LEVEL_FAILED = "_incentLevelFailed_";
    public static String INCENT_OUT_OF_CURRENCY = "_incentOurCurrency_";
    public static String INCENT_EMPLEADOS_COMPRA = "_incentEmpleadoCompra_";
    public static String INCENT_OUT_OF_ENERGY = "_incentOutEnergy_";
    public static String INCENT_WIN_TOURNAMENT = "_incentWinTournament_";

    public AdsPercents(JSONObject json) {
        // The user counts as paid only when the flag is exactly 0. A missing flag defaults to -1,
        // and that or any other value leaves setUserHasPaid false.
        this.setUserHasPaid((Data.getInstance(json).getInt("mostrar_banner_pago_desactiva_publi", -1).toInt() == 0));
        hideAdsToPayers(true);
        // Across the three setters all twenty keys are distinct, because the incentivized ones are
        // underscore-wrapped, so no setter registers a key another one uses.
        setBannerPercents(Data.getInstance(json).getJSONObject("banners").toJSONObject());
        setInterstitialsPercent(Data.getInstance(json).getJSONObject("interstitials").toJSONObject());
        setIncentivedPercent(Data.getInstance(json).getJSONObject("incentivized").toJSONObject());
    }

    /**
     * JSON names don't match the constants by name. For example, level_completed feeds
     * INCENT_WIN_TOURNAMENT, not_enough_energy feeds INCENT_OUT_OF_ENERGY, and
     * insufficient_currency_to_purchase feeds INCENT_INSUFFICIENT_TO_PURCHASE.
     */
    private void setIncentivedPercent(JSONObject incent){
        // Values are read as strings and then parsed, so "12.5" gives 12.5f and a missing key
        // gives 0f. A non-numeric string makes Float.parseFloat throw NumberFormatException out of
        // the constructor.
        this.addAdPercent(INCENT_ABANDON_PURCHASE, Float.parseFloat(Data.getInstance(incent).getString("abandon_in_app_purchase", "0").toString()));
        this.addAdPercent(INCENT_EMPLEADOS_COMPRA, Float.parseFloat(Data.getInstance(incent).getString("empleados_compra", "0").toString()));
        this.addAdPercent(INCENT_INSUFFICIENT_TO_PURCHASE, Float.parseFloat(Data.getInstance(incent).getString("insufficient_currency_to_purchase", "0").toString()));
        this.addAdPercent(INCENT_WIN_TOURNAMENT, Float.parseFloat(Data.getInstance(incent).getString("level_completed", "0").toString()));
        this.addAdPercent(INCENT_LEVEL_FAILED, Float.parseFloat(Data.getInstance(incent).getString("level_failed", "0").toString()));
        this.addAdPercent(INCENT_OUT_OF_CURRENCY, Float.parseFloat(Data.getInstance(incent).getString("out_of_currency", "0").toString()));
        this.addAdPercent(INCENT_OUT_OF_ENERGY, Float.parseFloat(Data.getInstance(incent).getString("not_enough_energy", "0").toString()));
    }

    /**
     * Only these three interstitial placements are read; any other key in the section is ignored.
     */
    private void setInterstitialsPercent(JSONObject interstitialsJSON){
        this.addAdPercent(INTERS_GAME_WON, Float.parseFloat(Data.getInstance(interstitialsJSON).getString(INTERS_GAME_WON, "0" ).toString()));
        this.addAdPercent(INTERS_BANK_SAVE, Float.parseFloat(Data.getInstance(interstitialsJSON).getString(INTERS_BANK_SAVE, "0").toString()));
        this.addAdPercent(INTERS_LEVEL_UP, Float.parseFloat(Data.getInstance(interstitialsJSON).getString(INTERS_LEVEL_UP, "0").toString()));
    }

    /**
     * Reads the ten banner placements. For example, {"retos":"30"} registers 30f under "retos",
     * and each missing placement gets 0f.
     */
    private void setBannerPercents(JSONObject bannersJSON){
        this.addAdPercent(BANNER_RETOS, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_RETOS, "0").toString()));
        this.addAdPercent(BANNER_TORNEOS, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_TORNEOS, "0").toString()));
        this.addAdPercent(BANNER_EQUIPO, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_EQUIPO, "0").toString()));
        this.addAdPercent(BANNER_ENTRENAMIENTO, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_ENTRENAMIENTO, "0").toString()));
        this.addAdPercent(BANNER_FINANZAS, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_FINANZAS, "0").toString()));
        this.addAdPercent(BANNER_BANCO, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_BANCO, "0").toString()));
        this.addAdPercent(BANNER_SOCIOS, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_SOCIOS, "0").toString()));
        this.addAdPercent(BANNER_MAS, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_MAS, "0").toString()));
        this.addAdPercent(BANNER_EMPLEADO, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_EMPLEADO, "0").toString()));
        this.addAdPercent(BANNER_MEJORAR_JUGADOR, Float.parseFloat(Data.getInstance(bannersJSON).getString(BANNER_MEJORAR_JUGADOR, "0").toString()));
    }
}
