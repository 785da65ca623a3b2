package com.alnevia.sportrecord.bean;

import java.util.List;

/** A user kind as getUserKindList answers it; Gson fills it by these field names */
public class UserKindBean {
	private String kind_id;
	private String name;

	public String getKind_id() {
		return kind_id;
	}

	public String getName() {
		return name;
	}

	public static class HttpUserKindBean {
		private List<UserKindBean> response;

		public List<UserKindBean> getResponse() {
			return response;
		}
	}
}
