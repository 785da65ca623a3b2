/*
 * Holds one sign-up slot: an item id, a date and time as text, and three Integer values for
 * allowed people, registration number and a has-joined value. The single constructor sets all six
 * fields in declaration order, and setters may replace them.
 */
package com.alnevia.sportrecord.bean;

public class SignUpBean {
	private String item_id;

	private String medical_date;

	/**
	 * allow_people_number, registration_number and hasjoin are boxed Integers and may be null.
	 * Unboxing a null one into an int throws NullPointerException.
	 */
	private Integer allow_people_number;

	private String medical_time;

	private Integer registration_number;

	private Integer hasjoin;

	/**
	 * Stores each argument unchanged. Nothing checks one count against another or that the date
	 * and time strings are well formed.
	 */
	public SignUpBean(String item_id, String medical_date, Integer allow_people_number, String medical_time, Integer registration_number, Integer hasjoin) {
		super();
		this.item_id = item_id;
		this.medical_date = medical_date;
		this.allow_people_number = allow_people_number;
		this.medical_time = medical_time;
		this.registration_number = registration_number;
		this.hasjoin = hasjoin;
	}

	public String getItem_id() {
		return item_id;
	}

	public void setItem_id(String item_id) {
		this.item_id = item_id;
	}

	public String getMedical_date() {
		return medical_date;
	}

	public void setMedical_date(String medical_date) {
		this.medical_date = medical_date;
	}

	public Integer getAllow_people_number() {
		return allow_people_number;
	}

	public void setAllow_people_number(Integer allow_people_number) {
		this.allow_people_number = allow_people_number;
	}

	public String getMedical_time() {
		return medical_time;
	}

	public void setMedical_time(String medical_time) {
		this.medical_time = medical_time;
	}

	public Integer getRegistration_number() {
		return registration_number;
	}

	public void setRegistration_number(Integer registration_number) {
		this.registration_number = registration_number;
	}

	public Integer getHasjoin() {
		return hasjoin;
	}

	public void setHasjoin(Integer hasjoin) {
		this.hasjoin = hasjoin;
	}

}
