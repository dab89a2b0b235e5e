/*
 * Checks that usage clicks are first appended to the playLog file and later go out together as one
 * reportSongs request. Before acting, the test counts the server's reportSongs requests and
 * received reports, so traffic from earlier tests does not affect the comparisons. It then
 * advances the main looper's clock in two steps: a short one so the records get written, and a
 * long one so the send timer fires.
 */
package com.ixderex.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.ixderex.statistics.ClickStatistics;
import com.ixderex.statistics.StatisticsManager;
import com.ixderex.statistics.storage.StoragePaths;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** Usage statistics: records wait in the log file and go out together on the send timer. */
public class ReportJobsTest extends OnlineTestBase {

    @Test
    public void clicksWaitInTheLogFileAndAreSentAsOneReport() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StatisticsManager.init(app);
        File log = new File(StoragePaths.getLogPath() + "playLog");
        int sent = server.requests("reportSongs");
        int received = server.reports().size();

        new ClickStatistics(ClickStatistics.CLICK_BANNER);
        new ClickStatistics(ClickStatistics.CLICK_RADIO);
        // One second of looper time lets both clicks be written; the await then expects exactly
        // two item lines, one per click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await(() -> lines(log) == 2);
        // Ten minutes of looper time lets the send timer come due; the awaits below expect both
        // records received and the file left with no items.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        await(() -> server.reports().size() == received + 2);
        await(() -> lines(log) == 0);

        // Exactly one more reportSongs request than before shows that both records travelled
        // together rather than one request per click.
        assertEquals(sent + 1, server.requests("reportSongs"));
        List<String> reports = server.reports();
        // Reports are expected in click order, so the first click's record sits at index received
        // and the second at received + 1.
        assertTrue(reports.get(received).contains("clicktype=\"1001\""));
        assertTrue(reports.get(received + 1).contains("clicktype=\"1007\""));
    }

    /** Records in the log file. */
    private static int lines(File file) {
        try {
            // A missing file counts as zero records, so the check after sending passes whether the
            // file is emptied or removed; only lines containing "<item" are counted.
            return file.isFile() ? (int) new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                    .lines().filter(line -> line.contains("<item")).count() : 0;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
