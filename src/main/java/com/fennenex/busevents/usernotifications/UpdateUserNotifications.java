package com.fennenex.busevents.usernotifications;

import java.util.Calendar;

/** Asks to schedule a local notification with the given id, time and text. */
public class UpdateUserNotifications {
	private final String alarmId;
	private final Calendar when;
	private final String message;

	public UpdateUserNotifications(String alarmId, Calendar when, String message) {
		this.alarmId = alarmId;
		this.when = when;
		this.message = message;
	}

	public String getAlarmId() {
		return alarmId;
	}

	public Calendar getWhen() {
		return when;
	}

	public String getMessage() {
		return message;
	}
}
