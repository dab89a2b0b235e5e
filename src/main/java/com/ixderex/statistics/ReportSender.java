/*
 * Sends a report string as the "reportData" form parameter to a URL once OAuth validation
 * succeeds, and returns the integer "code" field of the JSON reply.
 */
package com.ixderex.statistics;

import android.content.Context;

import com.ixderex.music.SDKEngine;
import com.ixderex.music.net.HttpClientHelper;
import com.ixderex.music.oauth.OAuthManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ReportSender {
	
	public static int sendReport(String url,String reportData) {
		// The result stays -1 when validation fails or anything below throws, including a missing
		// or non-numeric "code". submitLog treats only 0 as success.
		int result = -1;
		Context context = SDKEngine.getInstance().getContext();
		if (OAuthManager.getInstance(context).validateOAuth(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("reportData", reportData);
			try {
				String response = HttpClientHelper.executeRequest(SDKEngine
						.getInstance().getContext(), url, params);
				JSONObject jsonResult = new JSONObject(response);
				if (jsonResult != null) {
					result = jsonResult.getInt("code");
				}
			} catch (Exception e) {
				StatisticsLog.logError("StatisticsReport",e.toString());
			}
		}
		return result;
	}
}
