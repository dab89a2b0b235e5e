/*
 * Stores the logged-in user as a row in a local database table and runs login and logout against
 * the server. Each login path builds request parameters and calls DataAcquirer synchronously, then
 * hands the result to saveUser, which stores it only when it carries a member id. The asynchronous
 * variants wrap those calls in a Job submitted to DataRequestThreadPool; onPostRun then reports
 * success or failure through LoginInterface. Logout deletes the local row before telling the
 * server. A lazily created singleton holds the Context used for every database call.
 */
package com.ixderex.music.login;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.SDKEngine;
import com.ixderex.music.helper.DataAcquirer;
import com.ixderex.music.login.db.DBConfig;
import com.ixderex.music.login.db.DBHelper;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.oauth.OAuthManager;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.MD5Util;
import com.ixderex.utils.TextUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户登录
 *
 */
public class LoginManager {
	/** 用户验证成功 */
	public static final int CHECKUSER_CODE_OK = 0;
	public static final int CHECKUSER_CODE_ERROR = 8;
	/** 手机号码已经绑定过了 */
	public static final int USER_NORMALIZE_HAS_BIND = 23200;
	public static final int USER_NO_BIND_BAIDU = 23201;
	/** 无效手机号 */
	public static final int USER_WRONG_PHONE = 23202;
	/** 手机号已被绑定 */
	public static final int USER_PHONE_USED = 23203;
	/** 邮箱账号已被占用 */
	public static final int USER_EMAIL_USED = 23204;
	/** 无效邮箱账号 */
	public static final int USER_WRONG_EMAIL = 23205;
	/** 无效验证码 */
	public static final int USER_NORMALIZE_WRONG_CAPTCHA = 23206;
	/** 无效密码 */
	public static final int USER_NORMALIZE_WEAK_PASSWORD = 23207;

	private static LoginManager instance;
	private static final String THREAD_NAME = "Job";
	private static final String TAG = LoginManager.class.getName();
	private Context mContext;

	/** 登录结果回调 */
	public interface LoginInterface{
		void onLoginSuccess(User user);
		void onLoginFailed();
		void onCancel();
	}
	/** 用户绑定相关回调 */
	public interface UserBindListener{
		void onCheckUserInfo(int code);
		void onBindCode(int code);
		void onSendBindCode(int code);
	}

	private LoginManager(Context context) {
		mContext = context;
	}

	/**
	 * Returns the existing instance if there is one; otherwise it builds one from SDKEngine's
	 * context. Once an instance exists, later calls to either getInstance overload ignore their
	 * context.
	 */
	public static LoginManager getInstance() {
		if(instance != null){
			return instance;
		}
		synchronized(LoginManager.class){
			instance = new LoginManager(SDKEngine.getInstance().getContext());
		}
		return instance;
	}

	public static LoginManager getInstance(Context context){
		if(instance != null){
			return instance;
		}
		synchronized(LoginManager.class){
			instance = new LoginManager(context);
		}
		return instance;
	}

	/**
	 * Returns early when no user is stored. The local row is deleted before the server request, so
	 * local logout happens even if the request fails; the server's reply is discarded.
	 */
	private void logoutSync(Context context) {
		LogUtil.d(TAG, "logoutSync");
		User user = getUser();
		if (user == null) {
			LogUtil.i(TAG, "未登录");
			return;
		}
		clearUser(user);
		// 服务器
		Map<String, String> params = new HashMap<String, String>();
		params.put("memberid", user.getMemberId());
		params.put("devicetype", "AndroidClient");

		new DataAcquirer<User>().acquire(context, ApiEndpoints.getInstance().logoutUrl, params, new User());
	}

	private void saveUser(User user) {
		// A result without a member id, such as the -909 OAuth failure, is not stored and leaves
		// the existing row untouched.
		if (TextUtil.isEmpty(user.getMemberId())) {
			return;
		}
		SDKEngine.getInstance().clearUser();


		ContentValues values = new ContentValues();
		values.put("puid", user.getUid());
		LogUtil.i(TAG, "saveUser:" + user.getUid());
		values.put("member_id", user.getMemberId());
		LogUtil.i(TAG, "saveUser:" + user.getMemberId());
		values.put("library_id", user.getLibraryID());
		values.put("subscription_plan_id", user.getSubscriptionplanId());
		LogUtil.i(TAG, "saveUser:" + user.getSubscriptionplanId());
		values.put("vip_end_time", user.getVipEndTime());
		LogUtil.i(TAG, "saveUser:" + user.getVipEndTime());
		values.put("space_total", user.getSpaceTotal());
		LogUtil.i(TAG, "saveUser:" + user.getSpaceTotal());
		// The used-space figure is computed through the user with this manager's context rather
		// than copied from a field, so the stored value reflects that call's result.
		int used = user.getSpaceUsed(mContext);
		values.put("space_used", used);
		LogUtil.i(TAG, "saveUser:" + used);
		// Insert time in epoch milliseconds; getUser never reads it back.
		values.put("added_time", System.currentTimeMillis());


		DBHelper.getInstance(mContext).insert(DBConfig.UserItemColumns.getContentUri(), values);
	}

	/**
	 * Deletes only rows whose member_id matches, so rows for other member ids stay.
	 */
	public void clearUser(User user) {
		DBHelper.getInstance(mContext).delete(DBConfig.UserItemColumns.getContentUri(), "member_id=?",
				new String[] { user.getMemberId() });
	}

	public User getUser() {
		Cursor cursor = null;
		User user = null;
		try {
			// Queries every row with no selection or sort order, and only the first row is turned
			// into a User.
			cursor = DBHelper.getInstance(mContext).query(DBConfig.UserItemColumns.getContentUri(), null, null, null, null);
			if (cursor != null) {
				// An empty table or a null cursor leaves user null, which callers such as
				// logoutSync read as not logged in.
				if(cursor.getCount()>0){
					cursor.moveToFirst();
					String puid =cursor.getString(cursor.getColumnIndexOrThrow("puid"));
					LogUtil.i(TAG, "getUser:" + puid);
					String memberId = cursor.getString(cursor.getColumnIndexOrThrow("member_id"));
					LogUtil.i(TAG, "getUser:" + memberId);
					String libraryid = cursor.getString(cursor.getColumnIndexOrThrow("library_id"));
					int subscriptionPlanId = cursor.getInt(cursor.getColumnIndexOrThrow("subscription_plan_id"));
					LogUtil.i(TAG, "getUser:" + subscriptionPlanId);
					String vipEndTime = cursor.getString(cursor.getColumnIndexOrThrow("vip_end_time"));
					LogUtil.i(TAG, "getUser:" + vipEndTime);
					int spaceTotal = cursor.getInt(cursor.getColumnIndexOrThrow("space_total"));
					LogUtil.i(TAG, "getUser:" + spaceTotal);
					int spaceUsed = cursor.getInt(cursor.getColumnIndexOrThrow("space_used"));
					LogUtil.i(TAG, "getUser:" + spaceUsed);



					user = new User(puid,memberId,libraryid,subscriptionPlanId,spaceTotal,spaceUsed,vipEndTime);

				}

			}
		} finally {
			// Closing in finally also releases the cursor when getColumnIndexOrThrow throws for a
			// missing column.
			if (cursor != null) {
				cursor.close();
			}
		}
		return user;
	}

	/**
	 * Blocks the calling thread for OAuth validation and the network request, so it must run off
	 * the UI thread; the asynchronous overload does this through a Job.
	 */
	public User loginByPartnerUID(Context context, String puid) {
		LogUtil.i(TAG, "loginByPartnerUID");
		User user = new User(puid);

		boolean validateOAuth = OAuthManager.getInstance(context).validateOAuth(context);
		// OAuth 过程出错
		if (!validateOAuth) {
			LogUtil.i(TAG, "validateOAuth error");
			user.setErrorCode(-909);
			user.setErrorDescription("server oauth error");
			return user;
		}

		String deviceCode = DeviceId.getIMEI(context);

		// PKey算法，MD5(AccessToken + PUID + DeviceCode)
		String token = OAuthHelper.getToken().getAccessToken();
		// The key input is the access token, the partner uid and the device code, concatenated in
		// that order with no separators; changing the order changes the hash the server checks.
		StringBuilder sb = new StringBuilder(token).append(puid).append(deviceCode);
		String pkey = MD5Util.encode(sb.toString());

		Map<String, String> params = new HashMap<String, String>();
		params.put("PUID", puid);
		params.put("DeviceCode", deviceCode);
		params.put("PKey", pkey);

		DataAcquirer<User> acquirer = new DataAcquirer<User>();
		user =acquirer.acquire(context, ApiEndpoints.getInstance().partnerLoginUrl, params, user, 0L, 3);
		saveUser(user);
		return user;
	}

	/**
	 * Runs the synchronous login on the pool; when listener is null the login still runs and its
	 * result is still saved.
	 */
	public void loginByPartnerUID(final Context context, final String puid, final LoginInterface listener) {
		LogUtil.i(TAG, "loginByPartnerUID");
		Job job = new Job() {
			User mUser;
			@Override
			protected void run() {
				mUser = loginByPartnerUID(context, puid);
			}
			@Override
			public void onPostRun() {
				if(listener!=null){
					// Failure is judged only by a missing result or an empty member id, so a
					// returned user with an error code and no member id is reported as failed.
					if (mUser == null || TextUtil.isEmpty(mUser.getMemberId())) {
						listener.onLoginFailed();
					} else {
						listener.onLoginSuccess(mUser);
					}
				}
			}
		};
		DataRequestThreadPool.submit(job);
	}


	/**
	 * Only the server notice and local deletion happen in the background; onPostRun just logs, so
	 * callers get no completion callback.
	 */
	public void logoutAsync(final Context context) {
		LogUtil.d(TAG, "logoutAsync");
		Job job= new Job(){

			@Override
			protected void run() {
				logoutSync(context);
			}
			@Override
			public void onPostRun() {
				LogUtil.i(THREAD_NAME, "用户已注销");
			}

		};
		DataRequestThreadPool.submit(job);

	}

	/**
	 * Unlike the partner login, this path sends the ticket and device code without any OAuth check
	 * or derived key.
	 */
	public User userLoginByLXTicket(Context context, String lpsust) {
		LogUtil.i(TAG, "userLoginByLXTicket");

		User user = new User(lpsust);
		String deviceCode = DeviceId.getIMEI(context);
		Map<String, String> params = new HashMap<String, String>();
		params.put("lpsust", lpsust);
		params.put("devicecode", deviceCode);
		DataAcquirer<User> acquirer = new DataAcquirer<User>();
		user =acquirer.acquire(context, ApiEndpoints.getInstance().ticketLoginUrl, params, user, 0L, 3);
		saveUser(user);
		return user;
	}


	/**
	 * Uses the same success rule as the partner login: the listener gets onLoginSuccess only when
	 * the returned user has a non-empty member id.
	 */
	public void userLoginByLXTicket(final Context context, final String lpsust, final LoginInterface listener) {

		Job job = new Job() {
			User mUser;
			@Override
			protected void run() {
				mUser = userLoginByLXTicket(context, lpsust);
			}
			@Override
			public void onPostRun() {
				if(listener!=null){
					if (mUser == null || TextUtil.isEmpty(mUser.getMemberId())) {
						listener.onLoginFailed();
					} else {
						listener.onLoginSuccess(mUser);
					}
				}

			}
		};
		DataRequestThreadPool.submit(job);
	}


}
