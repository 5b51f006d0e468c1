/*
 * Feeds a list view with challenge rows: each row shows a rival's team crest, a featured
 * footballer with value and planet, level and division, energy cost, cash reward, an optional
 * friend avatar and a challenged marker. refreshChallenges swaps the whole backing list and asks
 * the view to redraw. getView then inflates a new row or reuses an old one, caching the row's
 * child views in a ViewHolder stored as the row tag. Taps on the three targets (footballer area,
 * crest and play button) go to the Callback given at construction, and each tap is ignored when
 * that callback is null.
 */
package com.fennenex.core.matches.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennenex.core.R;
import com.fennenex.core.friends.sections.yourfriends.model.FacebookFriend;
import com.fennenex.core.matches.model.Challenge;
import com.fennenex.data.Config;
import com.fennenex.data.Lang;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.planets.planetimage.PlanetImageCacheSingleton;
import com.fennenex.imagedownloader.ImageDownloaderProvider;
import com.fennenex.tools.Functions;
import com.fennenex.view.FacebookSocialAvatar;
import com.fennenex.view.PlayerView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class ChallengesAdapter extends BaseAdapter {
	/**
	 * Receiver of row taps, set once in the constructor; every listener checks it for null before
	 * calling it.
	 */
	private Callback callback;

	/**
	 * Backing rows in adapter order; position arguments index straight into it, and
	 * refreshChallenges replaces the reference rather than copying rows into it.
	 */
	private List<Challenge> challenges;

	public ChallengesAdapter(Callback callback) {
		this.callback = callback;
		this.challenges = new ArrayList();
	}

	public void clear(){
		// refreshChallenges may store null, which is already empty.
		if(challenges != null) challenges.clear();
	}
	
	@Override
	public int getCount() {
		return challenges == null ? 0 : challenges.size();
	}

	@Override
	public Challenge getItem(int position) {
		return challenges.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so rows have no stable identity across refreshes.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Challenge challenge = challenges.get(position);
		ViewHolder holder;
		// A null convertView means no recycled row is available, so the layout is inflated once
		// and its child lookups cached; otherwise the holder saved in the tag is reused.
		if(convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_reto, parent, false);

			holder = new ViewHolder();
			holder.item_reto_jv = (PlayerView) convertView.findViewById(R.id.item_reto_jv);
			holder.item_reto_iv_escudo = (ImageView) convertView.findViewById(R.id.item_reto_iv_escudo);
			holder.item_reto_iv_jugar = (ImageView) convertView.findViewById(R.id.item_reto_iv_jugar);
			holder.item_reto_tv_best_player = (TextView) convertView.findViewById(R.id.item_reto_tv_best_player);
			holder.item_reto_tv_coste_value = (TextView) convertView.findViewById(R.id.item_reto_tv_coste_value);
			holder.item_reto_tv_jugar = (TextView) convertView.findViewById(R.id.item_reto_tv_jugar);
			holder.item_reto_tv_level = (TextView) convertView.findViewById(R.id.item_reto_tv_level);
			holder.item_reto_tv_nombre_jugador = (TextView) convertView.findViewById(R.id.item_reto_tv_nombre_jugador);
			holder.item_reto_tv_nombre_usuario = (TextView) convertView.findViewById(R.id.item_reto_tv_nombre_usuario);
			holder.item_reto_tv_player_value = (TextView) convertView.findViewById(R.id.item_reto_tv_player_value);
			holder.item_reto_rl_player = (RelativeLayout) convertView.findViewById(R.id.item_reto_rl_player);
			holder.item_reto_fsa_avatar = (FacebookSocialAvatar) convertView.findViewById(R.id.item_reto_fsa_avatar);
			holder.item_reto_tv_reward_txt = (TextView) convertView.findViewById(R.id.item_reto_tv_reward_txt);
			holder.item_reto_tv_reward_value = (TextView) convertView.findViewById(R.id.item_reto_tv_reward_value);
			holder.ivPlanet = (ImageView) convertView.findViewById(R.id.item_reto_iv_planet);
			holder.vChallenged = convertView.findViewById(R.id.item_reto_challenged);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Every field below is rebound on each call, including on reused rows, so no value from a
		// previous challenge survives. For level 5 the level line reads the localized nivel word,
		// then " 5 - ", then the formatted division.
		ImageDownloaderProvider.get().setImageCacheTagged(Config.cdn.getUrl(Functions.getTeamImgName(challenge.getFranchiseId())), holder.item_reto_iv_escudo);
		holder.item_reto_tv_best_player.setText(Lang.get("comun", "player_on_fire"));
		NumberFormat nf = NumberFormat.getInstance();
		holder.item_reto_tv_coste_value.setText(nf.format(Config.config_reto_coste_energia));
		holder.item_reto_tv_jugar.setText(Lang.get("animacion", "jugar"));
		holder.item_reto_tv_level.setText(Lang.get("comun", "nivel") + " " + challenge.getLevel() + " - " + Functions.getFormattedLeagueDivision(challenge.getDivision()));
		holder.item_reto_tv_nombre_jugador.setText(challenge.getFootballer().getName());
		holder.item_reto_tv_nombre_usuario.setText(challenge.getName());
		holder.item_reto_jv.drawPlayer(challenge.getFootballer(), true, challenge.getFranchiseId());

		holder.item_reto_tv_player_value.setText(Functions.formatNumber(challenge.getFootballer().getPlayerValue()));


		// Listeners are recreated on each bind so that the captured challenge and position match
		// the row now shown, not the row the view was first created for.
		holder.item_reto_rl_player.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) { 
				if(callback == null) { return; }
				
				callback.onFootballerButtonClick(challenge.getFootballer(), challenge.getFranchiseId());
			}
		});

		holder.item_reto_iv_escudo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback == null) { return; }

				callback.onShieldButtonClick(challenge.getId(), challenge.getFranchiseId(), challenge.getServer());
			}
		});

		// The avatar is hidden first because a recycled row may still show the previous friend's
		// avatar; only friend challenges turn it back on.
		holder.item_reto_fsa_avatar.setVisibility(View.GONE);
		if(challenge.isFacebookInGameFriend()) {
			FacebookFriend friend = challenge.getFacebookInGameFriend();
			holder.item_reto_fsa_avatar.setVisibility(View.VISIBLE);
			int avatarDimen = parent.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_size);
			// Requests a square Graph API picture for the friend's Facebook id, sized to the
			// avatar dimension in pixels; if avatar_size resolves to 120 px, the query ends
			// width=120&height=120.
			String url = "https://graph.facebook.com/"+friend.getFacebookId()+"/picture?width="+avatarDimen+"&height="+avatarDimen;
			ImageDownloaderProvider.get().setImageCache(url, holder.item_reto_fsa_avatar);

			holder.item_reto_fsa_avatar.setBorderWidth(parent.getContext().getResources().getDimensionPixelSize(R.dimen.avatar_border_width));
			holder.item_reto_fsa_avatar.setShadow(2.5f, 1);
		}
		
		holder.item_reto_iv_jugar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback == null) { return; }
				
				// Only the row position is passed, and it indexes the list as it stands now; a
				// later refreshChallenges can make the same position point at a different
				// challenge.
				callback.onPlayChallengeButtonClick(position);
			}
		});
		
		holder.item_reto_tv_reward_txt.setText(Lang.get("comun", "recompensa"));
		holder.item_reto_tv_reward_value.setText(Functions.formatNumber(challenge.getCash()));

		// Resolves the footballer's planet to an image key, then the cache singleton maps that key
		// to a drawable resource id.
		String image = Config.planetsManager.getPlanet(challenge.getFootballer().getPlanetId()).getPlanetImage().get();
		holder.ivPlanet.setImageResource(PlanetImageCacheSingleton.getInstance().get(image));

		// Set both ways because the row may be recycled from an entry that was already challenged.
		holder.vChallenged.setVisibility(challenge.hasBeenChallenged() ? View.VISIBLE : View.GONE);

		return convertView;
	}
	
	public void refreshChallenges(List<Challenge> challenges) {
		this.challenges = challenges;
		notifyDataSetChanged();
	}

	/**
	 * Holds child views found once per inflated row; it is kept as the row's tag so reused rows
	 * skip findViewById.
	 */
	private class ViewHolder {
		PlayerView item_reto_jv;
		ImageView item_reto_iv_escudo;
		ImageView item_reto_iv_jugar;
		TextView item_reto_tv_best_player;
		TextView item_reto_tv_coste_value;
		TextView item_reto_tv_jugar;
		TextView item_reto_tv_level;
		TextView item_reto_tv_nombre_jugador;
		TextView item_reto_tv_nombre_usuario;
		TextView item_reto_tv_player_value;
		RelativeLayout item_reto_rl_player;

		FacebookSocialAvatar item_reto_fsa_avatar;

		TextView item_reto_tv_reward_txt;
		TextView item_reto_tv_reward_value;

		ImageView ivPlanet;
		View vChallenged;
	}


	/**
	 * Implemented by the screen that hosts the list. The shield handler receives the challenge id,
	 * its franchise id and its server, in that order.
	 */
	public interface Callback {
		public void onFootballerButtonClick(Footballer footballer, int teamId);
		public void onShieldButtonClick(int teamId, int franchiseId, String server);
		public void onPlayChallengeButtonClick(int position);
	}
}
