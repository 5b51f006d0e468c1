/*
 * The two mission kinds, normal and tournament.
 */
package com.fennenex.tools;

public enum MissionTypes {
	TYPE_NORMAL, TYPE_TOURNAMENT
}
