package com.fennenex.adapters;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenex.commons.Layer;
import com.fennenex.core.FichaEquipo;
import com.fennenex.core.FichaJugador;
import com.fennenex.core.R;
import com.fennenex.data.FichaEquipoRosterManager;
import com.fennenex.data.Jugador;
import com.fennenex.data.Plantilla;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;
import com.fennenex.data.user.UserManager;
import com.fennenex.interfaces.MiInterfaz;
import com.fennenex.tools.Functions;

import java.util.ArrayList;
import java.util.List;

/**
 * The players of one position on the team sheet, the best player of the team marked; a tap opens
 * the player's sheet (where the user can release his own players; a rival's are not his).
 */
public class FichaEquipoRosterPlayersAdapter extends BaseAdapter {
	private final FichaEquipo fragment;
	private final MiInterfaz miInterfaz;
	private final int idFranquicia;
	private final boolean rival;
	private final PositionType position;
	private final List<Footballer> players = new ArrayList<>();
	private int bestPlayerId;

	public FichaEquipoRosterPlayersAdapter(FichaEquipo fragment, MiInterfaz miInterfaz, int idFranquicia, boolean rival, PositionType position) {
		this.fragment = fragment;
		this.miInterfaz = miInterfaz;
		this.idFranquicia = idFranquicia;
		this.rival = rival;
		this.position = position;
	}

	public void add(List<Footballer> footballers) {
		players.addAll(footballers);
		notifyDataSetChanged();
	}

	public void setBestPlayerId(int bestPlayerId) {
		this.bestPlayerId = bestPlayerId;
		notifyDataSetChanged();
	}

	public int getPlayersShowingCount() {
		return players.size();
	}

	@Override
	public int getCount() {
		return players.size();
	}

	@Override
	public Footballer getItem(int i) {
		return players.get(i);
	}

	@Override
	public long getItemId(int i) {
		return players.get(i).getId();
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View v = convertView != null ? convertView : Layer.inflar(fragment.getActivity(), R.layout.item_ficha_de_equipo_jugador, parent, false);
		final Footballer footballer = players.get(i);
		((TextView) v.findViewById(R.id.item_ficha_de_equipo_jugador_tv_nombre)).setText(footballer.getNickname());
		((TextView) v.findViewById(R.id.item_ficha_de_equipo_jugador_tv_valor)).setText(Functions.formatNumber(footballer.getPlayerValue()));
		v.findViewById(R.id.item_ficha_de_equipo_jugador_iv_best).setVisibility(footballer.getId() == bestPlayerId ? View.VISIBLE : View.GONE);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openPlayer(footballer);
			}
		});
		return v;
	}

	/** The user's own player comes whole from the roster; a rival's is what his team sheet holds. */
	private void openPlayer(Footballer footballer) {
		String jugador = rival ? UserManager.getInstance().getGson().toJson(footballer) : getJugador(footballer.getId()).getJSONObjectRaw().toString();
		Bundle b = new Bundle();
		b.putString(FichaJugador.JUGADOR_VALUE, jugador);
		b.putBoolean(FichaJugador.EXTRA_ISMINE, !rival);
		b.putBoolean(FichaJugador.RELEASE_AVAIABLE, !rival);
		b.putInt(FichaJugador.EXTRA_ID_FRANQUICIA, idFranquicia);
		FichaJugador fichaJugador = new FichaJugador();
		fichaJugador.setArguments(b);
		miInterfaz.cambiarDeFragment(fichaJugador);
	}

	/** The player of this adapter's position, from the roster sorted by FichaEquipoRosterManager. */
	private Jugador getJugador(int id) {
		FichaEquipoRosterManager manager = new FichaEquipoRosterManager(miInterfaz, Plantilla.getInstance().getJSONPlantilla());
		List<Jugador> list = position == PositionType.GOALKEEPER ? manager.getGoalkeepersList()
				: position == PositionType.DEFENSE ? manager.getDefensesList()
				: position == PositionType.MIDFIELDER ? manager.getMidfieldsList() : manager.getForwardsList();
		for (Jugador j : list)
			if (j.getId() == id)
				return j;
		return null;
	}
}
