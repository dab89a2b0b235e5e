/*
 * Runs the app by hand. It starts a SpeakerStandIn and the server classes, installs LifeKitHost,
 * and optionally stores the speaker and registers its mac. It then builds MainAloneActivity and
 * prints its visible texts. If the launcher started another activity, it builds that one from the
 * same intent and prints it after about five seconds of looper and service-command processing. The
 * try-with-resources closes the speaker when the method returns.
 */
package com.meizu.lifekit.a8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.alone.MainAloneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubs.host.LifeKitHost;
import stubs.ads.AdServers;
import stubs.aiting.AitingServer;
import stubs.musicsdk.MusicSdkServer;
import stubs.speaker.SpeakerStandIn;
import stubs.vendor.VendorServers;

/**
 * The README's start command (not a test: its name keeps it out of `mvn test`): starts the
 * stand-in speaker and servers, launches the launcher activity MainAloneActivity under
 * Robolectric, follows the screen it opens and prints what that screen shows.
 * -Dstart.stored=true stores the stand-in speaker first, as a finished setup does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // The start.speaker property chooses the speaker's address, with a loopback default when
        // it is unset.
        String ip = System.getProperty("start.speaker", "127.0.0.1");
        try (SpeakerStandIn speaker = SpeakerStandIn.start(ip)) {
            MusicSdkServer.start();
            AitingServer.start();
            AdServers.start();
            VendorServers.start();
            LifeKitHost.install(RuntimeEnvironment.getApplication());
            System.out.println("stand-in speaker \"" + speaker.name() + "\" (" + speaker.mac() + ") on " + ip + ":7766");
            // Boolean.getBoolean is true only when the start.stored system property equals "true",
            // ignoring case.
            if (Boolean.getBoolean("start.stored")) {
                Speakers.store(speaker, ip);
                // Besides the stored SpeakerDevice record, the mac is also registered through
                // MeizuA8Utils.addDevice.
                MeizuA8Utils.addDevice(speaker.mac(), RuntimeEnvironment.getApplication());
            }

            Activity launcher = Robolectric.buildActivity(MainAloneActivity.class).setup().get();
            print(launcher);
            // Only the first activity the launcher started is followed; null means the launcher
            // opened nothing.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null) {
                Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The reached screen is built with the launcher's intent, so it receives the same
                // extras.
                Activity reached = Robolectric.buildActivity(screen, next).setup().get();
                long end = System.currentTimeMillis() + 5000;
                // The condition ignores app state and turns true after five seconds, so waitFor
                // simply pumps the looper and delivers service commands for that long.
                Speakers.waitFor("the screen to settle", () -> System.currentTimeMillis() > end);
                print(reached);
            }
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("screen: " + activity.getClass().getName()
                + (activity.getIntent().getExtras() == null ? "" : " " + activity.getIntent().getExtras()));
        System.out.println("  shows: " + String.join(" | ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, whether INVISIBLE or GONE, hides its whole subtree, so its
        // children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in child order, which gives the printed order of
            // the texts.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
