/*
 * Runs the SDK as a lazily built singleton that stores the app key, secret key, client interface
 * and context. It owns a Handler that dispatches job completion and timeout messages. Callers must
 * run one init overload before members that read the context or keys. Only the Application
 * overload also registers activity lifecycle callbacks and a 12-hour Timer, and these two together
 * drive the two statistics reports. Login state comes from LoginManager and is cached in mUser,
 * and destory closes the thread pools and tears down the timer and callbacks.
 */
package com.ixderex.music;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;

import com.ixderex.android.common.logging.Log;
import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.helper.PreferencesHelper;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.ixderex.music.manager.DatabaseThreadPool;
import com.ixderex.music.manager.ImageThreadPool;
import com.ixderex.music.manager.InstantThreadPool;
import com.ixderex.music.manager.Job;
import com.ixderex.music.manager.LyricThreadPool;
import com.ixderex.music.manager.MinPriorityThreadPool;
import com.ixderex.music.model.User;
import com.ixderex.music.oauth.OAuthHelper;
import com.ixderex.music.onlinedata.ApiEndpoints;
import com.ixderex.statistics.DauStatistics;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.Timer;
import java.util.TimerTask;

@Keep
public class SDKEngine {
    private static final String TAG = SDKEngine.class.getSimpleName();
    /** 通知完成*/
    public static final int MSG_FINISHED = 1;
    /** 通知超时*/
    public static final int MSG_TIMEOUT = 2;
    private static SDKEngine engine;
    /**
     * Static and replaced by each init call, so it is null until init has run.
     */
    private static Handler mHandler;
    private SDKInterface sdkInterface;
    private User mUser;
    private boolean isTest = true;
    private boolean isKor = false;
    private String appkey;
    private String secretKey;
    private String clientId;
    private Context mContext;
    // report Dau every 12 hours
    public static final long DAU_REPORT_TIME_INTERVAL = 3600 * 12 * 1000;
    /**
     * Set only by init(Application ...) and cleared again by destory.
     */
    private static Timer mDauTimer = null;
    private static TimerTask mDauSendTask = null;
    /** remind alive activity's number*/
    private static int activityNum = 0;
    /** Every launcher need to send Dau to server*/
    private static boolean hasReported = false;
    private static final String ONLYWIFICONNECT = "ONLY_WIFI_CONNECT";
    private Application mApplication;
    /**
     * Built once at class load and shared, so destory unregisters the very instance that init
     * registered.
     */
    private static Application.ActivityLifecycleCallbacks mActivityLifecycleCallbacks = getActivityLifecycleCallbacks();
    /**
     * ActivityLifecycleCallbacks first appears at API level 14, hence the target annotation.
     */
    @TargetApi(14)
    private static Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                // Clamped so that a stop without a matching start cannot leave the count negative.
                activityNum--;
                if (activityNum <= 0) {
                    activityNum = 0;
                }
            }
            
            @Override
            public void onActivityStarted(Activity activity) {
                activityNum++;
                LogUtil.d(TAG, "[onActivityStarted] " + activityNum + " " + activity.toString());
                // Every start asks for the open report, but startReport sends it only while
                // hasReported is false.
                SDKEngine.startReport();
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
            
            @Override
            public void onActivityResumed(Activity activity) {
                
            }
            
            @Override
            public void onActivityPaused(Activity activity) {
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {
                // LogUtil.flush runs whenever any activity is destroyed, not only the last one.
                LogUtil.flush();
            }
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                
            }
        };
    }
    /**
     * 获取SDKEngine的单例
     *
     * @return SDKEngine的单例
     */
    public static SDKEngine getInstance() {
        // The fast path skips the lock once the instance exists; the second null check inside the
        // lock stops two threads from each building one.
        if (engine != null) {
            return engine;
        } else {
            synchronized (SDKEngine.class) {
                if (engine == null) {
                    engine = new SDKEngine();
                }
            }
            return engine;
        }
    }

    /**
     * Sets up the context, the Handler and the CacheManager; a null context is only logged, not
     * rejected.
     */
    private void init(Context mContext) {
        Log.i(TAG, "init context");
        if (mContext == null) {
            Log.i(TAG, "context is null");
        }
        this.mContext = mContext;
        // Handler(Callback) binds to the calling thread's Looper, so init must run on a thread
        // that has one, such as the main thread.
        Log.i(TAG, "init Handler");
        // 初始化Handler
        mHandler = new Handler(new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_FINISHED:
                        // Expects the Job in msg.obj, and onPostRun then runs on the Handler's
                        // thread.
                        Job job = (Job) msg.obj;
                        if (job != null) {
                            job.onPostRun();
                        }
                        break;
                    case MSG_TIMEOUT:
                        Job job2 = (Job) msg.obj;
                        if (job2 != null) {
                            // onTimeOut fires only for an unfinished job, but cancel runs either
                            // way, so a job that already finished is cancelled too.
                            if (!job2.isFinish()) {
                                LogUtil.d("ThreadPool", job2.getName() + " time out!");
                                job2.onTimeOut();
                            }
                            // cancel
                            job2.cancel();
                        }
                }
                // Returning true marks every message as handled, including unknown what values.
                return true;
            }

        });
        Log.i(TAG, "init CacheManager");
        CacheManager.getInstance().init(mContext, null);
    }

    /**
     * 获取SDK服务器发生请求用到的platform
     *
     * @return 返回SDK服务器发生请求用到的platform
     */
    public String getAppkey() {
        return appkey;
    }

    public Context getContext() {
        return mContext;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * 获取SDKInterface,SDKInterface是实现SDK-App交互的接口，是由客户端实现并与SDK绑定的接口
     *
     * @return SDKInterface,SDKInterface是实现SDK-App交互的接口
     */
    public SDKInterface getInterface() {
        return sdkInterface;
    }

    /**
     * 获取用户的member_id，未登录时返回默认的离线id
     *
     * @return 用户的member_id
     */
    public String getMemberId() {
        // Falls back to the fixed offline id string when no user is available; isLogin compares
        // against this same string.
        return getUser() == null ? "1F260D9130C6E4C8" : getUser().getMemberId();
    }

    public int getSDKVersion() {
        return 2010154;
    }

    /**
     * 获取SDK服务器发生请求用到的secretKey
     *
     * @return 返回SDK服务器发生请求用到的secretKey
     */
    public String getSecretKey() {
        return secretKey;
    }

    /**
     * 获取用户实体，如果用户处于登录状态就返回用户的UserInfo，否则就返回null
     *
     * @return 用户实体，如果用户处于登录状态就返回用户的UserInfo，否则就返回null
     */
    public User getUser() {
        // Lazily fills mUser from LoginManager; once set, it is reused until logoutUser or
        // clearUser resets it.
        if (mUser == null) {
            mUser = LoginManager.getInstance().getUser();
        }
        return mUser;
    }

    /**
     * 初始化接口，与appkey和secretKey绑定
     *
     * @param context      上下文环境，推荐使用<b>ApplicationContext</b>
     * @param appkey       通行证appkey
     * @param secretKey    通行证secretKey
     * @param sdkInterface SDK接口，实现SDK内部与客户端App交互
     */
    public void init(Context context, String appkey, String secretKey,
                     String deviceID, SDKInterface sdkInterface) {
        // The context, Handler and cache are set up before the checks, so they stay set even if an
        // argument check below throws.
        init(context);
        if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
            throw new IllegalArgumentException("the appkey or secretkey is invalid");
        }
        if (TextUtil.isEmpty(deviceID)) {
            throw new NullPointerException("deviceId is null");
        }
        if (sdkInterface == null) {
            throw new NullPointerException("sdk interface is null");
        }
        DeviceId.setDeviceId(deviceID);
        // Only the part before the first underscore is kept, so "abc_def" becomes "abc". If the
        // split returns no parts, as it does for "_", the earlier appkey stays.
        String[] temp = appkey.split("_");
        if (temp.length > 0)
            this.appkey = temp[0];
        this.secretKey = secretKey;
        this.sdkInterface = sdkInterface;
        OAuthHelper.clearToken();
    }
    
    /**
     * 初始化接口，与appkey和secretKey绑定
     *
     * @param application   Application application
     * @param appkey       通行证appkey
     * @param secretKey    通行证secretKey
     * @param deviceID     设备id
     * @param sdkInterface SDK接口，实现SDK内部与客户端App交互
     */
    public void init(Application application, String appkey, String secretKey,
                     String deviceID, SDKInterface sdkInterface) {
        Log.i(TAG, "init application");
        // Stored so that destory can later unregister the lifecycle callbacks.
        mApplication = application;
        init(application.getApplicationContext());
        if (TextUtil.isEmpty(appkey) || TextUtil.isEmpty(secretKey)) {
            throw new IllegalArgumentException("the appkey or secretkey is invalid");
        }
        if (TextUtil.isEmpty(deviceID)) {
            throw new NullPointerException("deviceId is null");
        }
        if (sdkInterface == null) {
            throw new NullPointerException("sdk interface is null");
        }
        Log.i(TAG, "init appkey,secretkey,deviceid");
        DeviceId.setDeviceId(deviceID);
        String[] temp = appkey.split("_");
        if (temp.length > 0)
            this.appkey = temp[0];
        this.secretKey = secretKey;
        this.sdkInterface = sdkInterface;
        OAuthHelper.clearToken();
        // send mDAU message, every 12 hours send once if app's running
        Log.i(TAG, "start report");
        // Registered before any later activity start, so the first start after init sends the open
        // report.
        application.registerActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        mDauTimer = new Timer();
        mDauSendTask = new DauReportTask();
        // The first run comes one full interval after init (3600 * 12 * 1000 = 43,200,000 ms) and
        // then repeats at that period on the Timer's own background thread.
        mDauTimer.schedule(mDauSendTask, DAU_REPORT_TIME_INTERVAL, DAU_REPORT_TIME_INTERVAL);
    }
    
    /**
     * 判断是否是国外版SDK
     */
    public boolean isKor() {
        return isKor;
    }
    
    /**
     * 判断用户是否登录
     *
     * @return true表示用户已登录，false表示用户未登录
     */
    public boolean isLogin() {
        // Any member id other than the offline fallback counts as logged in.
        return !"1F260D9130C6E4C8".equals(getMemberId());
    }
    
    public boolean isOnlyWifiConnect(Context context) {
        // A null context answers false; otherwise the stored flag is read from preferences.
        return context != null ? PreferencesHelper.getPreferences(context)
                .getBoolean(ONLYWIFICONNECT) : false;
    }
    
    /**
     * 获取当前的是否是测试地址
     *
     * @return 返回当前的是否是测试地址
     */
    public boolean isTest() {
        return isTest;
    }
    
    /**
     * 注销当前用户
     */
    public void logoutUser() {
        // Starts the asynchronous logout, then drops the cached user so the next getUser asks
        // LoginManager again.
        LoginManager.getInstance().logoutAsync(mContext);
        mUser = null;

    }

    /**
     * 设置是否是国外版SDK，当前不生效
     * @param isKor
     */
    public void setKor(boolean isKor) {
    }
    
    public void setOnlyWifiConnect(boolean onlyWifiConnect) {
        // Uses the context stored by init, so init must have run first.
        PreferencesHelper.getPreferences(mContext).setBoolean(ONLYWIFICONNECT, onlyWifiConnect);
    }

    /**
     * 是否使用测试地址
     *
     * @param isTest 测试地址
     */
    public void setTest(boolean isTest) {
        // Clears the ApiEndpoints instance only on an actual change, so repeated calls with the
        // same value keep it.
        if (this.isTest != isTest) {
            this.isTest = isTest;
            ApiEndpoints.clearInstance();
        }
    }
    
    public void clearUser() {
        mUser = null;
    }
    
    /**
     * Closes all six thread pools, resets the activity count and stops the report timer so nothing
     * fires after teardown.
     */
    public void destory() {
        DatabaseThreadPool.close();
        DataRequestThreadPool.close();
        ImageThreadPool.close();
        InstantThreadPool.close();
        MinPriorityThreadPool.close();
        LyricThreadPool.close();
        activityNum = 0;
        if (mDauTimer != null) {
            mDauTimer.cancel();
            mDauTimer.purge();
            mDauTimer = null;
        }
        if (mDauSendTask != null) {
            mDauSendTask.cancel();
            mDauSendTask = null;
        }
        if (mApplication != null) {
            // Only the Application overload of init registers callbacks, so after the Context
            // overload mApplication is null and this is skipped.
            mApplication.unregisterActivityLifecycleCallbacks(mActivityLifecycleCallbacks);
        }
    }
    
    /**
     * Timer task that sends the periodic report and re-arms the open report.
     */
    private static class DauReportTask extends TimerTask {
        
        @Override
        public void run() {
            // DAU report type
            new DauStatistics(2000010);
            // Clearing the flag lets the next activity start send the open report again.
            hasReported = false;
        }
        
    }
    
    /**
     * Sends the open report at most once per timer period, because hasReported stays true until
     * DauReportTask clears it.
     */
    private static void startReport() {
        if (!hasReported) {
            hasReported = true;
            // SDK open report type
            new DauStatistics(2000011);
        }
    }
}
