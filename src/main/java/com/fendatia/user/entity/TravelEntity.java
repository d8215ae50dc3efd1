/*
 * Data for one trip: its id, departure time, departure and destination text, and an int status
 * held alongside a display statusText.
 */
package com.fendatia.user.entity;

public class TravelEntity {
	private String uid;
	private String user_status;
	private String id;
	private String departure_time;
	private String departure;
	private String destination;
	/**
	 * statusText is set separately, and nothing here keeps it in step with this number.
	 */
	private int status;
	private String statusText;
	/**
	 * showHint and select are plain flags, false until set, with no link to status.
	 */
	private boolean showHint;
	private boolean select;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUser_status(String user_status) {
		this.user_status = user_status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDeparture_time() {
		return departure_time;
	}

	public void setDeparture_time(String departure_time) {
		this.departure_time = departure_time;
	}

	public String getDeparture() {
		return departure;
	}

	public void setDeparture(String departure) {
		this.departure = departure;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		this.statusText = statusText;
	}

	public boolean isShowHint() {
		return showHint;
	}

	public void setShowHint(boolean showHint) {
		this.showHint = showHint;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
