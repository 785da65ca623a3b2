/*
 * Holds one sport record as strings given to the constructor (mileage, start and end dates, userid
 * and month), with getters for the mileage and the two dates.
 */
package com.alnevia.sportrecord.bean;

public class SportHistoryItemBean {
	private String mileage;
	private String startdate;
	private String userid;
	private String month;
	private String enddate;

	public SportHistoryItemBean(String mileage, String startdate, String userid, String month, String enddate) {
		this.mileage = mileage;
		this.startdate = startdate;
		this.userid = userid;
		this.month = month;
		this.enddate = enddate;
	}

	public String getMileage() {
		return mileage;
	}

	public String getStartdate() {
		return startdate;
	}

	public String getEnddate() {
		return enddate;
	}
}
