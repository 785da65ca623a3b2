/*
 * Holds one notice entry: the constructor fixes its username, title, create_time and url strings,
 * and the getters only read them back, with no setters.
 */
package com.alnevia.sportrecord.bean;

public class NoticeItemBean {
	private String username;
	private String title;
	private String create_time;
	private String url;

	public NoticeItemBean(String username, String title, String create_time, String url) {
		this.username = username;
		this.title = title;
		this.create_time = create_time;
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public String getTitle() {
		return title;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getUrl() {
		return url;
	}
}
