package com.fennenex.busevents.teamfile;

/** The roster shown in the team sheet changed. */
public class UpdateTeamFileRoster {
}
