/*
 * Checks the private song cache format end to end: a plain file is encrypted through CacheManager,
 * decrypted back and compared byte for byte, and the song info stored with it is read back. It
 * also plays an encrypted file through LocalPlayer, which refuses a member whose plan has lapsed
 * and plays the file once the server extends the plan and the member signs in again. The encrypt
 * helper is shared by both tests. It reads its result straight after getFile returns, so it relies
 * on the callback having already run. The @After step puts the plan back and signs out, so every
 * test starts from a lapsed, signed-out member.
 */
package com.ixderex.music;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.ixderex.music.cache.CacheManager;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.player.CacheStatus;
import com.ixderex.music.player.LocalPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The private song cache format, and playing a song kept in it. */
public class CacheJobsTest extends OnlineTestBase {

    @Before
    public void mayWriteStorage() {
        // Robolectric grants no runtime permissions by default, so this one is given to the
        // application again before each test.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void lapseAgain() {
        // The server is static and lives for the whole class, and the renewal test changes this
        // plan on it; resetting here keeps the member lapsed for later tests whatever order they
        // run in.
        server.setPlan("a8-lapsed-vip", 5, "2020-06-30 23:59:59");
        signOut();
    }

    private void signOut() {
        // clearUser is only called when a user is present; the SDK engine's user is cleared in
        // either case.
        if (LoginManager.getInstance(app).getUser() != null) {
            LoginManager.getInstance(app).clearUser(LoginManager.getInstance(app).getUser());
        }
        SDKEngine.getInstance().clearUser();
    }

    /** Encrypts src into the cache format as a download does; returns the encrypted file. */
    static File encrypt(long songId, byte[] songInfo, File src) {
        // The output goes beside the source, e.g. files/1000.mp3 becomes files/1000.mp3.cache.
        File dest = new File(src.getPath() + ".cache");
        // Completion stores the destination path and an error stores "error <status>", so a
        // failure shows its status in the assertion message.
        AtomicReference<String> done = new AtomicReference<>();
        CacheManager.getInstance().getFile(songId, songInfo, src.getPath(), dest.getPath(),
                new CacheManager.CreateFileCallback() {
                    @Override
                    public void onComplete(String srcFilePath, String destFilePath) {
                        done.set(destFilePath);
                    }

                    @Override
                    public void onError(int status, String srcFilePath, String destFilePath) {
                        done.set("error " + status);
                    }

                    @Override
                    public void onStart(String srcFilePath, String destFilePath) {
                    }
                });
        // No await comes before this check, so it expects the callback to have fired before
        // getFile returned; a late or missing callback leaves null here and fails.
        assertEquals(dest.getPath(), done.get());
        return dest;
    }

    @Test
    public void aSongIsEncryptedAndDecryptedBackByteForByteEvenWhenShorterThanABlock() throws Exception {
        // The sizes are 100000, 1000 (under 4096) and 8197, which is two 4096-byte spans plus 5
        // bytes left over.
        for (int size : new int[]{100000, 1000, 4096 * 2 + 5}) {
            byte[] song = new byte[size];
            // Seeding with the size makes each size's content the same on every run.
            new Random(size).nextBytes(song);
            File src = new File(app.getFilesDir(), size + ".mp3");
            Files.write(src.toPath(), song);

            File cached = encrypt(310, "天星小轮".getBytes(StandardCharsets.UTF_8), src);
            AtomicReference<byte[]> plain = new AtomicReference<>();
            // This overload takes only the cached path and hands back a stream of plain bytes;
            // notEncode and onError do nothing, so if either fires, plain stays null and the array
            // comparison fails.
            CacheManager.getInstance().getFile(cached.getPath(), new CacheManager.GetFileCallback() {
                @Override
                public void notEncode(String cacheFile) {
                }

                @Override
                public void onComplete(FileInputStream cacheFileStream, long cacheLength) {
                    // The stream the SDK hands over is closed here, and a read failure is rethrown
                    // as an AssertionError.
                    try (FileInputStream in = cacheFileStream) {
                        plain.set(in.readAllBytes());
                    } catch (Exception e) {
                        throw new AssertionError(e);
                    }
                }

                @Override
                public void onError(int status, String playPath) {
                }

                @Override
                public void onStart(FileInputStream cacheFileStream, long cacheLength) {
                }
            });

            assertArrayEquals(song, plain.get());
            // The info bytes were stored as UTF-8 at encryption and must decode to the same text.
            assertEquals("天星小轮", new String(CacheManager.getInstance().getSongInfo(cached.getPath()),
                    StandardCharsets.UTF_8));
        }
    }

    @Test
    public void anEncryptedSongPlaysOnlyForAVip() throws Exception {
        // ShadowMediaPlayer needs media info for each source before it can prepare; every source
        // here reports 4000 ms with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(4000, 0));
        File src = new File(app.getFilesDir(), "310.mp3");
        // 50000 zero bytes are enough because the content is never checked.
        Files.write(src.toPath(), new byte[50000]);
        File cached = encrypt(310, null, src);
        LocalPlayer player = new LocalPlayer(app);
        List<Integer> errors = new CopyOnWriteArrayList<>();
        AtomicInteger prepared = new AtomicInteger();
        // Only the extra value is kept, which is where the cache status code is expected.
        player.setOnErrorListener((what, extra) -> errors.add(extra));
        player.setOnPreparedListener(prepared::incrementAndGet);

        LoginManager.getInstance(app).loginByPartnerUID(app, "a8-lapsed-vip");
        player.setDataSourceAsync(cached.getPath());
        await(() -> !errors.isEmpty());
        // Exactly one error, NOT_VIP_USER, and nothing else.
        assertEquals(List.of(CacheStatus.NOT_VIP_USER), errors);

        // the member renews and signs in again
        signOut();
        // Signing out first means the next login fetches the member again with the extended plan.
        server.setPlan("a8-lapsed-vip", 5, "2099-12-31 23:59:59");
        LoginManager.getInstance(app).loginByPartnerUID(app, "a8-lapsed-vip");
        player.setDataSourceAsync(cached.getPath());
        // The first attempt failed without preparing, so the count reaches 1 only through this
        // second attempt.
        await(() -> prepared.get() == 1);
        player.start();
        assertTrue(player.isPlaying());
        // Still one error, so the second attempt added none.
        assertEquals(1, errors.size());
    }
}
