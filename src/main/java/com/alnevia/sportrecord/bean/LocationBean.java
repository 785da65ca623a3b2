/*
 * Holds one location sample (a time string, longitude, latitude and an integer source flag), built
 * directly or from a Baidu BDLocation through setGPSData. toString joins the four values with
 * commas.
 */
package com.alnevia.sportrecord.bean;

import com.baidu.location.BDLocation;

public class LocationBean
{
	private String mTime = null;

	private double mLng = 0.0;

	private double mLat = 0.0;

	private int  mIsGPS = 0;


	public LocationBean locationBean;

	public LocationBean(String time, double lng, double lat, int isGPS)
	{
		super();
		this.mLng = lng;
		this.mLat = lat;


		this.mTime = time;

		this.mIsGPS = isGPS;
	}

	public LocationBean()
	{
		super();
	}

	/*时间,经度,纬度,是否是GPS数据*/
	@Override
	public String toString()
	{
		StringBuffer buf = new StringBuffer();

		buf.append(mTime);
		buf.append(",");

		buf.append(mLng);

		buf.append(",");

		buf.append(mLat);

		buf.append(",");

		buf.append(mIsGPS);

		return buf.toString();
	}

	/**
	 * Builds a new bean instead of filling this one, keeps it in locationBean (replacing any
	 * earlier one) and returns it.
	 */
	public LocationBean setGPSData(BDLocation bdLocation)
	{
		// A GPS fix gets flag 0. Every other location type gets 1.
		if (bdLocation.getLocType() == BDLocation.TypeGpsLocation) // gps定位结果
		{
			locationBean = new LocationBean(bdLocation.getTime(), bdLocation.getLongitude(),
					bdLocation.getLatitude(), 0);
		}else{
			locationBean= new LocationBean(bdLocation.getTime(), bdLocation.getLongitude(),
					bdLocation.getLatitude(),  1);
		}

		return locationBean;

	}
}
