/*
 * Holds one row of a ranking list: user id, name, avatar and sex, the row's count, mileage and
 * time as text, and an integer is_attention flag. The single constructor sets every field, and
 * setters may replace any of them afterwards.
 */
package com.alnevia.sportrecord.bean;

public class RankItemBean {
	
	private String cn ;
	
	private String count ;
	
	private String mileage ;
	
	private String sex ;
	
	private String time ;
	
	private String userheadpictrue ;
	
	private String userid ;
	
	private String username ;

	/**
	 * Assigns all nine values, including is_attention. As the only constructor, it leaves a field
	 * null only when the caller passes null.
	 */
	public RankItemBean(String cn, String count, String mileage, String sex, String time,
			String userheadpictrue, String userid, String username, int is_attention) {
		super();
		this.cn = cn;
		this.count = count;
		this.mileage = mileage;
		this.sex = sex;
		this.time = time;
		this.userheadpictrue = userheadpictrue;
		this.userid = userid;
		this.username = username;
		this.is_attention=is_attention;
	}

	public String getCn() {
		return cn;
	}

	public void setCn(String cn) {
		this.cn = cn;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getMileage() {
		return mileage;
	}

	public void setMileage(String mileage) {
		this.mileage = mileage;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUserheadpictrue() {
		return userheadpictrue;
	}

	public void setUserheadpictrue(String userheadpictrue) {
		this.userheadpictrue = userheadpictrue;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

	public int getIs_attention() {
		return is_attention;
	}

	/**
	 * Public as well as reachable through getIs_attention and setIs_attention, so code can change
	 * it either way. As a primitive int it can never be null.
	 */
	public int  is_attention;
	
}
