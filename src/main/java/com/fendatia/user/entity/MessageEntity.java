/*
 * One message: its content, a raw send_date, and conver_send_date, which MessageAdapter shows as
 * the row's date.
 */
package com.fendatia.user.entity;

public class MessageEntity {
	private String content;
	private String send_date;
	private String conver_send_date;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setSend_date(String send_date) {
		this.send_date = send_date;
	}

	public String getConver_send_date() {
		return conver_send_date;
	}

	public void setConver_send_date(String conver_send_date) {
		this.conver_send_date = conver_send_date;
	}
}
