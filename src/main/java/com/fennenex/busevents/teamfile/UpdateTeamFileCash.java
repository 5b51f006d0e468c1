package com.fennenex.busevents.teamfile;

/** The cash shown in the team sheet changed. */
public class UpdateTeamFileCash {
}
