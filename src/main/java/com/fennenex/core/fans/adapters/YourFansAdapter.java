/*
 * Shows the user's fans in a RecyclerView, one row per Fan with name, level, shield, tinted frame
 * and featured player, using the same row view ids as the sent-requests list but no status badge.
 * setFans supplies the list and attachListener the FansAdapterListener. onCreateViewHolder
 * inflates item_fans_yourfans, the ViewHolder looks up its views once, and onBindViewHolder fills
 * them for each position. Taps on the sheet button or the shield call listener.loadTeamView with
 * the fan's franchise id and id, and remove drops fans by id from the shared list.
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
import com.fennenex.core.fans.mvp.model.fans.Fan;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;
import com.fennenex.view.PlayerView;

import java.util.Iterator;
import java.util.List;

public class YourFansAdapter extends RecyclerView.Adapter<YourFansAdapter.ViewHolder> {
    /**
     * The caller's list is kept as given, so setFans must run before the RecyclerView asks for
     * getItemCount, and remove edits the caller's list as well.
     */
    private List<Fan> fans;
    private Context context;
    private FansAdapterListener listener;

    public YourFansAdapter(Context context) {
        this.context = context;
    }

    public void attachListener(FansAdapterListener listener) {
        this.listener = listener;
    }

    public void setFans(List<Fan> fans) {
        this.fans = fans;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fans_yourfans, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Fan fan = this.fans.get(position);

        // Set again on each bind so a recycled holder reports the fan it now shows; the handler
        // calls the listener directly, so attachListener must have run before any tap.
        holder.item_socios_tussocios_tv_btn_verficha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.loadTeamView(fan.getFranchiseId(), fan.getId());
            }
        });
        // The level number is joined to the localized label with no separator added here.
        holder.item_socios_tussocios_tv_nivel.setText(Lang.get("comun", "nivel") + fan.getLevel());
        holder.item_socios_tussocios_tv_nombre.setText(fan.getName());
        holder.item_socios_tussocios_tv_title_bestplayer.setText(Lang.get("comun", "player_on_fire"));
        holder.item_socios_tussocios_tv_bestplayer.setText(fan.getPlayer().getApodo());
        holder.item_socios_tussocios_jugador_puntos.setText(Functions.formatearNumero(fan.getPlayer().getPlayerValue()));

        ImageDownloaderProvider.get()
                .setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(fan.getFranchiseId())), holder.item_socios_iv_shield);
        holder.item_socios_iv_shield.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.loadTeamView(fan.getFranchiseId(), fan.getId());
            }
        });

        // The frame behind the row is tinted with the color returned for this fan's franchise.
        ImageUtils.setTint(holder.item_socios_iv_back, R.drawable.frame_club_fans_mask, Color.WHITE, Functions.getPersonalizedColor(context, fan.getFranchiseId()));
        holder.item_socios_jugador_jv.drawPlayer(fan.getPlayer(), true, fan.getFranchiseId());
    }

    @Override
    public int getItemCount() {
        return this.fans.size();
    }

    /**
     * Removes every fan whose id matches, through the iterator so the loop never trips over its
     * own edits; for ids 4, 7, 4 and userId 4 only the 7 is left. No change notification is sent,
     * so the caller must notify the adapter for the RecyclerView to redraw.
     */
    public void remove(int userId) {
        if (this.fans.size() != 0) {
            Iterator<Fan> iter = this.fans.listIterator();
            while (iter.hasNext()) {
                Fan r = iter.next();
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
        public View itemView;

        /**
         * Views are found once here so binds reuse them; an id missing from item_fans_yourfans
         * leaves its field null.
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
        }
    }
}
