/*
 * Shows the user's sent requests in a RecyclerView, one row per SentRequest, each with the team's
 * name, level, shield, tinted frame, featured player and a status badge. The caller supplies the
 * list with setRequests and an optional FansAdapterListener with attachListener.
 * onCreateViewHolder inflates a row, the ViewHolder finds its views once, and onBindViewHolder
 * fills them from the request at that position. Taps on the sheet button or the shield go to
 * listener.loadTeamView with the request's franchise id and id, and remove edits the same list the
 * adapter reads.
 */
package com.fennenex.core.fans.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennenex.core.R;
import com.fennenex.core.fans.adapters.listeners.FansAdapterListener;
import com.fennenex.core.fans.mvp.model.requests.SentRequest;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;

import java.util.Iterator;
import java.util.List;

public class SentRequestAdapter extends RecyclerView.Adapter<SentRequestAdapter.ViewHolder> {
    /**
     * Holds the caller's list itself rather than a copy, so setRequests must run before the
     * RecyclerView asks for a count, and changes the caller makes to that list show up here too.
     */
    private List<SentRequest> requests;
    private Context context;
    /**
     * Stays null until attachListener runs; the click handlers read it at click time, so a
     * listener attached after binding still receives clicks.
     */
    private FansAdapterListener listener;

    public SentRequestAdapter(Context context) {
        this.context = context;
    }

    public void attachListener(FansAdapterListener listener) {
        this.listener = listener;
    }

    public void setRequests(List<SentRequest> requests) {
        this.requests = requests;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving it to the RecyclerView to add the view.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_socios_enviadas, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SentRequest request = this.requests.get(position);

        // Listeners are set again on every bind because holders are recycled; each new listener
        // captures the request bound now, so a tap reports the row currently shown.
        holder.item_socios_tussocios_tv_btn_verficha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.loadTeamView(request.getFranchiseId(), request.getId());
                }
            }
        });
        // The level number is appended straight after the localized label, with no separator added
        // here.
        holder.item_socios_tussocios_tv_nivel.setText(Lang.get("comun", "nivel") + request.getLevel());
        holder.item_socios_tussocios_tv_nombre.setText(request.getName());
        holder.item_socios_tussocios_tv_title_bestplayer.setText(Lang.get("comun", "player_on_fire"));
        holder.item_socios_tussocios_tv_bestplayer.setText(request.getPlayer().getApodo());
        holder.item_socios_tussocios_jugador_puntos.setText(Functions.formatearNumero(request.getPlayer().getPlayerValue()));

        ImageDownloaderProvider.get()
                .setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(request.getFranchiseId())), holder.item_socios_iv_shield);
        holder.item_socios_iv_shield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.loadTeamView(request.getFranchiseId(), request.getId());
                }
            }
        });

        // Tints the frame mask behind the row with the color returned for this request's
        // franchise.
        ImageUtils.setTint(holder.item_socios_iv_back, R.drawable.frame_club_fans_mask, Color.WHITE, Functions.getPersonalizedColor(context, request.getFranchiseId()));
        holder.item_socios_jugador_jv.drawPlayer(request.getPlayer(), true, request.getFranchiseId());

        // Status 0 shows the pending badge and 1 the rejected badge; every other value, for
        // example 2 or -1, falls through to the accepted badge.
        int requestStatus = request.getStatus();
        if (requestStatus == 0) {
            holder.item_socios_enviadas_tv_tipo.setBackgroundResource(R.drawable.info_pending);
            holder.item_socios_enviadas_tv_tipo.setText(Lang.get("socios", "inv_pendiente"));
        } else if (requestStatus == 1) {
            holder.item_socios_enviadas_tv_tipo.setBackgroundResource(R.drawable.info_rejected);
            holder.item_socios_enviadas_tv_tipo.setText(Lang.get("socios", "inv_rechazada"));
        } else {
            holder.item_socios_enviadas_tv_tipo.setBackgroundResource(R.drawable.info_accepted);
            holder.item_socios_enviadas_tv_tipo.setText(Lang.get("socios", "inv_aceptada"));
        }
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Removes every request whose id equals userId, not only the first, through the iterator's
     * remove so the loop never trips over its own edits; the list must support removal. No change
     * notification is sent, so the caller must notify the adapter for the row to disappear.
     */
    public void remove(int userId) {
        if (requests.size() != 0) {
            Iterator<SentRequest> iter = requests.listIterator();
            while (iter.hasNext()) {
                SentRequest r = iter.next();
                if (r.getId() == userId) {
                    iter.remove();
                }
            }
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView item_socios_tussocios_tv_btn_verficha, item_socios_tussocios_tv_nivel, item_socios_tussocios_tv_nombre, item_socios_tussocios_tv_title_bestplayer, item_socios_tussocios_tv_bestplayer, item_socios_tussocios_jugador_puntos;
        private ImageView item_socios_iv_shield, item_socios_iv_back;
        private PlayerView item_socios_jugador_jv;
        private TextView item_socios_enviadas_tv_tipo;
        public View itemView;

        /**
         * Views are looked up once here so every later bind reuses them; an id missing from the
         * layout leaves its field null.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            item_socios_tussocios_tv_btn_verficha = (TextView) itemView.findViewById(R.id.item_socios_tussocios_tv_btn_verficha);
            item_socios_tussocios_tv_nivel = (TextView) itemView.findViewById(R.id.item_socios_tussocios_tv_nivel);
            item_socios_tussocios_tv_nombre = (TextView) itemView.findViewById(R.id.item_socios_tussocios_tv_nombre);
            item_socios_tussocios_tv_title_bestplayer = (TextView) itemView.findViewById(R.id.item_socios_tussocios_tv_title_bestplayer);
            item_socios_tussocios_tv_bestplayer = (TextView) itemView.findViewById(R.id.item_socios_tussocios_tv_bestplayer);
            item_socios_tussocios_jugador_puntos = (TextView) itemView.findViewById(R.id.item_socios_tussocios_jugador_puntos);
            item_socios_iv_shield = (ImageView) itemView.findViewById(R.id.item_socios_iv_shield);
            item_socios_iv_back = (ImageView) itemView.findViewById(R.id.item_socios_iv_back);
            item_socios_jugador_jv = (PlayerView) itemView.findViewById(R.id.item_socios_jugador_jv);
            item_socios_enviadas_tv_tipo = (TextView) itemView.findViewById(R.id.item_socios_enviadas_tv_tipo);
        }
    }
}
