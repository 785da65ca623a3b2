/*
 * Turns the server's JSONObject replies into beans, lists and string maps for the rest of the app.
 * Three small helpers read the common reply fields result, status and message, each with a fixed
 * default. Each parse method reads one reply shape, usually under the "response" key. Optional
 * fields are copied only when present, so an absent key leaves null or the stated default. Every
 * method catches JSONException and prints it rather than throwing: object and map parsers then
 * return null, list parsers return the items built so far, and the number helpers fall back to
 * their defaults.
 */
package com.alnevia.sportrecord.util;

import com.alnevia.sportrecord.bean.LoginBean;
import com.alnevia.sportrecord.bean.NoticeItemBean;
import com.alnevia.sportrecord.bean.RankItemBean;
import com.alnevia.sportrecord.bean.SportDataBean;
import com.alnevia.sportrecord.bean.SportHistoryItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {


	/**
	 * Returns true only when "result" reads as the string "1"; a null object, a missing key or any
	 * other value gives false.
	 */
	public static boolean getReturnJson(JSONObject json){
		boolean returnJson = false;
		if(json != null){
			try {
				if(json.getString("result").equals("1")){
					returnJson =  true;
				}
			} catch (JSONException e) {
			}
		}
		return returnJson;
	}

	/**
	 * Returns the integer "status", or 1 when the key is missing or cannot be read as an int;
	 * unlike getReturnJson it does not test json for null, so the caller must pass an object.
	 */
	public static int getReturnStatusJson(JSONObject json){
		int ret = 1;
		try {
			ret = json.getInt("status");
		} catch (JSONException e) {
		}
		return ret;
	}

	/**
	 * Returns "message", or the empty string when it is absent or unreadable, so callers can show
	 * it without a null check.
	 */
	public static String getReturnMessage(JSONObject json){
		String message = "";
		try {
			message = json.getString("message");
		} catch (JSONException e) {
		}
		return message;
	}

	/**
	 * 解析登录的json数据
	 *
	 * @param json
	 * @return
	 */
	public static LoginBean parseLoginJson(JSONObject json) {
		// Stays null unless the first element of the "response" array is reached, so a missing,
		// non-array or empty response yields null.
		LoginBean info = null;
		try {
			String tipTitle = null;
			// tiptitle is read from the top level of the reply, not from the response element.
			if (json.has("tiptitle")) {
				tipTitle = json.getString("tiptitle");
			}
			JSONObject loginJsonObject = null;
			// isNull is true for an absent key or a JSON null, and optJSONArray returns null when
			// the value is not an array, so getJSONArray below cannot fail on type.
			if (!json.isNull("response") && json.optJSONArray("response") != null) {
				JSONArray dataJsonArray = json.getJSONArray("response");

				if (dataJsonArray != null && dataJsonArray.length() != 0) {
					// Only the first array element is used; any further entries in the response
					// are ignored.
					loginJsonObject = dataJsonArray.getJSONObject(0);
					String headPicurl = null;
					String userId = null;
					String username = null;
					String kindId = null;
					if (loginJsonObject.has("userheadpictrue")) {
						headPicurl = loginJsonObject.getString("userheadpictrue");
					}
					if (loginJsonObject.has("userid")) {
						userId = loginJsonObject.getString("userid");
					}
					if (loginJsonObject.has("username")) {
						username = loginJsonObject.getString("username");
					}
					if (loginJsonObject.has("kindid")) {
						kindId = loginJsonObject.getString("kindid");
					}

					info = new LoginBean(headPicurl, userId, username, tipTitle,
							kindId);
				}
			}


			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return info;
		}
	}

	/**
	 * 解析个人信息的json数据
	 *
	 * @param json
	 * @return
	 */
	public static LoginBean parseInfoJson(JSONObject json) {
		LoginBean info = null;
		try {
			// The top-level total distance defaults to "0" when the reply omits it.
			String totalkilometre = "0";
			if (json.has("totalkilometre")) {
				totalkilometre = json.getString("totalkilometre");
			}
			String age = "0", breviarypictrue = null, cn = null, count = null, mileage = null, sex = null, time = null, userbirthday = null, userheadpictrue = null, userid = null, username = null;
			// City names default to the empty string and stay that way when the optional "city"
			// object or either of its keys is absent.
			String fromcity = "";
			String tocity = "";
			String kindname = null;
			String height = null;
			String weight = null;
			String unit = null;

			if (!json.isNull("city") && json.optJSONObject("city") != null) {
				JSONObject cityJsonObject = json.getJSONObject("city");
				if (cityJsonObject.has("fromcity")) {
					fromcity = cityJsonObject.getString("fromcity");
				}
				if (cityJsonObject.has("tocity")) {
					tocity = cityJsonObject.getString("tocity");
				}

			}


			// The bean is built only when "response" is a JSON object; otherwise the method
			// returns null even though city and totalkilometre were already read.
			if (!json.isNull("response") && json.optJSONObject("response") != null) {
				JSONObject responseJsonObject = json.getJSONObject("response");
				// age defaults to "0"; every other response field stays null when absent.
				if (responseJsonObject.has("age")) {
					age = responseJsonObject.getString("age");
				}
				if (responseJsonObject.has("breviarypictrue")) {
					breviarypictrue = responseJsonObject
							.getString("breviarypictrue");
				}
				if (responseJsonObject.has("cn")) {
					cn = responseJsonObject.getString("cn");
				}
				if (responseJsonObject.has("count")) {
					count = responseJsonObject.getString("count");
				}
				if (responseJsonObject.has("mileage")) {
					mileage = responseJsonObject.getString("mileage");
				}
				if (responseJsonObject.has("sex")) {
					sex = responseJsonObject.getString("sex");
				}
				if (responseJsonObject.has("time")) {
					time = responseJsonObject.getString("time");
				}
				if (responseJsonObject.has("userbirthday")) {
					userbirthday = responseJsonObject
							.getString("userbirthday");
				}
				if (responseJsonObject.has("userheadpictrue")) {
					userheadpictrue = responseJsonObject
							.getString("userheadpictrue");
				}
				if (responseJsonObject.has("userid")) {
					userid = responseJsonObject.getString("userid");
				}
				if (responseJsonObject.has("username")) {
					username = responseJsonObject.getString("username");
				}
				if (responseJsonObject.has("kindname")) {
					kindname = responseJsonObject.getString("kindname");
				}
				if (responseJsonObject.has("height")) {
					height = responseJsonObject.getString("height");
				}
				if (responseJsonObject.has("weight")) {
					weight = responseJsonObject.getString("weight");
				}
				if (responseJsonObject.has("unit")) {
					unit = responseJsonObject.getString("unit");
				}
				info = new LoginBean(totalkilometre, age, breviarypictrue, cn,
						count, mileage, sex, time, userbirthday,
						userheadpictrue, userid, username, fromcity, tocity,
						kindname, height, weight, unit);
			}
			return info;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 排行榜
	 *
	 * @param json
	 * @return
	 */
	public static List<RankItemBean> parseRankListJson(JSONObject json) {
		// The list is created before parsing, so the method never returns null; an empty list
		// means there was no response array or it had no rows.
		List<RankItemBean> newsBeanList = new ArrayList<RankItemBean>();

		try {
			if (!json.isNull("response") && json.optJSONArray("response") != null) {
				JSONArray responseJsonArray = json.getJSONArray("response");
				for (int i = 0; responseJsonArray != null
						&& i < responseJsonArray.length(); i++) {
					JSONObject jo = responseJsonArray.getJSONObject(i);
					// username defaults to "" while the other text fields default to null.
					String cn = null, count = null, mileage = null, sex = null, time = null, userheadpictrue = null, userid = null, username = "";
					if (jo.has("cn")) {
						cn = jo.getString("cn");
					}
					if (jo.has("count")) {
						count = jo.getString("count");
					}
					if (jo.has("mileage")) {
						mileage = jo.getString("mileage");
					}

					if (jo.has("sex")) {
						sex = jo.getString("sex");
					}
					if (jo.has("time")) {
						time = jo.getString("time");
					}
					if (jo.has("userheadpictrue")) {
						userheadpictrue = jo.getString("userheadpictrue");
					}
					if (jo.has("userid")) {
						userid = jo.getString("userid");
					}
					if (jo.has("username")) {
						username = jo.getString("username");
					}
					// is_attention is read as an int and defaults to 0 when absent.
					int isAttention = 0;
					if (jo.has("is_attention")) {
						isAttention = jo.getInt("is_attention");
					}


					RankItemBean bean = new RankItemBean(cn, count, mileage,
							sex, time, userheadpictrue, userid, username,isAttention);
					newsBeanList.add(bean);
				}
			}
		} catch (Exception e) {
			// A failure on row i leaves rows 0 to i-1 in the list, so a caller can receive a
			// partial ranking.
			e.printStackTrace();
		}
		return newsBeanList;
	}

	/**
	 * 页码
	 *
	 * @param json
	 * @return
	 */
	public static int getPageNumber(JSONObject json) {
		// Returns the top-level "page" integer, or 0 when it is absent or not an int.
		int pagenumber = 0;

		try {
			if (json.has("page")) {
				pagenumber = json.getInt("page");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return pagenumber;
	}


	/**
	 * 历史里程
	 *
	 * @param json
	 * @return
	 */
	public static Map<String, String> parseHistoryJson(JSONObject json) {
		Map<String, String> valuesMap = new HashMap<String, String>();
		try {
			// "response" must be an object; if it is missing, the JSONException makes the method
			// return null.
			JSONObject jsb = json.getJSONObject("response");
			String daka = null;
			// time defaults to "0"; the other three values default to null.
			String time = "0";
			String mileage = null;
			String dayCount = null;
			if (jsb.has("daka")) {
				daka = jsb.getString("daka");
			}
			if (jsb.has("time")) {
				time = jsb.getString("time");
			}
			if (jsb.has("mileage")) {
				mileage = jsb.getString("mileage");
			}
			if (jsb.has("daycount")) {
				dayCount = jsb.getString("daycount");
			}

			// The map always holds these four keys, even when a value is null, so a lookup can
			// find a null value but never a missing key.
			valuesMap.put("daka", daka);
			valuesMap.put("time", time);
			valuesMap.put("mileage", mileage);
			valuesMap.put("daycount", dayCount);
			return valuesMap;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * 解析运动数据
	 *
	 * @param json
	 * @return
	 */
	public static SportDataBean parseSportDataJson(JSONObject json) {

		String distencekilometre = null, ranking = null, emissions = null, memo = null, quality = null;
		String begincity = null;
		String endcity = null;
		String totalkilometre = null;

		try {
			// All four objects (response, rank, pm and sportnumber) are required; getJSONObject
			// throws if any is missing, and the method returns null.
			JSONObject jsb = json.getJSONObject("response");
			JSONObject rankJsonObject = jsb.getJSONObject("rank");
			if (rankJsonObject.has("distencekilometre")) {
				distencekilometre = rankJsonObject
						.getString("distencekilometre");
			}
			if (rankJsonObject.has("ranking")) {
				ranking = rankJsonObject.getString("ranking");
			}
			// emissions sits directly in response, not inside one of the nested objects.
			if (jsb.has("emissions")) {
				emissions = jsb.getString("emissions");
			}
			JSONObject memoJsonObject = jsb.getJSONObject("pm");
			if (memoJsonObject.has("memo")) {
				memo = memoJsonObject.getString("memo");
			}
			if (memoJsonObject.has("quality")) {
				quality = memoJsonObject.getString("quality");
			}
			JSONObject sportnumberJsonObject = jsb.getJSONObject("sportnumber");
			if (sportnumberJsonObject.has("fromcity")) {
				begincity = sportnumberJsonObject.getString("fromcity");
			}
			if (sportnumberJsonObject.has("tocity")) {
				endcity = sportnumberJsonObject.getString("tocity");
			}
			if (sportnumberJsonObject.has("totalkilometre")) {
				totalkilometre = sportnumberJsonObject.getString("totalkilometre");
			}

			SportDataBean bean = new SportDataBean(distencekilometre, ranking,
					emissions, memo, quality, begincity, endcity, totalkilometre);
			return bean;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}



	/**
	 * 公告
	 * @param json
	 * @return
	 */
	public static List<NoticeItemBean> parseNoticeListJson(JSONObject json) {
		List<NoticeItemBean> newsBeanList = new ArrayList<NoticeItemBean>();
		NoticeItemBean bean;

		try {
			if (!json.isNull("response")) {

				// There is no optJSONArray check here, so a present but non-array response throws;
				// the exception is caught below and the list comes back empty.
				JSONArray responseJsonArray = json.getJSONArray("response");

				for (int i = 0; responseJsonArray != null
						&& i < responseJsonArray.length(); i++) {
					JSONObject jo = responseJsonArray.getJSONObject(i);
					String username = null, title = null, create_time = null, url = null;
					if (jo.has("username")) {
						username = jo.getString("username");
					}
					if (jo.has("title")) {
						title = jo.getString("title");
					}
					if (jo.has("create_time")) {
						create_time = jo.getString("create_time");
					}
					if (jo.has("url")) {
						url = jo.getString("url");
					}

					bean = new NoticeItemBean(username, title, create_time, url);
					newsBeanList.add(bean);
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught; rows parsed before a bad element stay in the returned
			// list.
			e.printStackTrace();
		}

		return newsBeanList;
	}

	/**
	 * 解析运动历史数据
	 *
	 * @param json
	 * @return
	 */
	public static List<SportHistoryItemBean> parseSportHistoryListJson(JSONObject json) {
		List<SportHistoryItemBean> newsBeanList = new ArrayList<SportHistoryItemBean>();
		SportHistoryItemBean bean;

		try {
			if (!json.isNull("response")) {

				// A present but non-array response throws here, and the caught exception leaves
				// the list empty.
				JSONArray responseJsonArray = json.getJSONArray("response");

				for (int i = 0; responseJsonArray != null
						&& i < responseJsonArray.length(); i++) {
					JSONObject jo = responseJsonArray.getJSONObject(i);
					String mileage = null, startdate = null, userid = null, month = null, enddate = null;
					if (jo.has("mileage")) {
						mileage = jo.getString("mileage");
					}
					if (jo.has("startdate")) {
						startdate = jo.getString("startdate");
					}
					if (jo.has("userid")) {
						userid = jo.getString("userid");
					}
					if (jo.has("month")) {
						month = jo.getString("month");
					}
					if (jo.has("enddate")) {
						enddate = jo.getString("enddate");
					}

					bean = new SportHistoryItemBean(mileage, startdate, userid, month, enddate);
					newsBeanList.add(bean);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return newsBeanList;
	}

	/**
	 * Reads download_url, version and memo from the top level of the update reply, not from
	 * "response", and always puts all three keys, with null for absent ones; a JSONException
	 * discards the map and returns null.
	 */
	public static Map<String, String> parseUpdate(JSONObject json) {
		String download_url = null, version = null, memo = null;

		Map<String, String> valuesMap = new HashMap<String, String>();
		try {
			if (json.has("download_url"))
				download_url = json.getString("download_url");
			if (json.has("version"))
				version = json.getString("version");
			if (json.has("memo"))
				memo = json.getString("memo");

			valuesMap.put("download_url", download_url);
			valuesMap.put("version", version);
			valuesMap.put("memo", memo);
		} catch (JSONException e) {
			e.printStackTrace();
			valuesMap = null;
		}

		return valuesMap;
	}




}
