/*
 * Carries a user's profile and sport totals as text. Values are set by one of two overlapping
 * constructors and then read or changed through getters and setters. The short constructor sets
 * the avatar, id, name, tip title and kind id. The long one sets the other fields and repeats
 * avatar, id and name, but not tiptitle or kindid. Nothing is validated or converted, and any
 * field a constructor skips stays null until its setter is called.
 */
package com.alnevia.sportrecord.bean;

import java.io.Serializable;

/**
 * Serializable, so an instance can go through Java object serialization. Every field is a String,
 * so every field can be written that way.
 */
public class LoginBean implements Serializable{
	/**
	 * Numeric-looking values such as totalkilometre, age, count, mileage, height and weight are
	 * stored as strings. No parsing or range check happens in this class.
	 */
	private String totalkilometre ;
	
	private String age ;
	
	private String breviarypictrue ;
	
	private String cn ;
	
	private String count ;
	
	private String mileage ;
	
	private String sex ;
	
	private String time ;
	
	private String userbirthday ;
	
	private String userheadpictrue ;
	
	private String userid ;
	
	private String username ;
	
	private String fromcity ;
	
	private String tocity ;
	
	private String kindname ;

	public String getTiptitle() {
		return tiptitle;
	}

	public void setTiptitle(String tiptitle) {
		this.tiptitle = tiptitle;
	}

	/**
	 * Declared after its accessors. Java allows a field anywhere in the class body, so the order
	 * has no effect.
	 */
	private String tiptitle ;

	public String getKindid() {
		return kindid;
	}

	public void setKindid(String kindid) {
		this.kindid = kindid;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	/**
	 * kindid and tiptitle get values only from the five-argument constructor or their setters.
	 * After the long constructor both read as null.
	 */
	private String kindid ;
	
	private String height ;
	
	private String weight ;
	
	private String unit ;

	/**
	 * Leaves the other fields null. An instance built here therefore returns null from getters
	 * such as getAge or getMileage until their setters run.
	 */
	public LoginBean(String userheadpictrue,
	                 String userid,
	                 String username,
					 String tiptitle,
	                 String kindid
					 ){
		this.userheadpictrue=userheadpictrue;
		this.userid=userid;
		this.username=username;
		this.tiptitle=tiptitle;
		this.kindid=kindid;
	}


	/**
	 * Takes eighteen String arguments by position. Swapping two of them, for example fromcity and
	 * tocity, still compiles and silently stores each value in the other field.
	 */
	public LoginBean(String totalkilometre, String age, String breviarypictrue, String cn, String count, String mileage, String sex, String time, String userbirthday, String userheadpictrue, String userid, String username, String fromcity, String tocity, String kindname, String height, String weight, String unit) {
		super();
		this.totalkilometre = totalkilometre;
		this.age = age;
		this.breviarypictrue = breviarypictrue;
		this.cn = cn;
		this.count = count;
		this.mileage = mileage;
		this.sex = sex;
		this.time = time;
		this.userbirthday = userbirthday;
		this.userheadpictrue = userheadpictrue;
		this.userid = userid;
		this.username = username;
		this.fromcity = fromcity;
		this.tocity = tocity;
		this.kindname = kindname;
		this.height = height;
		this.weight = weight;
		this.unit = unit;
	}

	public String getTotalkilometre() {
		return totalkilometre;
	}

	public void setTotalkilometre(String totalkilometre) {
		this.totalkilometre = totalkilometre;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getBreviarypictrue() {
		return breviarypictrue;
	}

	public void setBreviarypictrue(String breviarypictrue) {
		this.breviarypictrue = breviarypictrue;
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

	public String getUserbirthday() {
		return userbirthday;
	}

	public void setUserbirthday(String userbirthday) {
		this.userbirthday = userbirthday;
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

	public String getFromcity() {
		return fromcity;
	}

	public void setFromcity(String fromcity) {
		this.fromcity = fromcity;
	}

	public String getTocity() {
		return tocity;
	}

	public void setTocity(String tocity) {
		this.tocity = tocity;
	}

	public String getKindname() {
		return kindname;
	}

	public void setKindname(String kindname) {
		this.kindname = kindname;
	}
}
