/*
 * Runs one ad placement around audio playback. An AdFetchTask on its own thread loads a CacheEntry
 * through AdData, then posts SHOW_ADS to AdHandler. The handler shows a big or small popup, plays
 * the ad audio through AdPlayer, or both. A big popup falls back to a small one when dismissed.
 * Static state tracks every created instance, the one marked as the play ad, and an interval
 * shared by all instances. closeAds cancels pending work, releases the player and sensor, and
 * closes the popups. Clicks and sensor events open the ad URL and report a click.
 */
package com.ixderex.aliad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Keep;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.ixderex.utils.LogUtil;
import com.ixderex.utils.TextUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Keep
public class TingAd {
	private static final String TAG = TingAd.class.getSimpleName();

	/**
	 * Every instance from createAd stays here until removeAd or clearAdList drops it.
	 */
	private static List<TingAd> mAdList = new ArrayList<>();
	private static TingAd mPlayAd;

	/**
	 * Static, so shared by all instances; cycles through 1..MAX_INTERVAL and is handed to each
	 * fetch.
	 */
	private static int INTERVAL = 1;
	private static final int MAX_INTERVAL = 5;
	private static final int SHOW_ADS = 1;
	private static final int CLOSE_BIG = 2;

	private AdPlayer mPlayer = null;
	private CacheEntry mMedias = null;
	private UrlSensorListener mSensorEventListener = null;
	private AdPlayer.OnAdCompletionListener mCompletionListener = null;
	private Activity mActivity;
	private PopupWindow mSmallWindow;
	private PopupWindow mBigWindow;

	private String mCategoryType;
	private int mCategoryId;
	private String mMusic;
	private String mAlbum;
	private String[] mArtists;

	/**
	 * A Handler built with the no-argument constructor binds to the creating thread's Looper, so
	 * createAd must run on a thread that has one, normally the UI thread, since the handler
	 * touches windows.
	 */
	private AdHandler mHandler = new AdHandler();
	private AdSensor mSensor;
	private AdFetchTask mRunnable;

	private boolean isShowPic = false;
	private boolean isPlayAudio = false;

	private TingAd() {
	}

	/**
	 * Removes through the iterator so the list can shrink during the loop without a
	 * ConcurrentModificationException.
	 */
	public static void clearAdList(Activity activity) {
		Iterator<TingAd> iterator = mAdList.iterator();
		while (iterator.hasNext()) {
			TingAd ad = iterator.next();
			ad.closeAds(activity);
			iterator.remove();
		}
	}

	public static TingAd createAd() {
		TingAd ad = new TingAd();
		mAdList.add(ad);
		return ad;
	}

	public static List<TingAd> getAdList() {
		return mAdList;
	}

	public static TingAd getPlayAd() {
		return mPlayAd;
	}

	/**
	 * Only http and https URLs are opened; empty URLs and other schemes are ignored and no click
	 * is reported.
	 */
	private void gotoUrlView(String url) {
		if (!TextUtil.isEmpty(url)) {
			if (url.startsWith("http://") || url.startsWith("https://")) {
				Intent it = new Intent();
				it.setAction(Intent.ACTION_VIEW);
				it.setData(Uri.parse(url));
				mActivity.startActivity(it);
				AdData.getInstance(mActivity).onClickAd(mMedias);
			}
		}
	}

	/**
	 * Once the audio is prepared, queues CLOSE_BIG for the current mBigWindow after the audio
	 * duration, so the big picture closes as the audio ends. If mBigWindow is null then, CLOSE_BIG
	 * does nothing.
	 */
	private void playAd(final Activity activity) {
		mPlayer = AdPlayer.getInstance(mCompletionListener);
		mPlayer.setOnAdPreparedListener(new AdPlayer.OnAdPreparedListener() {

			@Override
			public void onPrepared() {
				Message msg = mHandler.obtainMessage(CLOSE_BIG, mBigWindow);
				mHandler.sendMessageDelayed(msg, mPlayer.getDuration());
			}

		});
		mPlayer.preparePlay(mMedias.getMp3(activity));
		AdData.getInstance(activity).onPlayStartAd(mMedias);
	}

	/**
	 * Clears the play-ad marker first when it points at this ad.
	 */
	public static void removeAd(Activity activity, TingAd ad) {
		if (ad == mPlayAd) {
			setPlayAd(null);
		}
		if (ad != null) {
			ad.closeAds(activity);
			mAdList.remove(ad);
		}
	}

	private static void setPlayAd(TingAd tingAd) {
		mPlayAd = tingAd;
	}

	private void setPlayAudio(boolean isPlayAudio) {
		this.isPlayAudio = isPlayAudio;
	}

	private void setShowPic(boolean isShowPic) {
		this.isShowPic = isShowPic;
	}

	@SuppressLint("NewApi")
	private void showBig(final Activity activity, final UrlClickListener listener) {
		if (!activity.isFinishing()) {
			AdView contentView = new AdView(activity);
			contentView.setOnClickListener(listener);
			mBigWindow = new PopupWindow(contentView, AdUtil.getBigWidth(), AdUtil.getBigHeight());
			mBigWindow.setTouchable(true);
			mBigWindow.setOutsideTouchable(false);// 设置是否可以退出
			mBigWindow.setBackgroundDrawable(null);
			// once the big picture is dismissed, fall back to the small one
			mBigWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					showSmall(activity, listener);
				}
			});
			mBigWindow.showAtLocation(contentView, Gravity.CENTER, AdUtil.getBigLeft(), AdUtil.getBigTop());
			/**
			 * 广告图片展示统计
			 */
			AdData.getInstance(activity).onImpressionAd(mMedias);
			contentView.setBigPicPath(mMedias.getBigPic(activity), AdUtil.getBigWidth(), AdUtil.getBigHeight());
		}
	}

	@SuppressLint("NewApi")
	private void showSensor(final Activity activity, final UrlClickListener listener,
			final UrlSensorListener mSensorEventListener) {
		if (!activity.isFinishing()) {
			AdView contentView = new AdView(activity);
			contentView.setOnClickListener(listener);
			mSmallWindow = new PopupWindow(contentView, AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
			mSmallWindow.setTouchable(true);
			mSmallWindow.setOutsideTouchable(false);// 设置是否可以退出
			mSmallWindow.setBackgroundDrawable(null);
			mSmallWindow.showAtLocation(contentView, Gravity.LEFT, AdUtil.getSmallLeft(),
					AdUtil.getSmallTop());
			/**
			 * 广告图片展示统计
			 */
			AdData.getInstance(mActivity).onImpressionAd(mMedias);
			contentView.setSmallPicPath(mMedias.getSmallPic(activity), AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
			mSensor = new AdSensor();
			this.mSensorEventListener = mSensorEventListener;
			registerListener(activity);
		}
	}

	@SuppressLint("NewApi")
	private void showSmall(final Activity activity, final UrlClickListener listener) {
		if (!activity.isFinishing()) {
			AdView contentView = new AdView(activity);
			contentView.setOnClickListener(listener);
			mSmallWindow = new PopupWindow(contentView, AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
			mSmallWindow.setTouchable(true);
			mSmallWindow.setOutsideTouchable(false);// 设置是否可以退出
			mSmallWindow.setBackgroundDrawable(null);
			mSmallWindow.showAtLocation(contentView, Gravity.LEFT, AdUtil.getSmallLeft(),
					AdUtil.getSmallTop());
			/**
			 * 广告图片展示统计
			 */
			AdData.getInstance(activity).onImpressionAd(mMedias);
			contentView.setSmallPicPath(mMedias.getSmallPic(activity), AdUtil.getSmallWidth(), AdUtil.getSmallHeight());
		}
	}

	/**
	 * The dismiss listener is removed before dismiss so closing the big window does not start the
	 * showSmall fallback. Nulling the fields makes repeated calls harmless.
	 */
	public void closeAdPic() {
		if (mBigWindow != null) {
			mBigWindow.setAnimationStyle(0);
			mBigWindow.setOnDismissListener(null);
			mBigWindow.dismiss();
			mBigWindow = null;
		}
		if (mSmallWindow != null) {
			mSmallWindow.setAnimationStyle(0);
			mSmallWindow.setOnDismissListener(null);
			mSmallWindow.dismiss();
			mSmallWindow = null;
		}
	}

	/**
	 * The cancelled flag stops a running fetch from posting SHOW_ADS, and removeMessages drops one
	 * already queued. The sensor is unregistered while mSensor is still set, since
	 * unregisterListener checks it.
	 */
	public void closeAds(Activity activity) {
		mMedias = null;
		if (mRunnable != null) {
			mRunnable.cancelled = true;
		}
		if (mHandler != null) {
			mHandler.removeMessages(SHOW_ADS);
		}
		if (mSensor != null) {
			unregisterListener(activity);
			mSensor = null;
			mSensorEventListener = null;
		}
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		closeAdPic();
	}

	/**
	 * Example: 5 becomes 6, which exceeds MAX_INTERVAL, so it resets to 1.
	 */
	public void increasing() {
		INTERVAL++;
		if (INTERVAL > MAX_INTERVAL) {
			INTERVAL = 1;
		}
	}

	public void registerListener(Activity activity) {
		if (mSensor != null && mSensorEventListener != null) {
			mSensor.registerListener(activity, mSensorEventListener);
		}
	}

	public void setAlbum(String album) {
		this.mAlbum = album;
	}

	public void setArtist(String[] artist) {
		this.mArtists = artist;
	}

	public void setCategoryType(String categoryType, int categoryId) {
		// Because && binds tighter than ||, the pair is assigned when the id differs, or when a
		// non-null type differs; a null type with the same id changes nothing.
		if (categoryType != null && !categoryType.equals(mCategoryType) || categoryId != mCategoryId) {
			mCategoryType = categoryType;
			mCategoryId = categoryId;
		}
	}

	public void setMusic(String music) {
		this.mMusic = music;
	}

	public void setOnAdCompletionListener(AdPlayer.OnAdCompletionListener listener) {
		mCompletionListener = listener;
	}

	/**
	 * Unlike the before-play call, this does not advance INTERVAL.
	 */
	public void showAdAfterPlayAudio(Activity activity, boolean showPic, boolean playAudio) {
		mActivity = activity;
		setShowPic(showPic);
		setPlayAudio(playAudio);
		new Thread(mRunnable = new AdFetchTask(AdData.ADID_AFTER, INTERVAL)).start();
		setPlayAd(this);
	}

	public void showAdBeforePlayAudio(Activity activity, boolean showPic, boolean playAudio) {
		mActivity = activity;
		setShowPic(showPic);
		setPlayAudio(playAudio);
		new Thread(mRunnable = new AdFetchTask(AdData.ADID_BEFORE, INTERVAL)).start();
		setPlayAd(this);
		// Runs after the task has captured INTERVAL. Example: at 3 this fetch uses 3 and the next
		// uses 4.
		increasing();
	}

	/**
	 * Always picture only, no audio. It neither marks the play ad nor advances INTERVAL.
	 */
	public void showAdPauseAudio(Activity activity) {
		mActivity = activity;
		setShowPic(true);
		setPlayAudio(false);
		new Thread(mRunnable = new AdFetchTask(AdData.ADID_PAUSE, INTERVAL)).start();
	}

	/**
	 * After 500 ms, shows the small popup with the sensor if there is no big picture. Otherwise it
	 * shows the big one and closes it after the remaining audio time. Example: duration 30000 and
	 * position 12000 give 18000 ms; a result of 0 or less uses 5000. Relies on mPlayer having been
	 * set by playAd.
	 */
	public void showAdPic(final Activity activity) {
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (mMedias != null) {
					if (TextUtil.isEmpty(mMedias.getDatu())) {
						showSensor(activity, new UrlClickListener(mMedias.getUrl()),
								new UrlSensorListener(mMedias.getUrl()));
					} else {
						showBig(activity, new UrlClickListener(mMedias.getUrl()));
						int time = mPlayer.getDuration() - mPlayer.position();
						Message msg = mHandler.obtainMessage(CLOSE_BIG, mBigWindow);
						mHandler.sendMessageDelayed(msg, time > 0 ? time : 5000);
					}
				}
			}
		}, 500);
	}

	public void unregisterListener(Activity activity) {
		if (mSensor != null) {
			mSensor.unregisterListener(activity);
		}
	}

	@SuppressLint("HandlerLeak")
	private class AdHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			LogUtil.d(TAG, "handleMessage");
			switch (msg.what) {
			case SHOW_ADS:
				if (mMedias == null) {
					if (mCompletionListener != null) {
						mCompletionListener.onCompletion();
					}
				} else {
					if (isShowPic) {
						if (TextUtil.isEmpty(mMedias.getDatu())) {
							showSensor(mActivity, new UrlClickListener(mMedias.getUrl()),
									new UrlSensorListener(mMedias.getUrl()));
						} else {
							showBig(mActivity, new UrlClickListener(mMedias.getUrl()));
						}
					}
					if (isPlayAudio) {
						playAd(mActivity);
					}
				}
				break;
			case CLOSE_BIG:
				if (msg.obj != null) {
					PopupWindow window = (PopupWindow) msg.obj;
					if (window != null)
						window.dismiss();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * getAdsSync blocks on this background thread, which writes mMedias. cancelled is checked only
	 * after the fetch returns.
	 */
	private class AdFetchTask implements Runnable {
		int interval;
		int adId;
		boolean cancelled = false;

		public AdFetchTask(int ad, int i) {
			adId = ad;
			interval = i;
		}

		@Override
		public void run() {
			LogUtil.d(TAG, "showAds");
			AdData data = AdData.getInstance(mActivity);
			mMedias = data.getAdsSync(adId, mCategoryType, mCategoryId, interval, mMusic, mAlbum, mArtists);
			if (cancelled) {
				LogUtil.d(TAG, "show ads cancel");
			} else {
				Message msg = mHandler.obtainMessage(SHOW_ADS);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The URL is fixed when the listener is built, so later changes to mMedias do not affect it.
	 */
	private class UrlClickListener implements View.OnClickListener {

		String url;

		public UrlClickListener(String str) {
			url = str;
		}

		@Override
		public void onClick(View v) {
			gotoUrlView(url);
		}
	}

	/**
	 * Like UrlClickListener, but triggered by the sensor event instead of a click.
	 */
	private class UrlSensorListener implements AdSensor.OnSensorEventListener {

		String url;

		public UrlSensorListener(String str) {
			url = str;
		}

		@Override
		public void onSensorChanged() {
			gotoUrlView(url);
		}
	}
}
