/*
 * Holds one inbox message that Gson reads from the server's Spanish-keyed fields (id, titulo,
 * texto, fecha, leido). The class is Serializable.
 */
package com.fennenex.core.messages.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One inbox message as the server sends it in datos.mensajes.
 */
public class Message implements Serializable {

    @SerializedName("id")
    private int id;
    @SerializedName("titulo")
    private String title;
    @SerializedName("texto")
    private String text;
    @SerializedName("fecha")
    private String date;
    @SerializedName("leido")
    private int read;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getDate() {
        return date;
    }

    /**
     * The server sends leido as a number, and only exactly 1 counts as read. So 0, 2 or a missing
     * field (Gson leaves the int at 0) all read as unread.
     */
    public boolean isRead() {
        return read == 1;
    }
}
