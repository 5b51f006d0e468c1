package com.fennenex.busevents.alarm;

/** Asks to cancel the local alarm with the given id ("<tipo>#<id>"). */
public class UpdateCancelAlarm {
	private final String alarmId;

	public UpdateCancelAlarm(String alarmId) {
		this.alarmId = alarmId;
	}

	public String getAlarmId() {
		return alarmId;
	}
}
