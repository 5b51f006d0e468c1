/*
 * Answers queries over one list of footballers: counts, the best by level or by value, lookup by
 * id, and new filtered lists by position or state. A null list becomes an empty one, so every
 * query still works, and the max searches then return null.
 */
package com.fennenex.data.roster;

import com.fennenex.data.Config;
import com.fennenex.data.footballer.Footballer;
import com.fennenex.data.footballer.PositionType;
import com.fennenex.data.footballer.StatusType;

import java.util.ArrayList;
import java.util.List;

/** The user's footballers (newer model). */
public class Roster {
	private final List<Footballer> footballers;

	public Roster(List<Footballer> footballers) {
		// The given list is kept rather than copied, so later changes to it show up in these
		// queries.
		this.footballers = footballers == null ? new ArrayList<Footballer>() : footballers;
	}

	public int getFootballersCount() {
		return footballers.size();
	}

	public int getMaxNumberOfFootballersInRoster() {
		return Config.config_max_jugadores_plantilla;
	}

	public Footballer getMaxLevelFootballer() {
		Footballer max = null;
		// The strict > keeps the first footballer on ties; for levels 5, 7, 7 the first of the two
		// 7s wins.
		for (Footballer f : footballers)
			if (max == null || f.getLevel() > max.getLevel())
				max = f;
		return max;
	}

	public Footballer getMaxPlayerValueFootballer() {
		Footballer max = null;
		for (Footballer f : footballers)
			if (max == null || f.getPlayerValue() > max.getPlayerValue())
				max = f;
		return max;
	}

	public Footballer getFootballerById(int id) {
		for (Footballer f : footballers)
			if (f.getId() == id)
				return f;
		return null;
	}

	public List<Footballer> getFootballersByPosition(PositionType position) {
		List<Footballer> list = new ArrayList<>();
		for (Footballer f : footballers)
			if (position == PositionType.ALL || f.getPositionType() == position)
				list.add(f);
		return list;
	}

	public List<Footballer> getFootballersByStatus(StatusType status) {
		List<Footballer> list = new ArrayList<>();
		for (Footballer f : footballers)
			if (f.getStatusType() == status)
				list.add(f);
		return list;
	}
}
