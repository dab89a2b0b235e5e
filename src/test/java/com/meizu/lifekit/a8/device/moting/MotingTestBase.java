/*
 * Gives every catalogue test the same starting point and tracks the screens it opens. The SDK
 * servers start once per class. Before each test it takes the next loopback address, stores a
 * speaker there as the current one and turns Wi-Fi on, and after each test it closes that speaker.
 * home, show and opened keep mScreens as the screens still shown: opened pauses and stops the
 * screen that started the next one before showing the new one. songs reads the titles a song-list
 * screen shows, and userPlayList seeds the speaker with a list.
 */
package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.Track;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubs.musicsdk.MusicSdkServer;
import stubs.speaker.SpeakerStandIn;

/**
 * The catalogue screens as the user reaches them: a stored stand-in speaker (chosen as the current
 * one, on Wi-Fi), the music SDK's stand-in servers, and MusicHomeActivity to start from.
 * Conscrypt is off: the JDK TLS server of the stand-in front does not start under it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class MotingTestBase {
    /** The next free speaker address: kept-alive connections reach a closed speaker, so none is used twice. */
    private static int sNextAddress = 70;
    protected Application mApp;
    protected String mSpeakerIp;
    protected SpeakerStandIn mSpeaker;
    private final List<ActivityController<?>> mScreens = new ArrayList<>();

    @BeforeClass
    public static void startServers() throws Exception {
        MusicSdkServer.start();
    }

    @Before
    public void storeSpeaker() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Only the twenty addresses 70 to 89 may be used; the counter is static, so it is not
        // reset between tests, and the assertion stops a test once they run out.
        assertTrue("moting tests have 127.0.0.70-89", sNextAddress <= 89);
        mSpeakerIp = "127.0.0." + sNextAddress++;
        mSpeaker = Speakers.stored(mSpeakerIp);
        MeizuA8Utils.saveCurrentSpeakerMac(mApp, mSpeaker.mac());
        // Wi-Fi is turned back on for each test, since a test may leave it off through
        // setNetwork(false).
        setNetwork(true);
    }

    @After
    public void closeSpeaker() throws Exception {
        mSpeaker.close();
    }

    /** Wi-Fi connected (the only network), or no network at all. */
    protected void setNetwork(boolean wifi) {
        ConnectivityManager connectivity = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
        // One NetworkInfo reports either connected or disconnected Wi-Fi; with no network the
        // active info is null, while the Wi-Fi entry stays present but disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, wifi,
                wifi ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(wifi ? info : null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** The music home screen on the current speaker, its "online" tab showing. */
    protected MusicHomeActivity home() {
        return show(MusicHomeActivity.class, new Intent(mApp, MusicHomeActivity.class).putExtra("deviceMac", mSpeaker.mac()));
    }

    private <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup takes the activity through create, start and resume; its controller is kept so
        // opened can later pause and stop it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        mScreens.add(controller);
        return controller.get();
    }

    /** The screen that the given one started last, shown over it as the system would. */
    protected <T extends Activity> T opened(Activity from, Class<T> screen) {
        // Peeking waits without taking the intent; getNextStartedActivity then removes it, so each
        // opened call needs a new start from that screen.
        Speakers.waitFor(screen.getSimpleName() + " started", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Only the controller of the screen being covered is paused, stopped and dropped. The
        // break ends the loop right after the removal, which keeps the list's iterator from
        // throwing ConcurrentModificationException.
        for (ActivityController<?> covered : mScreens) {
            if (covered.get() == from) {
                covered.pause().stop();
                mScreens.remove(covered);
                break;
            }
        }
        // The new screen is built from the very intent the old one sent, so its extras reach it.
        return show(screen, next);
    }

    /** Gives the speaker a user play list of the given songs, as adding one earlier did. */
    protected void userPlayList(String name, String... titles) throws IOException {
        StringBuilder tracks = new StringBuilder();
        for (String title : titles) {
            // Each title serves as both track id and title, and a comma goes before every track
            // but the first; for example, titles A and B give the A object, a comma, then the B
            // object.
            tracks.append(tracks.length() == 0 ? "" : ",").append("{\"trackID\":\"").append(title)
                    .append("\",\"trackTitle\":\"").append(title).append("\",\"cp\":\"ting_player\"}");
        }
        HttpURLConnection post = (HttpURLConnection) new URL("http://" + mSpeakerIp + ":7766/AddUserPlayList").openConnection();
        post.setDoOutput(true);
        post.getOutputStream().write(("{\"playList\":{\"albumName\":\"" + name + "\",\"trackList\":[" + tracks + "]}}")
                .getBytes(StandardCharsets.UTF_8));
        // The body is written before getResponseCode sends the request, and any reply other than
        // 200 fails the test.
        assertEquals(200, post.getResponseCode());
        post.disconnect();
    }

    /** The song titles a song-list screen shows once it has loaded. */
    protected static List<String> songs(MotingPlaylistActivity screen) {
        ListView list = screen.findViewById(R.id.lv_playlist_songs);
        // Waits until the adapter holds more items than its header and footer views, meaning at
        // least one song has loaded.
        Speakers.waitFor("songs", () -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount()
                + list.getFooterViewsCount());
        ListAdapter adapter = list.getAdapter();
        List<String> titles = new ArrayList<>();
        // Skips header positions at the start and footer positions at the end; for example, one
        // header, one footer and six items read positions 1 to 4.
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((Track) adapter.getItem(i)).getTrackTitle());
        }
        return titles;
    }
}
