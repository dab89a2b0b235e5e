/*
 * Models a signed-in user. parse reads the member identity and the first subscription plan, taking
 * the plan ID, the expiry date and the monthly download limit from it. isVip needs a plan ID above
 * 2 and an expiry date later than the current time. The downloaded-song count is fetched through
 * BehaviorManager, either synchronously or through a callback. Each non-negative count is cached
 * in spaceUsed and written to the user database row that matches memberId, so memberId must be set
 * before a count is saved.
 */
package com.ixderex.music.model;

import android.content.ContentValues;
import android.content.Context;

import com.ixderex.music.login.db.DBConfig;
import com.ixderex.music.login.db.DBHelper;
import com.ixderex.music.onlinedata.BehaviorManager;
import com.ixderex.music.onlinedata.OnlineManagerEngine;
import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;
import com.ixderex.utils.TimeUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 简 介：用户信息
 */
public class User extends BaseObject {
	private final static String TAG = User.class.getSimpleName();

    /**
     * @功能： 获取the Used Space回调接口.
     */
    public interface GetSpaceUsedListener {
        /**
         * @param spaceUsed 已下载歌曲数量
         */
        public void onResult(int spaceUsed);
    }
    
    private String uid;
    private int userId;
    private String name;
    private String portrait;
    private String avatarBig;
    private String avatarSmall;
    private int level;
    private String vipStartTime;
    private String vipEndTime;
    private int userGedanNum;
    private int songCollectNum;
    private String memberId;
    private String libraryID;
    private int subscriptionplanId;
    
    /**
     * 已下载歌曲数量
     */
    private int spaceUsed;
    /**
     * 每月下载数量上限
     */
    private int spaceTotal;
    
    public User() {
    }
    
    public User(String uid) {
        this.uid = uid;
    }
    
    /**
     * Rebuilds a user from stored values; the name, avatar, level and count fields keep their
     * defaults.
     */
    public User(String uid, String memberId, String libraryID, int subscriptionplanId, int spaceTotal, int spaceUsed,
			String vipEndTime) {
		super();
		this.uid = uid;
		this.memberId = memberId;
		this.libraryID = libraryID;
		this.subscriptionplanId = subscriptionplanId;
		this.spaceTotal = spaceTotal;
		this.spaceUsed = spaceUsed;
		this.vipEndTime = vipEndTime;
	}

	/**
	 * Updates only the space_used column, in rows whose member_id equals this user's memberId.
	 */
	private void saveSpaceUsed(Context context) {
        ContentValues values = new ContentValues();
        values.put("space_used", spaceUsed);
        DBHelper dbHelper = DBHelper.getInstance(context);
        dbHelper.update(DBConfig.UserItemColumns.getContentUri(),
                values, "member_id=?", new String[] { getMemberId() });

    }
    
    private boolean valVipEndTime()
	{
		// The expiry text must match the "yyyy-MM-dd HH:mm:ss" pattern; a result of 0 is treated
		// as having no usable expiry, so the user is not a VIP.
		long vipEndTime = TimeUtil.parse(getVipEndTime(), "yyyy-MM-dd HH:mm:ss");
		LogUtil.i(TAG, "valVipEndTime vipEndTime=" + vipEndTime);
		if(0 == vipEndTime)
			return false;
		long cur = TimeUtil.currentTimeMillis();
		LogUtil.i(TAG, "valVipEndTime vipEndTime=" + cur);
		// The current time must be strictly before the expiry; at the same millisecond the result
		// is false.
		if(cur < vipEndTime)
			return true;
		
		return false;
	}
	
	
	@Override
	public long calculateMemSize(){
		long objSize = 0;
		
		// The eight fixed 4s (five here, then one and two more below) add a constant 32 to the
		// character counts, so a user whose only string is a uid "abc" gives 35.
		objSize += 4;
        objSize += 4;
        objSize += 4;
        objSize += 4;
        objSize += 4;
		objSize += uid == null ? 0 : uid.length();
		objSize += name == null ? 0 : name.length();
		objSize += portrait == null ? 0 : portrait.length();
		objSize += avatarBig == null ? 0 : avatarBig.length();
		objSize += avatarSmall == null ? 0 : avatarSmall.length();
		objSize += vipStartTime == null ? 0 : vipStartTime.length();
		objSize += vipEndTime == null ? 0 : vipEndTime.length();
		objSize += 4;
        objSize += memberId == null ? 0 : memberId.length();
        objSize += libraryID == null ? 0 : libraryID.length();
		objSize += 4;
		objSize += 4;
		
		return objSize;
	}
	
	public String getAvatarBig() {
		return avatarBig;
	}

	public String getAvatarSmall() {
		return avatarSmall;
	}

	public int getLevel() {
		return level;
	}
	
	public String getLibraryID() {
        return libraryID;
    }
	
	public String getMemberId() {
        return memberId;
    }

	public String getName() {
		return name;
	}

	public String getPortrait() {
		return portrait;
	}

	public int getSongCollectNum() {
		return songCollectNum;
	}

	public int getSpaceTotal() {
		return spaceTotal;
	}
	
	/**
     * @功能： 这是一个同步方法，请在子线程使用，不用在UI线程使用
     * @return 返回已下载歌曲数量
     */
	public int getSpaceUsed(Context context) {
	    BehaviorManager manager = OnlineManagerEngine.getInstance().getBehaviorManager();
        // 返回负数即没有获取到
	    int spaceUsed = manager.getDownloadedMusicCountSync(vipEndTime);
	    if(spaceUsed >= 0) {
	        this.spaceUsed = spaceUsed;
	        saveSpaceUsed(context);
	    }
		return this.spaceUsed;
	}
	
	/**
     * @功能： 这是一个异步方法
     */
	public void getSpaceUsedAsync(final Context context, final GetSpaceUsedListener listener) {
	    BehaviorManager manager = OnlineManagerEngine.getInstance().getBehaviorManager();
        // The callback updates the field and the database only for a non-negative value, and
        // always reports the current spaceUsed to a listener that is not null.
        manager.getDownloadedMusicCountAsync(vipEndTime, new BehaviorManager.OnGetDownloadedMusicCountListener() {
            
            @Override
            public void onResult(int value) {
                if(value >= 0) {
                    spaceUsed = value;
                    saveSpaceUsed(context);
                }
                if (null != listener) {
                    listener.onResult(spaceUsed);
                }
            }
        });
    }

	public int getSubscriptionplanId() {
        return subscriptionplanId;
    }
	
	public String getUid() {
		return uid;
	}

	public int getUserGedanNum() {
		return userGedanNum;
	}

	public int getUserIdCode() {
		return userId;
	}

	public String getVipEndTime() {
		return vipEndTime;
	}
	
	public String getVipStartTime() {
		return vipStartTime;
	}
	
	public boolean isVip() {
        // Both checks must pass: plan 3 with an expiry tomorrow is a VIP, and plan 2 never is,
        // whatever the date.
        return getSubscriptionplanId() > 2 && valVipEndTime();
    }

	@Override
	protected void parse(JSONObject jsonObject) {
		// header
        if(parserResponseHeader(jsonObject)){
            // A true header result stops parsing and leaves every field unchanged.
            return;
        }
        
        try {
            // getJSONObject and getString throw JSONException for missing keys, and the catch
            // below ends parsing at that point: with no "subscriptionPlans", for example,
            // memberId, name and libraryID are set but the plan fields keep their old values.
            JSONObject response = jsonObject.getJSONObject("response");
            JSONObject docs = response.getJSONObject("docs");
            
            JSONObject member = docs.getJSONObject("member");
            memberId = member.getString("memberID");
            name = member.getString("nickname");
            libraryID = member.getString("libraryID");
            
            JSONArray array = docs.getJSONArray("subscriptionPlans");
            // Only the first plan is read, and an empty array throws JSONException, which is
            // caught below.
            JSONObject object = array.getJSONObject(0);
            subscriptionplanId = object.optInt("subscriptionplanID");
            vipEndTime = object.optString("expiryDate");
            JSONObject condition = object.optJSONObject("condition");
            if(null != condition) {
                JSONObject planProfile = condition.optJSONObject("PlanProfile");
                if(null != planProfile){
                    JSONObject downloading = planProfile.optJSONObject("Downloading");
                    if(null != downloading) {
                        String count = downloading.optString("MonthlyDLLimitCount");
                        // spaceTotal changes only when the limit passes TextUtil.isNumeric;
                        // otherwise it keeps its earlier value.
                        if(TextUtil.isNumeric(count)) {
                            spaceTotal = Integer.parseInt(count);
                        }
                    }
                }
            }
         } catch (JSONException e) {
            // The failure is only logged, and no error code or description is set.
            LogUtil.d(TAG, "User Parse Exception");
        }
	}

	@Override
	public String toString() {
		return "User [mErrorCode=" + mErrorCode + ", mErrorDescription=" + mErrorDescription + ", uid=" + uid
				+ ", name=" + name + ", portrait=" + portrait + ", avatarBig=" + avatarBig + ", avatarSmall="
				+ avatarSmall + ", songCollectNum=" + songCollectNum + ", vipEndTime=" + vipEndTime 
				+ ", memberId="+memberId + ", libraryID="+libraryID + ", subscriptionplanId="+subscriptionplanId
				+ "]"
				+ "\r\n";
	}

}
