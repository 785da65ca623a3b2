/*
 * Holds one sport result: a trip distance, ranking, emissions, memo, quality, start and end city,
 * and a running total distance, all kept as text. The single constructor sets every field, and
 * setters may change any of them later.
 */
package com.alnevia.sportrecord.bean;

public class SportDataBean {
	/**
	 * distencekilometre and totalkilometre are separate strings. This class never derives one from
	 * the other, so a setter call on either leaves the other unchanged.
	 */
	private String distencekilometre;

	private String ranking;

	private String emissions;

	private String memo;

	private String quality;

	private String fromcity;

	private String tocity;

	private String totalkilometre;

	/**
	 * All eight arguments are positional Strings, so swapped arguments still compile. The order is
	 * distance, ranking, emissions, memo, quality, fromcity, tocity, totalkilometre.
	 */
	public SportDataBean(String distencekilometre, String ranking, String emissions, String memo, String quality, String fromcity, String tocity, String totalkilometre) {
		super();
		this.distencekilometre = distencekilometre;
		this.ranking = ranking;
		this.emissions = emissions;
		this.memo = memo;
		this.quality = quality;
		this.fromcity = fromcity;
		this.tocity = tocity;
		this.totalkilometre = totalkilometre;
	}

	public String getDistencekilometre() {
		return distencekilometre;
	}

	public void setDistencekilometre(String distencekilometre) {
		this.distencekilometre = distencekilometre;
	}

	public String getRanking() {
		return ranking;
	}

	public void setRanking(String ranking) {
		this.ranking = ranking;
	}

	public String getEmissions() {
		return emissions;
	}

	public void setEmissions(String emissions) {
		this.emissions = emissions;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getQuality() {
		return quality;
	}

	public void setQuality(String quality) {
		this.quality = quality;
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

	public String getTotalkilometre() {
		return totalkilometre;
	}

	public void setTotalkilometre(String totalkilometre) {
		this.totalkilometre = totalkilometre;
	}

}
