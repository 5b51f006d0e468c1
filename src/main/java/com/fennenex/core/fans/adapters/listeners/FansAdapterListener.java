/*
 * Callbacks the fans adapters raise on row actions; the adapters here use only loadTeamView,
 * passing franchise id then user id.
 */
package com.fennenex.core.fans.adapters.listeners;

import com.fennenex.data.Jugador;

public interface FansAdapterListener {
    void onAcceptRequestButtonClick(String mensaje, String playerPosition);

    void onRejectButtonClick(String name, String franchiseId);

    void loadPlayerView(Jugador jugador, int position);

    void loadTeamView(int franchiseId, int userId);
}
