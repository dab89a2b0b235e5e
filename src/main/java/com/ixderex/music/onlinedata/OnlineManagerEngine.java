/*
 * Hands out the online data managers from one place: each getter forwards to that manager's own
 * getInstance and keeps no reference to what it returns. Most getters pass the caller's Context
 * along. The pay and music pack getters take none, and the no-argument behavior getter uses the
 * SDK engine's context. The engine is itself a lazily created singleton, built from either the SDK
 * engine's context or a caller-supplied one, whichever getInstance runs first. Construction runs
 * init, which has no body.
 */
package com.ixderex.music.onlinedata;

import android.content.Context;
import android.support.annotation.Keep;

import com.ixderex.music.SDKEngine;

@Keep
public class OnlineManagerEngine {

	/**
	 * Set by the first getInstance call and returned unchanged afterwards, so a Context passed to
	 * a later call has no effect.
	 */
	private static OnlineManagerEngine instance;
	
	public static OnlineManagerEngine getInstance(){
		
		if(instance != null){
			return instance;
		}
		
		synchronized(OnlineManagerEngine.class){
			// Takes the context from SDKEngine's instance rather than from the caller.
			instance = new OnlineManagerEngine(SDKEngine.getInstance().getContext());
		}

		return instance;
	}
	
	public static OnlineManagerEngine getInstance(Context model){
		
		if(instance != null){
			return instance;
		}
		
		synchronized(OnlineManagerEngine.class){
			// The given context is used only when no instance exists yet.
			instance = new OnlineManagerEngine(model);
		}	
		
		return instance;
	}
	
	
	private OnlineManagerEngine(Context context){
		// init receives the context but has no body, so the engine holds no state besides the
		// singleton field.
		init(context);
	}
	
	private void init(Context context){
		
	}
	
	/**
	 * Has no body; the singleton field stays set after this call.
	 */
	public void releaseEngine(){
		
	}

	
	/**
	 * Forwards the caller's context unchanged to the manager's getInstance.
	 */
	public FocusManager getFocusManager(Context context){
		return FocusManager.getInstance(context);
	}
	
	public LyricManager getLyricManager(Context context){
		return LyricManager.getInstance(context);
	}
	
	public MusicManager getMusicManager(Context context){
		return MusicManager.getInstance(context);
	}
	
	public HDMusicManager getHDMusicManager(Context context){
		return HDMusicManager.getInstance(context);
	}

	public LosslessManager getLosslessManager(Context context) {
		return LosslessManager.getInstance(context);
	}

	
	/**
	 * PayManager takes its context from SDKEngine when it is built, so no Context is passed here.
	 */
	public PayManager getPayManager(){
		return PayManager.getInstance();
	}
	
	public MusicPackManager getMusicPackManager(){
		return MusicPackManager.getInstance();
	}
	
	/**
	 * 歌手业务接口类
	 * @return 歌手业务接口类
	 */
	public ArtistManager getArtistManager(Context context){
		return ArtistManager.getInstance(context);
	}
	
	
	/**
	 * 专辑业务接口类
	 * @return 专辑业务接口类
	 */
	public AlbumManager getAlbumManager(Context context){
		return AlbumManager.getInstance(context);
	}
	
	
	/**
	 * 风格/流派业务接口类
	 * @return 风格/流派业务接口类
	 */
	public TagManager getTagManager(Context context){
		return TagManager.getInstance(context);
	}
	
	
	/**
	 * 搜索业务接口类
	 * @return 搜索业务接口类
	 */
	public SearchManager getSearchManager(Context context){
		return SearchManager.getInstance(context);
	}
	
	
	/**
	 * 排行榜业务接口类
	 * @return 排行榜业务接口类
	 */
	public TopListManager getTopListManager(Context context){
		return TopListManager.getInstance(context);
	}
	
	
	/**
	 * 个人歌单操作接口类
	 * @return 个人歌单业务接口类
	 */
	public PlaylistManager getPlayListManager(Context context){
		return PlaylistManager.getInstance(context);
	}
	
	
	/**
	 * 个人云管理接口类
	 * @return  个人云管理接口类
	 */
	public CloundManager getCloundManager(Context context) {
		return CloundManager.getInstance(context);
	}
	
	
	/**
	 * 电台管理接口类
	 * @return 电台管理类
	 */
	public RadioManager getRadioManager(Context context)  {
		return RadioManager.getInstance(context);
	}
	
	
	/**
	 * 专题管理类
	 * @return 专题管理类
	 */
	public TopicManager getTopicManager(Context context) {
		return TopicManager.getInstance(context);
	}


	/**
	 * 个性化推荐管理类
	 * @return 个性化推荐管理类
	 */
	public RecommendManager getRecommendManager(Context context) {
		return RecommendManager.getInstance(context);
	}

	/**
	 * 上报用户行为
	 */
	public BehaviorManager getBehaviorManager(){
		// Unlike the overload below, this uses SDKEngine's context instead of one from the caller.
		return BehaviorManager.getInstance(SDKEngine.getInstance().getContext());
	}

	/**
	 * 个性化推荐管理类
	 * @return 个性化推荐管理类
	 */
	public RecommendManager2 getRecommendManager2(Context context) {
		return RecommendManager2.getInstance(context);
	}
	
	/**
	 * Same manager as the no-argument getter, but built from the caller's context.
	 */
	public BehaviorManager getBehaviorManager(Context context){
		return BehaviorManager.getInstance(context);
	}
	/**
	 * 获取新歌曲发现管理类
	 */
	public FreshMusicManager getFreshMusicManager(Context context){
		return FreshMusicManager.getInstance(context);
	}
}
