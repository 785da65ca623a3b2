package com.alnevia.sportrecord.util;

/**
 * System.getProperty makes these fields non-constant, so they are initialized in textual order:
 * SERVER must stay declared above every URL built from it, and URL_PREFIX above the endpoints that
 * use it.
 */
public class Constants {
	// 版本号
	public static final String APP_VERSION_NUMBER = "2.7";


	/**
	 * 服务器地址（主机:端口），取自系统属性 sportrecord.server
	 */
	public static final String SERVER = System.getProperty("sportrecord.server", "203.0.113.10:8989");

	// 更新
	public static final String URL_UPDATE = "http://" + SERVER + "/TyjPhone/appver.action?";
	/**
	 * 接口地址前缀
	 */
	public static final String URL_PREFIX = "http://" + SERVER + "/TyjPhone/";

	// 登录
	public static final String URL_LOGIN = URL_PREFIX + "userLogin.action?";

	// 注册
	public static final String URL_REGIST = URL_PREFIX + "userRegister.action?";

	// 注销
	public static final String URL_LOGOUT = URL_PREFIX + "userLogOut.action?";
	/**
	 * 上传推送token
	 */
	public static final String URL_UPLOAD_TOKEN = URL_PREFIX + "updateToken.action?";
	// 个人信息
	public static final String URL_SELFINFO =URL_PREFIX
			+ "getInfo.action?";
	/**
	 * 排行榜
	 */
	public static final String URL_RANK_LIST = URL_PREFIX + "userRanking.action?";
	/**
	 * 运动数据查询
	 */
	public static final String URL_SPORT_DATA = URL_PREFIX
			+ "getMySportsData.action?";
	/**
	 * 运动历史里程查询
	 */
	public static final String URL_HISTORY = URL_PREFIX + "hisSport.action?";
	/**
	 * 上传图片
	 */
	public static final String URL_UPDATE_LOGO = URL_PREFIX + "updatePic.action?";
	/**
	 * 修改个人信息（包括头像）
	 */
	public static final String URL_UPDATE_SELF_MESSAGE = URL_PREFIX + "updateUser.action?";
	/**
	 * 修改密码
	 */
	public static final String URL_UPDATE_PASSWORD = URL_PREFIX + "updatePwd.action?";
	/**
	 * 上传位置信息
	 */
	public static final String URL_ADD_LOCATION = URL_PREFIX + "bpup.action?";
	/**
	 * 上传运动数据
	 */
	public static final String URL_UPLOAD_SPORT = URL_PREFIX + "dataUpload.action?";
	/**
	 * 报名接口
	 */
	public static final String URL_USER_SING_UP = URL_PREFIX + "signUp.action?";
	/**
	 * 用户报名列表
	 */
	public static final String URL_SING_UP_LIST = URL_PREFIX + "getBaoMingList.action?";
	/**
	 * 取消报名接口
	 */
	public static final String URL_CANCLE_UP_LIST = URL_PREFIX + "cancleSignUp.action?";
	/**
	 * 数据总上报接口
	 */
	public static final String URL_GET_MYREPORT_SUBMIT_DATA = URL_PREFIX + "addMyReportData.action?";
	/**
	 * 个人空间
	 */
	public static final String URL_GET_MYREPORTLISTDATA = URL_PREFIX + "getMyReportListData.action?";

	/** 用户关注接口 **/
	public static final String URL_USER_ATTENTION = URL_PREFIX + "userAttention.action?";
	/** 用户取消关注接口 **/
	public static final String URL_USER_UNATTENTION = URL_PREFIX + "userCancleAttention.action?";

	/** 用户类别列表接口 **/
	public static final String URL_USER_KIND_LIST = URL_PREFIX + "getUserKindList.action?";

	/** 运动历史地图 **/
	public static final String URL_SPORT_HISTORY = URL_PREFIX + "yyGpsLocation.action?";
	/** 运动历史记录 **/
	public static final String URL_SPORT_HISTORY_LIST = URL_PREFIX + "getUserTrack.action?";

	/** 公告列表接口 **/
	public static final String URL_NOTICE_LIST = URL_PREFIX + "noticeList.action?";

	/** 我的二维码页面 **/
	public static final String URL_BARCODE = "http://" + SERVER + "/html/notice/ewm.html";

}
