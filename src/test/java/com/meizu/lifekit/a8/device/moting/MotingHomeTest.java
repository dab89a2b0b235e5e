/*
 * These tests cover the online tab of the home screen. They wait on asynchronously filled
 * adapters, click a recommended list or a banner page, and read the songs of the
 * MotingPlaylistActivity it starts. One test destroys the screen before a banner's answer arrives
 * and checks that nothing opens. Another opens the tab without a speaker MAC and checks that the
 * phone's ANDROID_ID becomes the device id.
 */
package com.meizu.lifekit.a8.device.moting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.ixderex.android.common.util.DeviceId;
import com.ixderex.music.manager.DataRequestThreadPool;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.MusicHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** The "online" tab: banners and recommended song lists, each opening its songs. */
public class MotingHomeTest extends MotingTestBase {

    @Test
    public void recommendedListOpensItsSongs() {
        MusicHomeActivity home = home();
        GridView grid = home.findViewById(R.id.gv_playlist);
        // The grid is filled asynchronously, so the test waits for all 5 lists before clicking
        // position 1, the second list.
        Speakers.waitFor("recommended lists", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);

        grid.performItemClick(null, 1, 1);

        assertEquals(List.of("旧街灯", "雨停以后", "风过麦田", "天星小轮"), songs(opened(home, MotingPlaylistActivity.class)));
    }

    @Test
    public void eachBannerOpensItsSongs() {
        MusicHomeActivity home = home();
        ViewPager banner = home.findViewById(R.id.vp_top);
        Speakers.waitFor("banners", () -> banner.getAdapter() != null);
        String[][] expected = {
                {"Paper Cranes", "Snow Signal", "Summer Letter"}, // album
                {"Harbour Lights", "维港夜色", "Neon Tides", "天星小轮"}, // topic
                {"晴日来信", "Neon Tides", "维港夜色", "Summer Letter", "Paper Cranes"}, // song list
                {"Neon Tides"}}; // song
        for (String[] songs : expected) {
            current(banner).performClick();
            assertEquals(List.of(songs), songs(opened(home, MotingPlaylistActivity.class)));
            // Paging without animation lets `current` find the new page at once by the scroll
            // offset.
            banner.setCurrentItem(banner.getCurrentItem() + 1, false);
        }
        // with no banner left (all of them of type 8) the banner shows no page
        banner.setAdapter(online(home).new TopAdapter(new ArrayList<>()));
        // An adapter built on an empty list leaves the pager with no child pages.
        Speakers.waitFor("no banner page", () -> banner.getChildCount() == 0);
    }

    @Test
    public void aBannerAnsweredAfterTheScreenClosedOpensNothing() {
        // The screen is built here rather than through `home`, so the test holds the controller it
        // destroys.
        ActivityController<MusicHomeActivity> shown = Robolectric.buildActivity(MusicHomeActivity.class,
                new Intent(mApp, MusicHomeActivity.class).putExtra("deviceMac", mSpeaker.mac())).setup();
        ViewPager banner = shown.get().findViewById(R.id.vp_top);
        Speakers.waitFor("banners", () -> banner.getAdapter() != null);
        current(banner).performClick(); // the album banner asks for its album
        // The task count is taken after the click, so it includes the album request. The wait ends
        // once completed tasks reach that count, after the destroy. Idling the looper then runs
        // any posted result before the check that no activity was started.
        long asked = DataRequestThreadPool.getInstance().getTaskCount();
        shown.pause().stop().destroy();
        Speakers.waitFor("album answered", () -> DataRequestThreadPool.getInstance().getCompletedTaskCount() >= asked);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(shown.get()).peekNextStartedActivity());
    }

    private static MotingFragment online(MusicHomeActivity home) {
        return (MotingFragment) home.getSupportFragmentManager().findFragmentByTag("xiamiMusicLib");
    }

    @Test
    public void withoutASpeakerTheCatalogueUsesThePhonesId() {
        // Clearing the stored device id makes the next lookup read it again. An empty deviceMac
        // opens the tab with no speaker.
        DeviceId.setDeviceId(null);
        Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a8phone01");
        Intent noSpeaker = new Intent(mApp, MusicHomeActivity.class).putExtra("deviceMac", "");
        MusicHomeActivity home = Robolectric.buildActivity(MusicHomeActivity.class, noSpeaker).setup().get();

        GridView grid = home.findViewById(R.id.gv_playlist);
        Speakers.waitFor("recommended lists", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
        assertEquals("a8phone01", DeviceId.getIMEI(mApp));
    }

    /**
     * The current page is the child whose left edge equals the pager's scroll offset. An
     * AssertionError is thrown when no child lines up.
     */
    private static View current(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no current page");
    }
}
