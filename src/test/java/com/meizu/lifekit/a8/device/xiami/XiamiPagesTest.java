/*
 * Exercises the online music catalogue screens. Each test opens a bundled catalogue page in
 * A8CollectDetailActivity and calls methods on the "Lifekit" JavaScript bridge the fragment
 * registers. It then waits for the javascript: URL the fragment loads back into the WebView and
 * reads the matching send* result as JSON. RecordingWebView records every loaded URL into the
 * shared sPageCalls list, which awaitPage polls. open, enter and follow are the three ways a
 * screen is opened, and all end in bridge, which records the controller so screen() and fragment()
 * refer to the newest one. tearDown destroys every recorded screen, then the home screen and the
 * speaker.
 */
package com.meizu.lifekit.a8.device.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.A8CollectDetailActivity;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.util.A8Util;
import com.meizu.lifekit.a8.device.util.AssetsHelper;
import com.meizu.lifekit.a8.device.util.FileService;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.utils.widget.LifeKitAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.aiting.AitingServer;
import stubs.speaker.SpeakerStandIn;
import stubs.vendor.VendorServers;

/**
 * The Xiami / Aiting web catalogue: each job loads its page in A8CollectDetailActivity and calls
 * the Lifekit bridge as the page does, then reads the page calls the fragment makes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XiamiPagesTest.RecordingWebView.class)
public class XiamiPagesTest {
    /**
     * Static because Robolectric creates the shadow itself, and the shadow can reach test state
     * only through a static. A copy-on-write list lets contains run while loadUrl adds to it from
     * another thread.
     */
    private static final List<String> sPageCalls = new CopyOnWriteArrayList<>();
    /**
     * Every detail screen opened in a test, in opening order. The last one is the current screen,
     * and tearDown destroys them all.
     */
    private final List<ActivityController<A8CollectDetailActivity>> mScreens = new ArrayList<>();
    private AitingServer mAiting;
    private SpeakerStandIn mSpeaker;
    /**
     * Created by the first enter call in a test and reused by later ones. It stays null in tests
     * that never call enter.
     */
    private ActivityController<MusicHomeActivity> mHome;

    /** Keeps every address the WebView is asked to load, the page calls included. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        /**
         * The URL is recorded before delegating, so the shadow's own last-loaded URL, which bridge
         * and the Wi-Fi test read, is still kept.
         */
        @Implementation
        protected void loadUrl(String url) {
            sPageCalls.add(url);
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() throws IOException {
        // A fresh AitingServer per test supplies the catalogue data the assertions expect, and its
        // id method maps the keys the tests use.
        mAiting = AitingServer.start();
        // The list is static, so URLs from the previous test would otherwise satisfy this test's
        // awaitPage checks.
        sPageCalls.clear();
        // Sticky events outlive a test in the default EventBus. Removing them keeps an earlier
        // test's Wi-Fi report from counting in collectPlaysOnTheSpeaker, which waits for a fresh
        // one.
        EventBus.getDefault().removeAllStickyEvents();
        // Every test starts with Wi-Fi connected. The no-Wi-Fi test turns it off itself after its
        // page has loaded.
        wifi(true);
    }

    /**
     * Replaces the Wi-Fi entry the connectivity shadow reports, setting both the detailed and the
     * coarse state to CONNECTED or DISCONNECTED. The subtype is 0 and the available flag stays
     * true either way.
     */
    private static void wifi(boolean on) {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    @After
    public void tearDown() throws IOException {
        for (ActivityController<A8CollectDetailActivity> screen : mScreens) {
            // Screens go through pause, stop and destroy in lifecycle order, so each one's
            // teardown code runs before the next test starts.
            screen.pause().stop().destroy();
        }
        // The home screen exists only in tests that called enter.
        if (mHome != null) {
            mHome.pause().stop().destroy();
        }
        if (mSpeaker != null) {
            mSpeaker.close();
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens a page of the catalogue as a link does and returns its bridge. */
    private XiamiFragment.XiamiDataInterface open(String page, String title) throws IOException {
        // The page address comes from AssetsHelper with the catalogue's asset folder put in front
        // of the page name. The title extra is what the screen shows.
        Intent intent = new Intent(app(), A8CollectDetailActivity.class).putExtra("fragment_type", 1)
                .putExtra("loadUrl", AssetsHelper.getWebResUrl(app(), "/a8_flyme_aiting/" + page)).putExtra("title", title);
        return bridge(intent);
    }

    private XiamiFragment.XiamiDataInterface bridge(Intent intent) throws IOException {
        String url = intent.getStringExtra("loadUrl");
        // Opening and closing the asset fails early with IOException if the page is not bundled.
        // Both the file prefix and the query are stripped first: for example,
        // a8_flyme_aiting/lists.html?type=albums under the android_asset prefix opens
        // a8_flyme_aiting/lists.html.
        app().getAssets().open(url.replaceFirst("file:///android_asset/", "").replaceFirst("\\?.*", "")).close();
        // The controller is recorded before any assertion, so tearDown still destroys this screen
        // if a later check fails.
        ActivityController<A8CollectDetailActivity> screen = Robolectric.buildActivity(A8CollectDetailActivity.class, intent).setup();
        mScreens.add(screen);
        WebView web = screen.get().findViewById(R.id.webView_home);
        // The fragment must have loaded exactly the address it was given, query included, during
        // setup.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The bridge is whatever object the fragment registered under the name "Lifekit". If that
        // object is of another type, this cast fails.
        return (XiamiFragment.XiamiDataInterface) shadowOf(web).getJavascriptInterface("Lifekit");
    }

    /** Waits for the fragment to call the page with fn(arguments). */
    private static void awaitPage(String call) {
        // Only the exact script counts: a call of home.loadPage(Lifekit.sendHomeTabData()) waits
        // for that text with the javascript:A8_flyme_aiting. prefix. When the same script is
        // expected twice in a test, sPageCalls must be cleared between the two waits, or the old
        // entry matches at once.
        Speakers.waitFor(call, () -> sPageCalls.contains("javascript:A8_flyme_aiting." + call));
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    /**
     * Collects one string field from each object of the array, in array order. A row that lacks
     * the field makes getAsString throw.
     */
    private static List<String> names(JsonArray rows, String field) {
        List<String> names = new ArrayList<>();
        for (JsonElement row : rows) {
            names.add(row.getAsJsonObject().get(field).getAsString());
        }
        return names;
    }

    /** Opens the catalogue's home page from the music home screen: a long press on "online music". */
    private XiamiFragment.XiamiDataInterface enter() throws IOException {
        // The vendor servers and the home screen are started once per test. Later enter calls
        // long-press the same row of the same home screen again.
        if (mHome == null) {
            VendorServers.start();
            // The home screen is opened for a speaker that is already stored and connected, so it
            // acts on that speaker.
            mHome = Robolectric.buildActivity(MusicHomeActivity.class, new Intent().putExtra("deviceMac", speaker("127.0.0.132").mac())).setup();
        }
        // performLongClick returns true only when a long-click listener consumed the press, so a
        // row without one fails here.
        assertTrue(mHome.get().findViewById(R.id.rl_xiami_music).performLongClick());
        // The catalogue screen is built from the intent the home screen started in response to the
        // long press.
        return bridge(shadowOf(mHome.get()).getNextStartedActivity());
    }

    /** Follows a link of the current page: the fragment opens the next screen with it. */
    private XiamiFragment.XiamiDataInterface follow(String link) throws IOException {
        A8CollectDetailActivity from = screen();
        WebView web = from.findViewById(R.id.webView_home);
        // shouldOverrideUrlLoading must return true, meaning the fragment took the link instead of
        // letting the WebView load it. It is expected to start the next screen from the current
        // one.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                AssetsHelper.getWebResUrl(app(), "/a8_flyme_aiting/" + link)));
        return bridge(shadowOf(from).getNextStartedActivity());
    }

    private A8CollectDetailActivity screen() {
        // Returns the newest screen. If no screen has been opened, get(-1) throws.
        return mScreens.get(mScreens.size() - 1).get();
    }

    private XiamiFragment fragment() {
        // Looks up the fragment by the "xiami" tag on the newest screen. If nothing is found, null
        // is returned and the caller's next call fails.
        return (XiamiFragment) screen().getSupportFragmentManager().findFragmentByTag("xiami");
    }

    /** A speaker stored and connected as the app does, so the screens use it. */
    private SpeakerStandIn speaker(String ip) throws IOException {
        // The speaker is kept in mSpeaker so tearDown closes it. Command 13 is sent with its
        // address and MAC as extras.
        mSpeaker = Speakers.stored(ip);
        Speakers.command(13, new Intent().putExtra("IP", ip).putExtra("deviceMac", mSpeaker.mac()));
        // The wait ends only when the app reports this MAC as the current speaker, so screens
        // opened afterwards act on it.
        Speakers.waitFor("connected", () -> mSpeaker.mac().equals(MeizuA8Utils.getCurrentSpeakerMac(app())));
        return mSpeaker;
    }

    private static List<String> titles(String playList) {
        return names(json(playList).getAsJsonArray("trackList"), "trackTitle");
    }

    @Test
    public void homeShowsBannerDailySongsAndNewAlbumsCachedForTheDay() throws Exception {
        // Seeds the home cache with an older date and an empty banner. The first request must
        // therefore fetch from the catalogue rather than show this copy, which the three banner
        // types checked below confirm.
        new FileService(app()).save("AllHomeTabData.json", "{\"date\":\"2016-01-01\",\"banner\":[]}");
        XiamiFragment.XiamiDataInterface page = enter();
        // Both requests are sent before either wait. Each answer comes back through its own
        // loadPage script.
        page.requestHomeTabData();
        page.requestCollectsData();
        awaitPage("home.loadPage(Lifekit.sendHomeTabData())");
        JsonObject home = json(page.sendHomeTabData());
        assertEquals(Arrays.asList("album", "collect", "song"), names(home.getAsJsonArray("banner"), "type"));
        // The counts and names come from AitingServer's data: eleven daily songs and three banners
        // of kinds album, collect and song.
        assertEquals(11, home.getAsJsonObject("recommendSongs").getAsJsonArray("songs").size());
        assertEquals("夜色", names(home.getAsJsonObject("newAlbumsData").getAsJsonArray("albums"), "album_name").get(0));
        awaitPage("home.loadPage(Lifekit.sendCollectsData())");
        assertEquals(3, json(page.sendCollectsData()).getAsJsonObject("recommendCollects").getAsJsonArray("collects").size());

        // the day's copy is shown at once, without asking the catalogue again
        sPageCalls.clear();
        XiamiFragment.XiamiDataInterface again = enter();
        again.requestHomeTabData();
        // This is checked right after the request, with no wait: the day's cached answer is pushed
        // to the page before requestHomeTabData returns.
        assertTrue(sPageCalls.contains("javascript:A8_flyme_aiting.home.loadPage(Lifekit.sendHomeTabData())"));
        // The answer is the same JSON text as the first fetch, because the copy saved then carries
        // today's date.
        assertEquals(page.sendHomeTabData(), again.sendHomeTabData());
        // a copy that can't be read is fetched afresh
        new FileService(app()).save("AllHomeTabData.json", "");
        sPageCalls.clear();
        enter().requestHomeTabData();
        awaitPage("home.loadPage(Lifekit.sendHomeTabData())");
        // "more" new albums, a page at a time
        XiamiFragment.XiamiDataInterface albums = follow("lists.html?type=albums&title=%E6%96%B0%E7%A2%9F");
        albums.requestAllNewAlbums(2, 2);
        // The result is read from sendAllNewAlbumsData, which only holds data once this script has
        // been seen.
        awaitPage("lists.loadPage(Lifekit.sendAllNewAlbumsData())");
        // Only the names AitingServer returns for this page request are expected, in catalogue
        // order.
        assertEquals(Arrays.asList("山间小路", "River Songs"), names(json(albums.sendAllNewAlbumsData()).getAsJsonArray("albums"), "album_name"));
    }

    @Test
    public void withoutWifiThePageAsksForItAndLoadsAgainWhenItIsBack() throws Exception {
        // The page loads with Wi-Fi on. Only the finish callback and later requests run with Wi-Fi
        // off.
        XiamiFragment.XiamiDataInterface page = open("index.html", "在线音乐");
        WebView web = screen().findViewById(R.id.webView_home);
        // Wi-Fi is turned off after the page has loaded and before onPageFinished is replayed, so
        // the fragment's finish handling sees no Wi-Fi.
        wifi(false);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        page.requestHomeTabData();
        // Instead of loading data, the request raises a LifeKitAlertDialog that is still showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LifeKitAlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // a link opens nothing either
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
        assertNull(shadowOf(screen()).getNextStartedActivity());
        wifi(true);
        // Pausing and resuming the first screen once Wi-Fi is back makes the WebView reload
        // exactly once, and only then does the wait end.
        mScreens.get(0).pause().resume();
        Speakers.waitFor("page loaded again", () -> shadowOf(web).getReloadInvocations() == 1);
    }

    @Test
    public void recommendedCollectsTagsAndCollectsOfATag() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("lists.html?type=collects&title=%E7%B2%BE%E9%80%89%E9%9B%86", "精选集");
        // Both requests are sent before waiting. Each answer comes back through its own script, so
        // the two waits can be met in any order.
        page.requestCollectsRecommendData(20, 1);
        page.requestCollectsRecommendTagData();
        awaitPage("lists.loadPage(Lifekit.sendCollectsRecommendData())");
        awaitPage("lists.loadCollectsRecommendTagPage(Lifekit.sendCollectsRecommendTagData())");
        assertEquals(Arrays.asList("清晨民谣", "Rainy Day Rock", "夜晚的流行"),
                names(json(page.sendCollectsRecommendData()).getAsJsonArray("collects"), "collect_name"));
        // The tag list is compared as raw JSON text, so only the presence of the tag is checked,
        // not its position.
        assertTrue(json(page.sendCollectsRecommendTagData()).getAsJsonArray("tags").toString().contains("民谣"));
        // a tag that no collect's name holds
        page.requestCollectsDataByType("摇滚", 20, 1);
        // The answer for a tag uses its own script and send method, separate from the recommended
        // list.
        awaitPage("lists.loadPage(Lifekit.sendCollectsDataByType())");
        assertEquals(Arrays.asList("Rainy Day Rock"), names(json(page.sendCollectsDataByType()).getAsJsonArray("collects"), "collect_name"));
    }

    @Test
    public void hotWordsAndSearchByType() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("search.html?title=search", "search");
        page.requestHotWordsData();
        awaitPage("search.saveSearchHot(Lifekit.sendHotWordsData())");
        // The hot words are compared as raw JSON array text, so their order and quoting both
        // matter.
        assertEquals("[\"夜色\",\"民谣\",\"Rivers\",\"摇滚\"]", json(page.sendHotWordsData()).get("value").toString());
        // a hot word searches songs; the word is put into the search box
        page.requestSearchData("夜色", 1, 20, "song");
        // The search result script passes the result kind as a second string argument, here
        // "song". This is how the same page call serves every kind.
        awaitPage("search.loadSearchResult(Lifekit.sendCollectDetailData(),\"song\")");
        // A search started from the bridge also writes its word into the native search box.
        assertEquals("夜色", ((EditText) screen().findViewById(R.id.et_search)).getText().toString());
        JsonArray songs = json(page.sendCollectDetailData()).getAsJsonObject("value").getAsJsonArray("results");
        // The song id is nested under songContent, and it must equal the id AitingServer reports
        // for its key 1007.
        assertEquals(mAiting.id(1007), songs.get(0).getAsJsonObject().getAsJsonObject("songContent").get("id").getAsLong());
        page.requestSearchAlbumsData("river", 1, 20);
        awaitPage("search.loadSearchResult(Lifekit.sendSearchAlbumsData(),\"album\")");
        // The album search uses a separate request and send method, and its result kind is
        // "album".
        assertEquals(2, json(page.sendSearchAlbumsData()).getAsJsonObject("value").getAsJsonArray("results").size());
    }

    @Test
    public void searchBoxShowsTheSummaryOfEveryKind() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("search.html?title=search", "search");
        // The native search bar is shown only for the search page.
        assertEquals(View.VISIBLE, screen().findViewById(R.id.rl_search).getVisibility());
        ((EditText) screen().findViewById(R.id.et_search)).setText("river");
        // Clicking search hands the typed word to the page's startSearch script. That script is
        // checked immediately, with no wait.
        screen().findViewById(R.id.tv_search).performClick();
        assertTrue(sPageCalls.contains("javascript:A8_flyme_aiting.search.startSearch(\"river\")"));
        page.requestSearchSummeryData("river");
        awaitPage("search.loadSearchResult(Lifekit.sendSearchSummaryData())");
        JsonObject summary = json(page.sendSearchSummaryData());
        assertEquals(Arrays.asList("River Song"), titles(summary.get("songs").toString()));
        // The four counts are read as ints in the order song, album, collect, artist and compared
        // as one list, so a failure shows all four.
        assertEquals(Arrays.asList(1, 1, 0, 1), Arrays.asList(summary.get("song_count").getAsInt(), summary.get("album_count").getAsInt(),
                summary.get("collect_count").getAsInt(), summary.get("artist_count").getAsInt()));
    }

    @Test
    public void radioCategoriesRadiosAndRanks() throws Exception {
        // The radio list address is taken from the fragment's constant with the asset folder
        // removed, because open adds that folder back.
        XiamiFragment.XiamiDataInterface radios = open(XiamiFragment.FLYME_AITINGR_ADIO_LISTS_URL_STR.replace("a8_flyme_aiting/", ""), "电台");
        radios.requestRadioCategoryData();
        radios.requestRadioListData(2901, 20, 1);
        awaitPage("lists.loadRadioCategoryPage(Lifekit.sendRadioCategoryData())");
        // The category list and the radio list arrive through different page functions of the same
        // lists page.
        awaitPage("lists.loadPage(Lifekit.sendRadioListData())");
        assertEquals(Arrays.asList("心情", "风格"), names(json(radios.sendRadioCategoryData()).getAsJsonArray("categories"), "category_name"));
        assertEquals(Arrays.asList("安静时光", "开车听"), names(json(radios.sendRadioListData()).getAsJsonArray("radios"), "radio_name"));
        // follow opens the play screen from the radio list screen, which must be the newest screen
        // at this point.
        XiamiFragment.XiamiDataInterface radio = follow("play.html?type=radio&id=5001&title=%E5%AE%89%E9%9D%99&openAddToPlayList=1");
        radio.requestRadioSongs("5001", 1, 20);
        awaitPage("play.loadPage(Lifekit.sendCollectDetailData())");
        assertEquals(Arrays.asList("山间小路", "晨雾", "霓虹"), titles(radio.sendCollectDetailData()));

        XiamiFragment.XiamiDataInterface ranks = open("lists.html?type=rank&title=%E6%8E%92%E8%A1%8C", "排行榜");
        ranks.requestRankTypeListData(0, 20, 1);
        awaitPage("lists.loadPage(Lifekit.sendRankTypeListData())");
        assertEquals(Arrays.asList("6001", "6002"), names(json(ranks.sendRankTypeListData()).getAsJsonArray("ranks"), "rank_id"));
        // Cleared so the wait below cannot match the play.loadPage script the radio screen already
        // sent.
        sPageCalls.clear();
        XiamiFragment.XiamiDataInterface rank = follow("play.html?type=rank&id=6002&title=%E6%96%B0%E6%AD%8C");
        rank.requestRankTypeSongsData("6002", 1, 20);
        awaitPage("play.loadPage(Lifekit.sendCollectDetailData())");
        // Rank songs come back in rank order, and the titles are read from the same trackList
        // shape as radio songs.
        assertEquals(Arrays.asList("夜色", "霓虹", "最后一班车", "Low Tide"), titles(rank.sendCollectDetailData()));
    }

    @Test
    public void collectDetail() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("play.html?type=collect&id=7001&title=x", "清晨民谣");
        // The first page holds two tracks.
        page.requestCollectDetailData("7001", 1, 2);
        awaitPage("play.loadPage(Lifekit.sendCollectDetailData())");
        assertEquals(Arrays.asList("山间小路", "晨雾"), titles(page.sendCollectDetailData()));
        // Cleared because the same script is expected again for page 2. Without it, awaitPage
        // would return at once on the first page's entry.
        sPageCalls.clear();
        page.requestCollectDetailData("7001", 2, 2);
        awaitPage("play.loadPage(Lifekit.sendCollectDetailData())");
        assertEquals(Arrays.asList("归途", "霓虹"), titles(page.sendCollectDetailData()));
        // The fragment's current play list holds four tracks after two pages of two, so later
        // pages are added to it rather than replacing it.
        assertEquals(4, fragment().getCurrentPlayList().getTrackList().size());
    }

    @Test
    public void albumDetail() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("play.html?type=album&id=1&title=x", "Open Water");
        // The album is addressed by the id AitingServer reports for key 2002. The id in the page
        // link is not used for the request.
        page.requestAlbumDetailData(String.valueOf(mAiting.id(2002)), 1, 20);
        awaitPage("play.loadPage(Lifekit.sendAlbumDetailData())");
        JsonObject album = json(page.sendAlbumDetailData());
        assertEquals("Open Water", album.get("albumName").getAsString());
        // titles reads the album object's own trackList, so the album JSON carries its tracks next
        // to albumName.
        assertEquals(Arrays.asList("Open Water", "Low Tide", "Harbour Lights"), titles(album.toString()));
    }

    @Test
    public void artistDetailFromBothCatalogues() throws Exception {
        String rivers = String.valueOf(mAiting.id(3002));
        // Without a source parameter the artist page uses the Aiting requests. The second open
        // adds source=xiami and goes through requestAllArtistData instead.
        XiamiFragment.XiamiDataInterface page = open("artist.html?id=" + rivers + "&title=x", "The Rivers");
        page.requestArtistDetail(rivers);
        awaitPage("artist.saveDetail(Lifekit.sendArtistDetail())");
        // songNum counts all five of the singer's songs, while the hot songs below are requested
        // two at a time.
        assertEquals(5, json(page.sendArtistDetail()).getAsJsonObject("value").get("songNum").getAsInt());
        page.requestArtistHotSongsDetail(rivers, 1, 2);
        awaitPage("artist.saveSongs(Lifekit.sendAllArtistData())");
        assertEquals(Arrays.asList("Open Water", "Low Tide"), names(json(page.sendAllArtistData()).getAsJsonArray("value"), "name"));
        page.requestArtistAlbumDetail(rivers, 1, 20);
        awaitPage("artist.saveAlbums(Lifekit.sendArtistAlbumDetail())");
        assertEquals(Arrays.asList("Open Water", "River Songs"), names(json(page.sendArtistAlbumDetail()).getAsJsonArray("value"), "name"));

        // the same singer through the Xiami catalogue: its own id inside the compound one
        XiamiFragment.XiamiDataInterface xiami = open("artist.html?source=xiami&id=" + rivers + "&title=x", "The Rivers");
        xiami.requestAllArtistData(rivers);
        awaitPage("artist.loadPage(Lifekit.sendAllArtistData())");
        JsonObject artist = json(xiami.sendAllArtistData());
        assertEquals("The Rivers", artist.getAsJsonObject("detail").get("artist_name").getAsString());
        // The Xiami answer lists at least five hot songs, and only the fifth title is checked.
        assertEquals("Stones", titles(artist.get("hotSongs").toString()).get(4));
        assertEquals(2, artist.getAsJsonObject("albums").getAsJsonArray("albums").size());
    }

    @Test
    public void songAndBannerDetails() throws Exception {
        XiamiFragment.XiamiDataInterface song = open("play.html?type=song&id=1&title=x", "Open Water");
        song.requestOnlineSongDetail(String.valueOf(mAiting.id(1004)));
        awaitPage("play.loadPage(Lifekit.sendOnlineSongDetail())");
        assertEquals("Open Water", json(song.sendOnlineSongDetail()).get("song_name").getAsString());
        // Opening a single song fills the fragment's current play list, taking the play address
        // from the catalogue's answer.
        assertEquals("http://xiami.example/audio/1004.mp3", fragment().getCurrentPlayList().getTrackList().get(0).getPlayUrl());

        XiamiFragment.XiamiDataInterface banner = follow("play.html?banner=album&id=2003&title=%E5%A4%9C%E8%89%B2");
        // The banner kind and id are passed to the bridge the same way the banner link carries
        // them.
        banner.requestClickBannerData("album", 2003);
        awaitPage("play.loadPage(Lifekit.sendClickBannerData())");
        assertEquals(3, json(banner.sendClickBannerData()).getAsJsonArray("songs").size());
    }

    @Test
    public void collectPlaysOnTheSpeaker() throws Exception {
        SpeakerStandIn speaker = speaker("127.0.0.130");
        open("index.html", "在线音乐");
        // The sticky Wi-Fi event must exist before the collect screen opens. The comment below
        // relies on this.
        Speakers.waitFor("Wi-Fi play", () -> EventBus.getDefault().getStickyEvent(A8Util.A8IsWifiEvent.class) != null);
        XiamiFragment.XiamiDataInterface page = follow("play.html?type=collect&id=7003&title=%E5%A4%9C&openAddToPlayList=1");
        // the new screen's status request is not answered yet: the Wi-Fi report before it counts
        shadowOf(app()).clearStartedServices();
        page.requestCollectDetailData("7003", 1, 20);
        awaitPage("play.loadPage(Lifekit.sendCollectDetailData())");
        // The third track's play address is filled in after the page script, not at once, so
        // playing waits until it is present.
        Speakers.waitFor("play addresses", () -> fragment().getCurrentPlayList().getTrackList().get(2).getPlayUrl() != null);
        // Plays index 1 of collect 7003. The speaker must then report track index 1 in the STARTED
        // state.
        page.playCollect(7003, 1);
        Speakers.waitFor("playing", () -> speaker.trackIndex() == 1 && "STARTED".equals(speaker.state()));
        // The newest screen's now-playing label must follow the speaker to the second track.
        Speakers.waitFor("now playing", () -> "霓虹".equals(((TextView) screen().findViewById(R.id.tv_song_name)).getText().toString()));
        // The speaker's recorded requests must include the second track's audio address from the
        // catalogue.
        assertTrue(speaker.requests.toString().contains("http://y.tunes.example/audio/1009_0.mp3"));
        // only local songs are kept as favourites on this screen
        screen().findViewById(R.id.rl_collect_song).performClick();
        // The favourite button on this screen refuses catalogue songs and shows the local-only
        // tip.
        assertEquals(app().getString(R.string.a8_local_collect_tips), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wholeAlbumIsAddedToASpeakerPlayList() throws Exception {
        SpeakerStandIn speaker = speaker("127.0.0.131");
        XiamiFragment.XiamiDataInterface page = open("play.html?type=album&id=1&title=x&openAddToPlayList=1", "Open Water");
        page.requestAlbumDetailData(String.valueOf(mAiting.id(2002)), 1, 20);
        // isGetPlayListFinished gates the add button. Before it turns true, the button only shows
        // the loading tip, as emptyAlbumCannotBeAdded checks.
        Speakers.waitFor("album", () -> fragment().isGetPlayListFinished());
        screen().findViewById(R.id.iv_add_to_playlist).performClick();
        // Adding the list to the speaker does not finish at once, so the test waits for the
        // success toast before inspecting the speaker.
        Speakers.waitFor("added", () -> app().getString(R.string.a8_add_playlist_success).equals(ShadowToast.getTextOfLatestToast()));
        // The added list is the speaker's first user play list. It is named after the album and
        // holds all three of its tracks.
        JsonObject list = speaker.userPlayLists().get(0).getAsJsonObject();
        assertEquals("Open Water", list.get("albumName").getAsString());
        assertEquals(3, list.getAsJsonArray("trackList").size());
        // A second click on the same album is refused with the already-added toast, which is
        // checked immediately.
        screen().findViewById(R.id.iv_add_to_playlist).performClick();
        assertEquals(app().getString(R.string.a8_added_already), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyAlbumCannotBeAdded() throws Exception {
        XiamiFragment.XiamiDataInterface page = open("play.html?type=album&id=1&title=x&openAddToPlayList=1", "即将发行");
        // The button is clicked before any album request, so no play list is loaded yet and the
        // loading tip is shown.
        screen().findViewById(R.id.iv_add_to_playlist).performClick();
        assertEquals(app().getString(R.string.a8_loading_playlist_tip), ShadowToast.getTextOfLatestToast());
        page.requestAlbumDetailData(String.valueOf(mAiting.id(2005)), 1, 20);
        Speakers.waitFor("album", () -> fragment().isGetPlayListFinished());
        screen().findViewById(R.id.iv_add_to_playlist).performClick();
        // The album with key 2005 has no tracks. The refusal arrives later, as a toast.
        Speakers.waitFor("refused", () -> app().getString(R.string.a8_can_not_add_empty_album).equals(ShadowToast.getTextOfLatestToast()));
    }
}
