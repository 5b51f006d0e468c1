package com.fennenex.connect;

/** A parsed server answer: status (0 = OK), and the title and message of an error. */
public class ServerResponse {
	private int status;
	private String title = "";
	private String message = "";

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
