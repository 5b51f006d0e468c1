/*
 * Lists footballers whose contracts can be renewed in a RecyclerView, inflating one row per player
 * and handing each row the player, a shared table of chosen renewal days and the callback for the
 * renew button. The table belongs to the adapter, so a choice outlives view recycling, and
 * refreshPlayers empties it whenever a new list arrives.
 */
package com.fennenex.core.renewals.userrenewals.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fennenex.core.R;
import com.fennenex.data.footballer.Footballer;

import java.util.ArrayList;
import java.util.List;

public class UserRenewalsAdapter extends RecyclerView.Adapter<UserRenewalsAdapterViewHolder> {

    private List<Footballer> players;
    /**
     * Maps a player id to the days picked for him; a player with no entry reads as 0.
     */
    private SparseIntArray choosenDaysList;
    private Callback callback;

    public UserRenewalsAdapter(final Callback callback) {
        this.players = new ArrayList<>();
        this.callback = callback;
        this.choosenDaysList = new SparseIntArray();
    }

    @NonNull
    @Override
    public UserRenewalsAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.userrenewal_item, parent, false);
        return new UserRenewalsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UserRenewalsAdapterViewHolder holder, int position) {
        holder.fillDataInViews(players.get(position), choosenDaysList, callback);
    }

    @Override
    public int getItemCount() {
        // Guards against a null list handed to refreshPlayers.
        return players == null ? 0 : players.size();
    }

    public void refreshPlayers(final List<Footballer> players) {
        this.players = players;
        // A fresh list starts every row at 0 days, so each renew button starts disabled.
        this.choosenDaysList.clear();
        notifyDataSetChanged();
    }

    public interface Callback {
        void onRenegotiateButtonClick(int days, Footballer player);
    }

}
