/*
 * Runs the Ximalaya catalogue pages in A8CollectDetailActivity with fragment_type 2. A test opens
 * a page, invokes a bridge method by name through reflection, and waits for the app to load a
 * javascript: script that calls an A8_fm callback. It then reads back, as JSON, the bridge method
 * named in that script. ScriptRecorder collects every script into SCRIPTS, and script() removes
 * the first match it finds, so each answer is read exactly once and a repeated callback waits for
 * the next script. tearDown destroys only the current screen, closes any connected speaker and
 * clears the province property one radio test sets.
 */
package com.meizu.lifekit.a8.device.ximalaya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.A8CollectDetailActivity;
import com.meizu.lifekit.a8.device.util.FileService;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.speaker.SpeakerStandIn;

/**
 * The Ximalaya catalogue's jobs, run as its pages run them: calls to the Lifekit bridge, answered
 * by the app calling the page's A8_fm callbacks, whose data the page reads back from the bridge.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = XimalayaJobsTest.ScriptRecorder.class)
public class XimalayaJobsTest {
    /**
     * Name of the home-page cache file that FileService reads and writes. Tests seed it and
     * inspect it directly.
     */
    private static final String HOME_CACHE = "XimalayaHomeData.json";
    private ActivityController<A8CollectDetailActivity> mController;
    private A8CollectDetailActivity mActivity;
    /**
     * The object registered under "Lifekit". Tests reach its methods only through reflection in
     * call.
     */
    private Object mBridge;
    /**
     * The last script consumed by script(), kept so the search tests can check its trailing kind
     * argument.
     */
    private String mScript;
    private SpeakerStandIn mSpeaker;

    /** Keeps every script the app hands the page (Robolectric keeps only the last URL). */
    @Implements(WebView.class)
    public static class ScriptRecorder extends ShadowWebView {
        /**
         * Static so the shadow Robolectric creates and the test share the list. Copy-on-write so
         * script() can iterate over it and remove entries while loadUrl adds new ones.
         */
        static final List<String> SCRIPTS = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // Only javascript: URLs are kept, with the prefix cut off, so patterns can start at
            // the callback text. Page loads pass through unrecorded.
            if (url.startsWith("javascript:")) {
                SCRIPTS.add(url.substring("javascript:".length()));
            }
            super.loadUrl(url);
        }
    }

    @Before
    public void setUp() {
        // The list is static, so scripts left over from a previous test would otherwise match
        // here.
        ScriptRecorder.SCRIPTS.clear();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi is reported as connected for every test, and no test here turns it off.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        // Cleared whether or not the test set it, so a province from one test cannot leak into the
        // next.
        System.clearProperty(LocationClient.PROVINCE_PROPERTY);
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        if (mSpeaker != null) {
            mSpeaker.close();
        }
    }

    /** Opens a catalogue page in the detail screen, as a link on another page does. */
    private void open(String page, String title) {
        // The asset address is built with the file prefix and the a8_ximalaya folder.
        // fragment_type 2 is the value these tests pair with the webview_ximalaya view looked up
        // below.
        open(new Intent(RuntimeEnvironment.getApplication(), A8CollectDetailActivity.class)
                .putExtra("loadUrl", "file:///android_asset/a8_ximalaya/" + page)
                .putExtra("title", title)
                .putExtra("fragment_type", 2));
    }

    private void open(Intent intent) {
        // Replaces the current screen without destroying the previous controller. A test that
        // reopens must destroy the old one first, as the link test does.
        mController = Robolectric.buildActivity(A8CollectDetailActivity.class, intent).setup();
        mActivity = mController.get();
        WebView webView = mActivity.findViewById(R.id.webview_ximalaya);
        // The bridge is read from the WebView's registered interfaces. If none is registered under
        // "Lifekit", it is null and call fails.
        mBridge = shadowOf(webView).getJavascriptInterface("Lifekit");
    }

    /** A speaker that MusicService is connected to, as after choosing it on the home screen. */
    private void connectSpeaker(String ip) throws Exception {
        mSpeaker = Speakers.stored(ip);
        Bundle connect = new Bundle();
        // The address and MAC travel as bundle extras on command 13.
        connect.putString("IP", ip);
        connect.putString("deviceMac", mSpeaker.mac());
        Speakers.command(13, new Intent().putExtras(connect));
        // Waits only until any request has reached the speaker, not for a particular player state.
        Speakers.waitFor("connected", () -> mSpeaker.requests.size() > 0);
    }

    /** Calls a bridge method as the page does. */
    private Object call(String name, Object... args) throws Exception {
        // Takes the first public method with the right name and argument count. Argument types are
        // not compared, so every argument must already match its parameter (a Long for a long, an
        // Integer for an int), or invoke throws IllegalArgumentException.
        for (Method method : mBridge.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Makes invoke work even when the bridge's class is not public.
                method.setAccessible(true);
                return method.invoke(mBridge, args);
            }
        }
        // Reached when no public method has both this name and this argument count.
        throw new AssertionError("no bridge method " + name);
    }

    /** Waits for a script the app hands the page; it is kept in mScript. */
    private Matcher script(String regex) {
        Pattern pattern = Pattern.compile(regex);
        // A one-element array, because the lambda can capture only effectively final locals; the
        // match is handed back through it.
        Matcher[] found = new Matcher[1];
        Speakers.waitFor(regex, () -> {
            for (String script : ScriptRecorder.SCRIPTS) {
                Matcher matcher = pattern.matcher(script);
                if (matcher.find()) {
                    // The matched script is removed, so a callback expected again waits for a new
                    // script. In the cache test, for example, the two page("home.loadPage") calls
                    // read the cached answer first and the fetched one second.
                    ScriptRecorder.SCRIPTS.remove(script);
                    mScript = script;
                    found[0] = matcher;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Waits for the app to call the page's callback, then reads what the page reads from the bridge. */
    private JsonObject page(String callback) throws Exception {
        // Builds a pattern from the quoted callback text followed by a captured word and (). For
        // example, A8_fm.home.loadPage(Lifekit.sendHomeTabData()) yields sendHomeTabData, which is
        // then called with no arguments and its string parsed.
        Matcher matcher = script(Pattern.quote("A8_fm." + callback + "(Lifekit.") + "(\\w+)\\(\\)");
        // A send method that returns null makes parseString throw, so page() is only used where
        // data is expected.
        return JsonParser.parseString((String) call(matcher.group(1))).getAsJsonObject();
    }

    private static String titles(JsonArray items, String field) {
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            // Joins the field values with commas and no spaces: two items titled A and B give
            // "A,B".
            titles.append(i > 0 ? "," : "").append(items.get(i).getAsJsonObject().get(field).getAsString());
        }
        return titles.toString();
    }

    private static String today() {
        // Today's date in the yyyy-MM-dd form the home cache carries, taken from the default time
        // zone.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
    }

    @Test
    public void homeChainsBannerGuessLikeAndCategoriesAndCachesThem() throws Exception {
        open("index.html", "喜马拉雅");
        call("requestHomeTabData");
        JsonObject home = page("home.loadPage");

        assertEquals("讲透三国,睡前五分钟,夜行者 第1集", titles(home.getAsJsonArray("banner"), "bannerTitle"));
        assertEquals("经典相声集,讲透三国,夜行者", titles(home.getAsJsonArray("guessLike"), "albumTitle"));
        // Each category key of the home JSON is paired with its expected album titles. The key is
        // also the assertion message, so a failure names the category.
        String[][] chain = {{"nover", "夜行者,春日来信"}, {"crossTalk", "经典相声集,评书水浒"}, {"news", "早间新闻,财经十分钟"},
                {"entertainment", "娱乐快报"}, {"emotional", "晚安电台"}, {"history", "讲透三国"}, {"childrenStory", "睡前童话"}};
        for (String[] link : chain) {
            assertEquals(link[0], link[1], titles(home.getAsJsonObject(link[0]).getAsJsonArray("albums"), "albumTitle"));
        }
        assertEquals(today(), home.get("date").getAsString());
        // The cache file must hold exactly the JSON that was sent to the page.
        assertEquals(home, JsonParser.parseString(new FileService(mActivity).read(HOME_CACHE)));

        call("requestAllGuessLikeData", 2, 2);
        // The guess-like list arrives through lists.loadPage, not through the home page.
        assertEquals("夜行者,睡前童话", titles(page("lists.loadPage").getAsJsonArray("albumList"), "albumTitle"));
    }

    @Test
    public void homeCacheIsShownAndFetchedAgainOnlyWhenNotTodays() throws Exception {
        open("index.html", "喜马拉雅");
        FileService cache = new FileService(mActivity);
        // An old date means the cached copy is shown first and then fetched again, so two
        // home.loadPage scripts arrive in that order.
        cache.save(HOME_CACHE, "{\"date\":\"2000-01-01\",\"banner\":[]}");
        call("requestHomeTabData");
        assertEquals("2000-01-01", page("home.loadPage").get("date").getAsString());
        // The second script carries the refreshed data, now dated today.
        assertEquals(today(), page("home.loadPage").get("date").getAsString());

        String todays = "{\"date\":\"" + today() + "\",\"banner\":[]}";
        cache.save(HOME_CACHE, todays);
        call("requestHomeTabData");
        assertEquals(0, page("home.loadPage").getAsJsonArray("banner").size());
        // Waits a full second and then expects no further script. This shows that today's copy is
        // neither fetched again nor rewritten.
        long end = System.currentTimeMillis() + 1000;
        Speakers.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertTrue(ScriptRecorder.SCRIPTS.isEmpty());
        assertEquals(todays, cache.read(HOME_CACHE));

        // an empty cache file is fetched, once
        cache.save(HOME_CACHE, "");
        // An empty file produces a single fetched answer with three banners, with no cached copy
        // shown first.
        call("requestHomeTabData");
        assertEquals(3, page("home.loadPage").getAsJsonArray("banner").size());
    }

    @Test
    public void categoriesAndTheirTags() throws Exception {
        open("categories.html?title=分类", "分类");
        call("requestCategoriesData");
        // The category names are expected in the order the catalogue returns them.
        assertEquals("资讯,有声书,娱乐,儿童,历史,情感生活,相声评书",
                titles(page("categories.loadPage").getAsJsonArray("categoryList"), "categoryName"));

        call("requestTagsDataByCategoryId", 3, 0);
        assertEquals("悬疑,言情", titles(page("lists.loadCategory").getAsJsonArray("tagList"), "tagName"));
    }

    @Test
    public void albumsByCategoryAndTag() throws Exception {
        open("lists.html?type=category&id=3&title=有声书&showCategoryView=1", "有声书");
        call("requestAllDataByCategoryId", 3, 1, 20, "悬疑");
        assertEquals("夜行者", titles(page("lists.loadPage").getAsJsonArray("albums"), "albumTitle"));

        // With an empty tag, the answer reports two pages and holds one album, the second of the
        // category.
        call("requestAllDataByCategoryId", 3, 2, 1, "");
        JsonObject second = page("lists.loadPage");
        assertEquals("春日来信", titles(second.getAsJsonArray("albums"), "albumTitle"));
        assertEquals(2, second.get("totalPage").getAsInt());
    }

    @Test
    public void radiosOfTheLocalProvinceTheCountryAndTheNetwork() throws Exception {
        // With this property set, the local radio list follows the chosen province.
        // withoutALocationTheLocalRadiosAreBeijings shows what happens when it is not set.
        System.setProperty(LocationClient.PROVINCE_PROPERTY, "广东省");
        open("radios.html?title=电台", "电台");
        call("requestRadioData");
        JsonObject radios = page("radios.loadPage");
        assertEquals("广东音乐之声", titles(radios.getAsJsonObject("localRadio").getAsJsonArray("radios"), "radioName"));
        assertEquals("中国之声,经济之声", titles(radios.getAsJsonObject("countryRadio").getAsJsonArray("radios"), "radioName"));
        // provinceRadio lists a different province's stations from localRadio, so the two sections
        // come from separate requests.
        assertEquals("北京新闻广播,北京音乐广播", titles(radios.getAsJsonObject("provinceRadio").getAsJsonArray("radios"), "radioName"));
        assertEquals("网络怀旧电台,网络轻音乐台", titles(radios.getAsJsonObject("networkRadio").getAsJsonArray("radios"), "radioName"));

        call("requestAllLocalRadioData", 1, 20);
        assertEquals("广东音乐之声", titles(page("lists.loadPage").getAsJsonArray("radios"), "radioName"));
        call("requestAllCountryRadioData", 2, 1);
        assertEquals("经济之声", titles(page("lists.loadPage").getAsJsonArray("radios"), "radioName"));
        call("requestAllNetWorkRadioData", 1, 20);
        assertEquals("网络怀旧电台,网络轻音乐台", titles(page("lists.loadPage").getAsJsonArray("radios"), "radioName"));
        call("requestProvinceData");
        assertEquals("北京,上海,广东", titles(page("lists.loadRadioCategoryPage").getAsJsonArray("provinceList"), "provinceName"));
        // The province code is passed as a number, unlike the provinces' names in the list above.
        call("requestAllProvinceRadioData", 1, 310000, 20);
        assertEquals("上海交通广播", titles(page("lists.loadPage").getAsJsonArray("radios"), "radioName"));
    }

    @Test
    public void withoutALocationTheLocalRadiosAreBeijings() throws Exception {
        open("lists.html?type=localRadio&title=本地台", "本地台");
        call("requestAllLocalRadioData", 1, 20);
        // With the property not set, the local list matches the provinceRadio stations seen in the
        // full radio test.
        assertEquals("北京新闻广播,北京音乐广播", titles(page("lists.loadPage").getAsJsonArray("radios"), "radioName"));
    }

    @Test
    public void aRadioScheduleIsPlayedOnTheSpeaker() throws Exception {
        connectSpeaker("127.0.0.151");
        open("play.html?type=radio&id=31&title=广东音乐之声", "广东音乐之声");
        call("requestRadioScheduleData", 31);
        JsonObject schedule = page("play.loadPage");
        // The station name serves as albumName, so a schedule is sent to the page in the same
        // shape as an album.
        assertEquals("广东音乐之声", schedule.get("albumName").getAsString());
        JsonArray programmes = schedule.getAsJsonArray("trackList");
        assertEquals("广东音乐之声 早间节目,广东音乐之声 上午节目,广东音乐之声 深夜节目", titles(programmes, "trackTitle"));
        // 22:00 to 00:00
        assertEquals(7200, programmes.get(2).getAsJsonObject().get("duration").getAsInt());

        // The id is a long and the index is 2: the third programme must start on the speaker, and
        // its live stream address must appear in the requests.
        call("playCollect", 70018L, 2);
        Speakers.waitFor("programme playing", () -> "STARTED".equals(mSpeaker.state()) && mSpeaker.trackIndex() == 2);
        // The requests are joined with newlines so one contains call searches all of them.
        assertTrue(String.join("\n", mSpeaker.requests).contains("http://ximalaya.example/live/31_64.aac"));
    }

    @Test
    public void ranksOfAlbumsAndOfTracks() throws Exception {
        open("lists.html?type=rank&title=榜单", "榜单");
        call("requestRankListData");
        assertEquals("最火专辑榜,最火节目榜", titles(page("lists.loadPage").getAsJsonArray("rankList"), "rankTitle"));

        call("requestRankAlbumData", "ranking:album:played:1:0", 1, 20);
        assertEquals("经典相声集,讲透三国,夜行者,睡前童话,评书水浒", titles(page("lists.loadPage").getAsJsonArray("albums"), "albumTitle"));

        call("requestRankTrackData", "ranking:track:played:1:0", 1, 20);
        JsonObject tracks = page("play.loadPage");
        assertEquals("经典相声集 第1集,讲透三国 第1集,夜行者 第1集,睡前童话 第1集,早间新闻 第1集,评书水浒 第1集",
                titles(tracks.getAsJsonArray("trackList"), "trackTitle"));
    }

    @Test
    public void anAlbumsTracksArePagedAndPlayedOnTheSpeaker() throws Exception {
        connectSpeaker("127.0.0.150");
        open("play.html?type=album&id=301&title=夜行者", "夜行者");
        // The first page of two tracks reports a total of three.
        call("requestGetTracksData", 301, 1, 2);
        JsonObject first = page("play.loadPage");
        assertEquals("夜行者 第1集,夜行者 第2集", titles(first.getAsJsonArray("trackList"), "trackTitle"));
        assertEquals(3, first.get("totalCount").getAsInt());
        call("requestGetTracksData", 301, 2, 2);
        assertEquals("夜行者 第3集", titles(page("play.loadPage").getAsJsonArray("trackList"), "trackTitle"));

        // the index runs over both pages
        call("playCollect", 10009L, 2);
        // Index 2 is the third track, which arrived on the second page, so the play list spans
        // both pages.
        Speakers.waitFor("third track playing", () -> "STARTED".equals(mSpeaker.state()) && mSpeaker.trackIndex() == 2);
        String play = String.join("\n", mSpeaker.requests);
        assertTrue(play.contains("http://ximalaya.example/audio/10009_64.m4a"));
        // Besides the track's audio address, the play request names ximalaya_player.
        assertTrue(play.contains("ximalaya_player"));
        // After playing, the app marks the track active on the page using its id and index.
        script(Pattern.quote("A8_fm.util.updateSongActive(10009,2)"));
    }

    @Test
    public void hotWords() throws Exception {
        open("search.html?title=search", "search");
        call("requestHotwords", "3");
        assertEquals("三国,相声,童话", titles(page("search.saveSearchHot").getAsJsonArray("hotWordList"), "searchword"));
    }

    @Test
    public void searchAlbumsTracksAndRadios() throws Exception {
        open("search.html?title=search", "search");
        call("requestAllSearchData", "三国", 3);
        // All three kinds are searched at once. An empty kind still comes back as an empty radios
        // array.
        JsonObject all = page("search.loadSearchResult");
        assertEquals("讲透三国", titles(all.getAsJsonObject("searchAlbumList").getAsJsonArray("albums"), "albumTitle"));
        assertEquals("讲透三国 第1集,讲透三国 第2集,讲透三国 第3集",
                titles(all.getAsJsonObject("searchTracksList").getAsJsonArray("trackList"), "trackTitle"));
        assertEquals(0, all.getAsJsonObject("searchRadiosList").getAsJsonArray("radios").size());
        // The word reaches the native search box later, so the test waits for it.
        Speakers.waitFor("word in the search box", () -> "三国".equals(
                ((EditText) mActivity.findViewById(R.id.et_search)).getText().toString()));

        call("requestSearchedAlbumsData", "夜", "1", 20);
        assertEquals("夜行者", titles(page("search.loadPaginationData").getAsJsonArray("albums"), "albumTitle"));
        // mScript holds the script that page() just consumed, and its last argument names the
        // result kind.
        assertTrue(mScript.endsWith(",\"album\")"));
        call("requestSearchedTracksData", "第2集", 2, 4);
        JsonObject tracks = page("search.loadPaginationData");
        assertEquals("娱乐快报 第2集,睡前童话 第2集,讲透三国 第2集,晚安电台 第2集", titles(tracks.getAsJsonArray("trackList"), "trackTitle"));
        assertTrue(mScript.endsWith(",\"song\")"));
        call("requestSearchedRadiosData", "之声", "1", 20);
        assertEquals("中国之声,经济之声,广东音乐之声", titles(page("search.loadPaginationData").getAsJsonArray("radios"), "radioName"));
        // Albums, tracks and radios all use search.loadPaginationData and are told apart only by
        // that trailing kind.
        assertTrue(mScript.endsWith(",\"radio\")"));
    }

    @Test
    public void anEmptySearchWordBringsBackTheHotWords() throws Exception {
        open("search.html?title=search", "search");
        // For an empty word, the page is switched back to the hot-word view and a toast is shown.
        // No result is stored, so sendAllSearchData returns null.
        call("requestAllSearchData", "", 3);
        script(Pattern.quote("A8_fm.search.toggleView('hotWord')"));
        assertEquals(mActivity.getString(R.string.keyword_is_illegal), ShadowToast.getTextOfLatestToast());
        // Read directly through call, not page, because parsing a null answer would throw.
        assertNull(call("sendAllSearchData"));
    }

    @Test
    public void columnAndBannerDetails() throws Exception {
        open("lists.html?type=column&id=501&title=周末听书", "周末听书");
        call("requestColumnBannerData", 501, 1, 20);
        assertEquals("夜行者,春日来信,评书水浒", titles(page("lists.loadPage").getAsJsonArray("albumList"), "albumTitle"));
        // The same bridge method answers id 501 with an album list through lists.loadPage and id
        // 502 with tracks through play.loadPage.
        call("requestColumnBannerData", 502, 1, 20);
        assertEquals("睡前童话 第1集,睡前童话 第2集,晚安电台 第1集", titles(page("play.loadPage").getAsJsonArray("trackList"), "trackTitle"));

        call("requestAlbumBannerData", 901, 1, 20);
        JsonObject album = page("play.loadPage");
        assertEquals("讲透三国", album.get("albumName").getAsString());
        assertEquals(3, album.getAsJsonArray("trackList").size());
        // A track banner yields a one-track play list.
        call("requestTracksBannerData", 10007);
        assertEquals("夜行者 第1集", titles(page("play.loadPage").getAsJsonArray("trackList"), "trackTitle"));
    }

    @Test
    public void aLinkOpensTheDetailScreenWhoseCategoryButtonDrivesThePage() throws Exception {
        open("index.html", "喜马拉雅");
        WebView webView = mActivity.findViewById(R.id.webview_ximalaya);
        String link = "file:///android_asset/a8_ximalaya/lists.html?type=category&id=3&title=%E6%9C%89%E5%A3%B0%E4%B9%A6&showCategoryView=1";
        // The link is consumed and becomes a new detail screen whose title extra is the decoded
        // title parameter.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent detail = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(A8CollectDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("有声书", detail.getStringExtra("title"));

        // The index screen is destroyed before open replaces mController, because tearDown
        // destroys only the current screen.
        mController.pause().stop().destroy();
        open(detail);
        assertEquals("有声书", ((TextView) mActivity.findViewById(R.id.tv_title)).getText().toString());
        View categoryButton = mActivity.findViewById(R.id.rl_select_category);
        // The category button is visible only for pages opened with showCategoryView=1.
        assertEquals(View.VISIBLE, categoryButton.getVisibility());
        categoryButton.performClick();
        // The native button drives the page: a click sends toggleBtnChoose('open'), and the
        // bridge's closeCategoryView sends 'close'.
        script(Pattern.quote("A8_fm.lists.toggleBtnChoose('open')"));
        call("closeCategoryView");
        script(Pattern.quote("A8_fm.lists.toggleBtnChoose('close')"));
    }

    @Test
    public void theSearchBoxSearchesThroughThePage() throws Exception {
        open("search.html?title=search", "search");
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.rl_search).getVisibility());
        ((EditText) mActivity.findViewById(R.id.et_search)).setText("三国 ");
        mActivity.findViewById(R.id.tv_search).performClick();
        // The word reaches the page with its trailing space trimmed.
        script(Pattern.quote("A8_fm.search.startSearch(\"三国\")"));
    }

    @Test
    public void anAlbumIsAddedToTheSpeakersPlayLists() throws Exception {
        connectSpeaker("127.0.0.152");
        open("play.html?type=album&id=301&title=夜行者", "夜行者");
        call("requestGetTracksData", 301, 1, 20);
        // Waits for the tracks to load before clicking add. The content of the answer is not
        // checked.
        page("play.loadPage");
        mActivity.findViewById(R.id.iv_add_to_playlist).performClick();
        // The list reaches the speaker after a delay. It must hold the third track too, and the
        // success toast follows.
        Speakers.waitFor("play list on the speaker", () -> mSpeaker.userPlayLists().size() == 1);
        assertTrue(mSpeaker.userPlayLists().toString().contains("夜行者 第3集"));
        Speakers.waitFor("toast", () -> mActivity.getString(R.string.a8_add_playlist_success)
                .equals(ShadowToast.getTextOfLatestToast()));
    }
}
