/*
 * Wraps one ad entry as a JSONObject and exposes typed getters for its fields. Each getter reads
 * one key and, on any exception, prints the stack trace and returns a default: -1 for ints, 0 for
 * the score and "" for strings. Such an exception can come from a missing key, a wrong type or an
 * unparsed object. isEmpty treats an entry as empty when it has no id or has a non-empty null_url.
 * print dumps the public no-argument methods to standard output through reflection.
 */
package com.ixderex.tmead;

import android.support.annotation.Keep;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告运营位对象
 * 
 * 
 */
@Keep
public class ADInfo{
	/**
	 * Stays null when the constructor gets an empty string or invalid JSON; each getter then
	 * catches the resulting NullPointerException and returns its default.
	 */
	private JSONObject mJSONObject;

	public ADInfo(String entity) {

		if (!TextUtils.isEmpty(entity))
			parseJson(entity);

	}

	/**
	 * Needed by getMethodInfo, which builds a fresh instance through newInstance.
	 */
	public ADInfo() {
	}


	/**
	 * Copies this entry into a new instance by parsing its JSON text again, then invokes each kept
	 * public no-argument method twice: once to build the summary and once for its own println. If
	 * mJSONObject is null, the outer catch prints the trace and only an empty result line follows.
	 */
	@SuppressWarnings("unchecked")
	private void getMethodInfo() {
		StringBuffer mStringBuffer = new StringBuffer();

		try {
			Class cls = this.getClass();
			Object obj = cls.newInstance();
			((ADInfo) obj).parseJson(this.mJSONObject.toString());

			Method[] methods = cls.getMethods();

			for (Method method : methods) {
				String methodName = method.getName();
				// The declaring class prints as "class com.ixderex.tmead.ADInfo", so the contains
				// check keeps this class's methods and drops those inherited from Object.
				String ss = method.getDeclaringClass().toString();
				boolean hasNoPatameters = false;

				// 判断是否是本类的
				if (ss.contains("ADInfo")) {

					// 判断是否是无参的方法
					Class[] paramClass = method.getParameterTypes();
					// Methods with parameters are only listed by parameter type and then skipped;
					// isEmpty passes the filter, while getJsonData and print are excluded by name.
					int length = paramClass.length;
					if (length == 0) {
						hasNoPatameters = true;
					} else {
						for (Class param : paramClass) {
							String paramName = param.getName();
							System.out.println("参数名称:" + paramName);
						}
					}

					// 过滤不用的的方法
					if (!hasNoPatameters || methodName.contains("getMethodInfo") || methodName.contains("access") || methodName.contains("super") || methodName.contains("print") || methodName.contains("getJsonData")) {
                        continue;
                    }

					// 拼写字符串
					mStringBuffer.append(methodName).append(":").append(method.invoke(obj)).append("  \r\n");
					// 打印出来无参方法
					try {
						System.out.println("methodName: " + methodName + " : " + method.invoke(obj));
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
					System.out.println("*****************************");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("result: " + mStringBuffer.toString());
	}
	
	private void parseJson(String entity) {
			
		try {
			// A parse failure leaves the field as it was, which is null for a new instance.
			this.mJSONObject = new JSONObject(entity);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public int getAdType() {
		int result = -1;
		try {
			// Key missing or not convertible to an int gives -1, so -1 cannot be told apart from a
			// real value of -1.
			result = mJSONObject.getInt("ad_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getAdUrl() {
		String result = "";
		try {
			result = mJSONObject.getString("ad_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public double getAppScore(){
		double result = 0d;
		try {
			result = mJSONObject.getDouble("app_score");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getCUrl() {
		String result = "";
		try {
			result = mJSONObject.getString("c_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public int getCarouselNum() {
		int result = -1;
		try {
			result = mJSONObject.getInt("carousel_num");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getCloseReportUrl() {
		String result = "";
		try {
			result = mJSONObject.getString("close_report_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getCorporationImageName(){
		String result = "";
		try {
			result = mJSONObject.getString("corporation_image_name");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getCorporationLogo(){
		String result = "";
		try {
			result = mJSONObject.getString("corporation_logo");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public String getDesc() {
		String result = "";
		try {
			result = mJSONObject.getString("desc");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getEUrl() {
		String result = "";
		try {
			result = mJSONObject.getString("e_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getId() {
		String result = "";
		try {
			result = mJSONObject.getString("id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getJsonData() {
		String result = "";
		try {
			// Returns the whole entry as JSON text; print leaves it out of its dump.
			result = mJSONObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getNullUrl() {
		String result = "";
		try {
			result = mJSONObject.getString("null_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getPic() {
		String result = "";
		try {
			result = mJSONObject.getString("pic");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getPosition(){
		int result = -1;
		try {
			result = mJSONObject.getInt("position");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public int getProductType(){
		int result = -1;
		try {
			result = mJSONObject.getInt("product_type");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public String getThirdCUrl(){
		String result = "";
		try {
			result = mJSONObject.getString("third_c_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}

	public String getThirdEUrl(){
		String result = "";
		try {
			result = mJSONObject.getString("third_e_url");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;			
	}

	public String getTitle(){
		String result = "";
		try {
			result = mJSONObject.getString("title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;			
	}	
		
	public boolean isEmpty() {
		// For example, id "12" with no null_url key is not empty, since the missing key reads as
		// ""; id "12" with a non-empty null_url is empty, and a missing id is always empty.
		return TextUtils.isEmpty(getId()) || !TextUtils.isEmpty(getNullUrl());
	}

	public void print() {
		// Writes to standard output, not to the SDK log.
		getMethodInfo();
	}
}
