/*
 * Helps device tests in two ways: it stores a SpeakerStandIn as a SpeakerDevice record, and it
 * runs the services that screens start, which Robolectric only records. deliverCommands drains the
 * started-service queue and routes MUSIC_SERVICE intents to a single MusicService built on first
 * use. LocalMusicService intents go to their own controller once runLocalMusicService has been
 * called for the current application, and otherwise are kept in localCommands. command and waitFor
 * both call deliverCommands, so tests seldom call it themselves.
 */
package com.meizu.lifekit.a8;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.lifekit.a8.device.LocalMusicService;
import com.meizu.lifekit.a8.device.MusicService;
import com.meizu.lifekit.a8.entity.SpeakerDevice;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.speaker.SpeakerStandIn;

/**
 * Test helper: a stand-in speaker stored as the app stores one, and the app's MusicService fed
 * with the commands the screens start (Robolectric records started services without running them).
 */
public final class Speakers {
    /**
     * Built on the first MUSIC_SERVICE intent and reused afterwards, so every command reaches the
     * same service instance and its state.
     */
    private static ServiceController<MusicService> sMusicService;
    /**
     * One counter is shared by both services and pre-incremented, so the first start id is 1 and
     * no id repeats.
     */
    private static int sStartId;
    private static ServiceController<LocalMusicService> sLocalMusicService;
    /**
     * Stores which application opted in, so LocalMusicService runs only while getApplication
     * returns that same instance.
     */
    private static Application sLocalMusicApp;
    /** LocalMusicService commands started while it does not run, in order. */
    public static final List<Intent> localCommands = new ArrayList<>();

    private Speakers() {
    }

    /** Starts a stand-in speaker on ip:7766 and stores it as the setup screens do. */
    public static SpeakerStandIn stored(String ip) throws IOException {
        // The speaker is started before it is stored, so the record takes its mac and name from
        // the running instance.
        return store(SpeakerStandIn.start(ip), ip);
    }

    /** Stores a running stand-in speaker as the setup screens do. */
    public static SpeakerStandIn store(SpeakerStandIn speaker, String ip) {
        SpeakerDevice device = new SpeakerDevice();
        device.setDeviceMac(speaker.mac());
        device.setIp(ip);
        device.setDeviceName(speaker.name());
        // saveThrows reports a failed insert by throwing, so a test stops here instead of running
        // without a stored speaker.
        device.saveThrows();
        return speaker;
    }

    /** From now on in this test LocalMusicService runs the commands the screens send it, and stops when they stop it. */
    public static void runLocalMusicService() {
        sLocalMusicApp = RuntimeEnvironment.getApplication();
        // Drops any earlier controller, so the next LocalMusicService command builds and creates a
        // fresh service.
        sLocalMusicService = null;
    }

    private static boolean isLocalMusicService(Application app, Intent intent) {
        // Matches by the explicit component's class name; an intent without a component never
        // matches.
        return app == sLocalMusicApp && intent.getComponent() != null
                && LocalMusicService.class.getName().equals(intent.getComponent().getClassName());
    }

    /** Runs every MusicService command started since the last call through one MusicService. */
    public static void deliverCommands() {
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService removes each intent it returns, so each command runs once even
        // when deliverCommands is called repeatedly.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            // MusicService commands are recognised by their action alone, regardless of component.
            if ("com.meizu.lifekit.MUSIC_SERVICE".equals(intent.getAction())) {
                if (sMusicService == null) {
                    sMusicService = Robolectric.buildService(MusicService.class).create();
                }
                // startCommand runs onStartCommand with flags 0 and the next start id on the
                // cached controller.
                sMusicService.withIntent(intent).startCommand(0, ++sStartId);
            } else if (isLocalMusicService(app, intent)) {
                if (sLocalMusicService == null) {
                    sLocalMusicService = Robolectric.buildService(LocalMusicService.class).create();
                }
                sLocalMusicService.withIntent(intent).startCommand(0, ++sStartId);
            } else if (intent.getComponent() != null
                    && LocalMusicService.class.getName().equals(intent.getComponent().getClassName())) {
                // LocalMusicService intents for an application that did not opt in are only
                // collected, in start order, for the test to inspect.
                localCommands.add(intent);
            }
        }
        // Stop requests are read only while LocalMusicService runs for this application; a stop
        // destroys the service, so a later start creates it again.
        for (Intent intent; app == sLocalMusicApp && (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            if (isLocalMusicService(app, intent) && sLocalMusicService != null) {
                sLocalMusicService.destroy();
                sLocalMusicService = null;
            }
        }
    }

    /** Sends one command to MusicService as a screen does. */
    public static void command(int msg, Intent extras) {
        // The intent is built as a screen builds it, with the action and the app package; extras
        // are copied first and MSG is put last, so any MSG key in extras is overwritten.
        Intent intent = new Intent("com.meizu.lifekit.MUSIC_SERVICE").setPackage("com.meizu.lifekit.a8");
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.putExtra("MSG", msg);
        RuntimeEnvironment.getApplication().startService(intent);
        // Delivers right away, so onStartCommand has run before this returns, although work it
        // starts may finish later.
        deliverCommands();
    }

    /** Waits up to 45 s for a condition, running the main looper (broadcasts, UI posts) meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is measured in wall-clock time, not looper time, because the wait also
        // covers work on other threads.
        long end = System.currentTimeMillis() + 45000;
        while (true) {
            // the main looper's clock follows real time, so delayed posts come due
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Commands started by the work the looper just ran are delivered before the condition
            // is checked.
            deliverCommands();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                // The pause between rounds gives background threads real time to progress.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
