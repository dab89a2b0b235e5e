/*
 * Shared setup for the online tests: the server starts once per class, and the SDK is initialised
 * with the app key, secret and device MAC before every test. The engine and app fields give each
 * test its managers. await drives the main looper until a condition holds, because the SDK reports
 * results there.
 */
package com.ixderex.music;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.ixderex.music.onlinedata.OnlineManagerEngine;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import java.util.function.BooleanSupplier;

import stubs.musicsdk.MusicSdkServer;

/**
 * Starts the music SDK's stand-in servers and the SDK the way MotingFragment does. Conscrypt is
 * off: as the JVM's first security provider it breaks the JDK TLS server of the stand-in front.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public abstract class OnlineTestBase {
    protected static final String SPEAKER_MAC = "00:1A:2B:3C:4D:5E";
    /**
     * The server is static and started once per class, so its state, such as a changed plan,
     * carries between tests unless a test resets it.
     */
    protected static MusicSdkServer server;
    /**
     * Both callbacks add to this one count; it is never reset, so tests read it as a difference.
     */
    protected static int tokenInvalidCalls;
    protected Application app;
    protected OnlineManagerEngine engine;

    @BeforeClass
    public static void startServer() throws Exception {
        server = MusicSdkServer.start();
    }

    /**
     * Initialising before every test undoes a test that re-initialises with other keys, such as a
     * wrong secret.
     */
    @Before
    public void initSdk() {
        app = RuntimeEnvironment.getApplication();
        SDKEngine.getInstance().setTest(false);
        SDKEngine.getInstance().init(app, "YOUR_APP_KEY", "YOUR_SECRET_KEY", SPEAKER_MAC, new SDKInterface() {
            @Override
            public void onOrdinaryInvalid() {
                tokenInvalidCalls++;
            }

            @Override
            public void onAccountTokenInvalid() {
                tokenInvalidCalls++;
            }
        });
        engine = OnlineManagerEngine.getInstance(app);
    }

    /** Runs the main looper (where the SDK's jobs report) until the condition holds. */
    protected static void await(BooleanSupplier done) throws InterruptedException {
        // There is a 10-second deadline, after which the test fails.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before idling, so one that already holds returns at once
        // without running the looper.
        while (!done.getAsBoolean()) {
            // This runs every task queued on the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // The sleep gives background threads time to progress between idles.
            Thread.sleep(20);
        }
    }
}
