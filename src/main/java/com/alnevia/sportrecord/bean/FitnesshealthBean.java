package com.alnevia.sportrecord.bean;

import java.util.List;

/** A health report as getMyReportListData answers it; Gson fills it by these field names */
public class FitnesshealthBean {
	private String name;
	private String report_date;
	private List<url_attachBean> url_attach;

	public String getName() {
		return name;
	}

	public String getReport_date() {
		return report_date;
	}

	public List<url_attachBean> getUrl_attach() {
		return url_attach;
	}

	public static class url_attachBean {
		private String url;

		public String getUrl() {
			return url;
		}
	}

	public static class httpFitnesshealthBean {
		private List<FitnesshealthBean> response;

		public List<FitnesshealthBean> getResponse() {
			return response;
		}
	}
}
