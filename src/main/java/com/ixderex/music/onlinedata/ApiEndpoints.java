/*
 * Holds the full request URLs of the music SDK's web services as string fields. Each URL is built
 * once, when an instance is created, by joining a host with a fixed service path. The host comes
 * from SDKEngine's isTest flag at construction, so every URL of one instance points at the same
 * environment. Callers get the shared instance through getInstance and read the fields directly;
 * the protected fields are reachable from other classes in this package, such as the list managers
 * that pass them to DataAcquirer. clearInstance drops the shared instance, so the next getInstance
 * rebuilds all URLs against the current test flag.
 */
package com.ixderex.music.onlinedata;

import com.ixderex.music.SDKEngine;

public class ApiEndpoints {

	/**
	 * 专门处理网络请求的URL
	 */
	private final String apiHost = (SDKEngine.getInstance().isTest() == true) ? "http://api.st.music-sdk.example:8001"
			: "https://api.music-sdk.example";

	/**
	 * Order endpoints use their own host, chosen by the same isTest check as the content host.
	 * Field initialisers run top to bottom, so the host fields must stay declared above every URL
	 * that concatenates them.
	 */
	private final String orderHost = (SDKEngine.getInstance().isTest() == true) ? "http://api.qa.music-sdk.example"
			: "https://order.music-sdk.example";

	/**
	 * Public so code outside this package can read the statistics host; reportSongsUrl below is
	 * built on it.
	 */
	public final String statHost = (SDKEngine.getInstance().isTest() == true) ? "http://api.cs.music-sdk.example" :
			"https://statist.music-sdk.example";


	public final String imageHost = (SDKEngine.getInstance().isTest() == true) ?
			"https://image.music-sdk.example" : "https://image.music-sdk.example";

	/**
	 * Each URL ends in '?' so a query string can be appended directly. The token and login URLs
	 * are public, while most content URLs are protected and so readable only within this package
	 * or by subclasses.
	 */
	public final String accessTokenUrl = apiHost
			+ "/ContentServiceWS/OAuth/getAccessTokenSig?";
	public final String refreshTokenUrl = apiHost
			+ "/ContentServiceWS/OAuth/refreshAccessTokenSig?";

	protected final String categoryArtistUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryArtist?";

	protected final String categoryAlbumUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryAlbum?";

	protected final String albumByArtistSearchUrl = apiHost
			+ "/ContentServiceWS/AlbumSearch/searchAlbumByArtist?";

	protected final String categoryMenuUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryMenu?";

	protected final String categoryStationUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryStation?";

	protected final String categoryStationExUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryStationEx?";

	protected final String categoryStationItemUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryStationItem?";

	protected final String categoryItemUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryItem?";

	protected final String categoryNodeListUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryNodelist?";

	protected final String categoryKvUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryKV?";

	protected final String categoryKvItemUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryKVItem?";

	protected final String categoryStationGenreUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryStationGenre?";

	/**
	 * Unlike the others, this URL already carries fixed query parameters and ends with 'itemid=',
	 * so a caller completes it by appending the item id itself.
	 */
	public final String lyricUrl = apiHost
			+ "/ContentServiceWS/ContentFileInfo/getLyricURL?subitemtype=LRC-LRC&itemid=";

	protected final String categoryRecommendRadioUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryRmdRadio?";

	protected final String shareSongUrl = apiHost
			+ "/ContentServiceWS/ShareInfo/shareSong?";

	protected final String itemInfoByNameUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getItemInfoByName?";

	protected final String itemSearchUrl = apiHost
			+ "/ContentServiceWS/ItemSearch/searchItem?";

	protected final String itemPinyinSearchUrl = apiHost
			+ "/ContentServiceWS/ItemSearch/searchItemPinyin?";

	protected final String itemPredictSearchUrl = apiHost
			+ "/ContentServiceWS/ItemSearch/predictsearchItem?";

	protected final String artistSearchUrl = apiHost
			+ "/ContentServiceWS/ArtistSearch/searchArtist?";

	protected final String albumSearchUrl = apiHost
			+ "/ContentServiceWS/AlbumSearch/searchAlbum?";

	protected final String playlistSearchUrl = apiHost
			+ "/ContentServiceWS/PlaylistSearch/searchPlaylist?";

	protected final String itemByNameUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getItemInfoByName?";

	protected final String artistInfoUrl = apiHost
			+ "/ContentServiceWS/ArtistInfo/getArtistInfo?";

	protected final String albumInfoUrl = apiHost
			+ "/ContentServiceWS/AlbumInfo/getAlbumInfo?";

	protected final String aggregateSearchUrl = apiHost
			+ "/ContentServiceWS/AggregateSearch/aggregateSearch?";

	protected final String aggregateSearchExUrl = apiHost
			+ "/ContentServiceWS/AggregateSearch/aggregateSearchEx?";

	protected final String aggregatePredictSearchUrl = apiHost
			+ "/ContentServiceWS/AggregateSearch/predictAggregateSearch?";

	protected final String albumInfoAltUrl = apiHost
			+ "/ContentServiceWS/AlbumInfo/getAlbumInfo?";

	protected final String albumItemPagedUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getAlbumItemBySubItemTypePaged?";

	protected final String artistInfoFilteredUrl = apiHost
			+ "/ContentServiceWS/ArtistInfo/getArtistInfoFiltered?";

	protected final String artistAlbumUrl = apiHost
			+ "/ContentServiceWS/AlbumInfo/getArtistAlbum?";

	protected final String artistItemPagedUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getArtistItemBySubItemTypePaged?";

	protected final String artistInfoAltUrl = apiHost
			+ "/ContentServiceWS/ArtistInfo/getArtistInfo?";

	public final String itemInfoUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getItemInfo?";

	public final String itemInfoExUrl = apiHost
			+ "/ContentServiceWS/ItemInfo/getItemInfoEx?";

	protected final String playListByLibraryUrl = apiHost
			+ "/ContentServiceWS/PlayList/getPlayListByLibraryID?";

	protected final String playListItemUrl = apiHost
			+ "/ContentServiceWS/PlayList/getPlayListItem?";

	protected final String categoryItemAltUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryItem?";

	protected final String addPlayListUrl = apiHost
			+ "/ContentServiceWS/PlayList/addPlayList?";

	protected final String deletePlayListUrl = apiHost
			+ "/ContentServiceWS/PlayList/deletePlayList?";

	protected final String updatePlayListUrl = apiHost
			+ "/ContentServiceWS/PlayList/updatePlayListInfo?";

	protected final String addPlayListItemsUrl = apiHost
			+ "/ContentServiceWS/PlayList/addItemsToPlayList?";

	protected final String deletePlayListItemsUrl = apiHost
			+ "/ContentServiceWS/PlayList/deletePlayListItems?";

	/**
	 * Download endpoints sit under a separate service path on the same content host.
	 */
	protected final String requestDownloadUrl = apiHost
			+ "/StreamingAndDownloadWS/requestDownload?";

	protected final String confirmDownloadUrl = apiHost
			+ "/StreamingAndDownloadWS/confirmDownload?";

	protected final String registerUserUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnRegisterUser?";

	protected final String createRadioUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnCreateRadio?";

	protected final String tuningRadioUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnTuningRadio?";

	protected final String lookAheadUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnLookAhead?";

	protected final String reportEventUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnReportEvent?";

	protected final String recommendUrl = apiHost
			+ "/ContentServiceWS/Recommend/gnRecommand?";

	public final String logoutUrl = apiHost
			+ "/ContentServiceWS/SSO/logout?";



	public final String partnerLoginUrl = apiHost
			+ "/ContentServiceWS/SSO/userLogingByPartnerUID?";

	public final String ticketLoginUrl = apiHost
			+ "/ContentServiceWS/SSO/userLoginByLXTicket?";

	protected final String addBehaviorUrl = apiHost
			+ "/ContentServiceWS/Behavior/addBehavior?";

	protected final String getBehaviorUrl = apiHost
			+ "/ContentServiceWS/Behavior/getBehavior?";

	protected final String addLikeUrl = apiHost
			+ "/ContentServiceWS/Behavior/addLike?";

	protected final String addFavouriteUrl = apiHost
			+ "/ContentServiceWS/Behavior/addFavourite?";

	protected final String getFavouriteUrl = apiHost
			+ "/ContentServiceWS/Behavior/getFavourite?";

	protected final String getFavouriteAltUrl = apiHost
			+ "/ContentServiceWS/Behavior/getFavourite?";

	protected final String getFavouriteAlt2Url = apiHost
			+ "/ContentServiceWS/Behavior/getFavourite?";

	protected final String getFavouriteAlt3Url = apiHost
			+ "/ContentServiceWS/Behavior/getFavourite?";

	protected final String deleteFavouriteUrl = apiHost
			+ "/ContentServiceWS/Behavior/deleteFavourite?";

	protected final String isFavouriteUrl = apiHost
			+ "/ContentServiceWS/Behavior/isFavourite?";

	protected final String tirCreateRadioUrl = apiHost
			+ "/ContentServiceWS/Recommend/TirCreateRadio?";

	protected final String tirReportEventUrl = apiHost
			+ "/ContentServiceWS/Recommend/TirReportEvent?";

	protected final String tirDailyRecommendUrl = apiHost
			+ "/ContentServiceWS/Recommend/TirDailyRcmdSongList?";

	protected final String tirGuessRadioUrl = apiHost
			+ "/ContentServiceWS/Recommend/TirGuessYouRadio?";

	/**
	 * Song reports go to the statistics host rather than apiHost.
	 */
	public final String reportSongsUrl = statHost
			+ "/tango-station/report/reportSongs?";

	/**
	 * Not derived from any host field, so it is the same in test and production;
	 * buildArtistsZipUrl fills its placeholders.
	 */
	public final String artistsZipUrlTemplate = "http://image.music-sdk.example/singer/artists_{area}_{genre}_{sex}.zip";

	/**
	 * Member order and purchase history queries are sent to orderHost, not apiHost.
	 */
	protected final String memberOrderUrl = orderHost
			+ "/tango-station/memberOrder/getMemberOrder?";

	protected final String purchaseHistoryUrl = orderHost
			+ "/tango-station/purchaseall/getCSPurchaseHistory?";

	protected final String categoryGroupUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryGroup?";

	protected final String categoryMenuAltUrl = apiHost
			+ "/ContentServiceWS/CategoryExInfo/getCategoryMenu?";

	protected final String musicpacksUrl = apiHost
			+ "/ContentServiceWS/MusicpackInfo/getMusicpacks?";

	protected final String subMusicpacksUrl = apiHost
			+ "/ContentServiceWS/MusicpackInfo/getSubMusicpacks?";

	protected final String subMusicpackItemsUrl = apiHost
			+ "/ContentServiceWS/MusicpackInfo/getSubMusicpackItems?";

	protected final String subMusicpackItemUrl = apiHost
			+ "/ContentServiceWS/MusicpackInfo/getSubMusicpackItemUrl?";

	/**
	 * Music pack ordering also goes through orderHost, under a different path prefix than the
	 * member order endpoints.
	 */
	protected final String placeMusicpackOrderUrl = orderHost
			+ "/atorder/musicpack/placeMusicpackOrder?";

	protected final String musicpacksByHistoryUrl = orderHost
			+ "/atorder/musicpack/getMusicpacksByPurchaseHistory?";

	/**
	 * Shared instance handed out by getInstance; it is null until first requested and again after
	 * clearInstance.
	 */
	private static ApiEndpoints instance;

	/**
	 * Public, so callers may also build independent instances, and each one evaluates isTest
	 * afresh for its own hosts.
	 */
	public ApiEndpoints() {
		super();
	}

	/**
	 * Returns the stored instance when set, otherwise builds one inside a lock on the class and
	 * returns it. The URLs are fixed at construction, so a later change of the test flag has no
	 * effect until clearInstance is called.
	 */
	public static ApiEndpoints getInstance() {
		if (instance != null) {
			return instance;
		}

		synchronized (ApiEndpoints.class) {
			instance = new ApiEndpoints();
		}

		return instance;
	}

	/**
	 * Forgets the shared instance without touching objects callers already hold; the next
	 * getInstance call constructs a fresh one and re-reads the test flag.
	 */
	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Fills each placeholder of the template with String.replace, and the parameter order sex,
	 * area, genre differs from the file name order area, genre, sex: sex "1", area "2", genre "3"
	 * gives artists_2_3_1.zip. A null argument makes replace throw NullPointerException.
	 */
	public final String buildArtistsZipUrl(String sex, String area, String genre) {
		return artistsZipUrlTemplate.replace("{sex}", sex).replace("{area}", area)
				.replace("{genre}", genre);
	}
}
