package com.alnevia.sportrecord.bean;

import java.util.List;

/** A sport's track as yyGpsLocation answers it; Gson fills it by these field names */
public class SportMapPointBean {
	private String hour;
	private List<PointBean> response;

	public String getHour() {
		return hour;
	}

	public List<PointBean> getResponse() {
		return response;
	}

	public static class PointBean {
		/** [longitude, latitude] */
		private List<Double> location;

		public List<Double> getLocation() {
			return location;
		}
	}
}
