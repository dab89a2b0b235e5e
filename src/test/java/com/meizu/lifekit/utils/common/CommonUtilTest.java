/*
 * These tests check DateUtil's duration strings, day keys and day boundaries on calendars built
 * with all fields cleared. They also check both ZipUtil classes against a folder zipped here. Each
 * class unpacks the zip into its own output folder, and the result is compared with the source
 * tree. The same two classes then get a zip whose only entry is "../escaped.txt". The `zip` and
 * `list` helpers share one sorted, relative naming so that trees can be compared as lists.
 */
package com.meizu.lifekit.utils.common;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** DateUtil on dates made here; both ZipUtils unpacking a folder zipped here. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void dateUtilFormatsDurationsAndDays() {
        // getProgress takes milliseconds: 65,000 ms gives "01:05", and 3,723,000 ms, which is 1 h
        // 2 min 3 s, gives "01:02:03". getProgressBySecond gives the same string for 3723 seconds.
        assertEquals("00:00", DateUtil.getProgress(0));
        assertEquals("01:05", DateUtil.getProgress(65_000));
        assertEquals("01:02:03", DateUtil.getProgress(3_723_000));
        assertEquals("01:02:03", DateUtil.getProgressBySecond(3723));
        // The month is 1-based: (2024, 3, 5) gives "20240305", and month 13 gives null.
        assertEquals("20240305", DateUtil.formatDate(2024, 3, 5));
        assertNull(DateUtil.formatDate(2024, 13, 1));

        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, so after set() the calendar sits exactly at the default
        // zone's midnight of the leap day.
        day.clear();
        day.set(2024, Calendar.FEBRUARY, 29);
        long midnight = day.getTimeInMillis();
        long late = midnight + 23 * DateUtil.HOUR_MILLISECONDS;
        // The day key does not pad the month or day: 29 February gives "2024-2-29".
        assertEquals("2024-2-29", DateUtil.getDateKey(late));
        assertEquals(midnight, DateUtil.getZeroTimeMillis(late));
        TimeZone zone = TimeZone.getDefault();
        // The default zone is swapped only around getLocaleZeroTimeMillis and restored in finally,
        // so other tests keep their zone.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Calendar local = Calendar.getInstance();
            local.clear();
            local.set(2024, Calendar.FEBRUARY, 29);
            assertEquals(local.getTimeInMillis(), DateUtil.getLocaleZeroTimeMillis(local.getTimeInMillis() + 23 * DateUtil.HOUR_MILLISECONDS));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertTrue(DateUtil.isSameDate(midnight, late));
        // the next day (1 March) before and after 1 o'clock
        assertTrue(DateUtil.needLoadRank(late, midnight + 24 * DateUtil.HOUR_MILLISECONDS + 30 * DateUtil.MINUTE_MILLISECONDS));
        assertFalse(DateUtil.needLoadRank(late, midnight + 25 * DateUtil.HOUR_MILLISECONDS + 30 * DateUtil.MINUTE_MILLISECONDS));
    }

    @Test
    public void zipUtilsUnpackAFolderAndRefuseEntriesOutsideIt() throws IOException {
        Path root = Files.createTempDirectory("zip");
        Path folder = Files.createDirectories(root.resolve("songs/lyrics"));
        Files.write(folder.resolve("a.lrc"), "[00:01]la".getBytes(UTF_8));
        Files.write(folder.getParent().resolve("cover.txt"), "blue".getBytes(UTF_8));
        // The zipped tree holds cover.txt, lyrics/ and lyrics/a.lrc.
        File zip = zip(root.resolve("songs"), root.resolve("songs.zip"));

        assertTrue(ZipUtil.unZipFiles(zip, root + "/out1"));
        assertTrue(com.meizu.lifekit.a8.device.util.ZipUtil.unZipFiles(zip, root + "/out2"));
        for (String out : new String[]{"out1", "out2"}) {
            assertEquals(list(root.resolve("songs")), list(root.resolve(out)));
            assertEquals("[00:01]la", new String(Files.readAllBytes(root.resolve(out + "/lyrics/a.lrc")), UTF_8));
        }

        File evil = root.resolve("evil.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(evil))) {
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write(1);
        }
        // The same escaping zip gives false from this package's ZipUtil and true from the device
        // one. Both calls leave no escaped.txt in the root.
        assertFalse(ZipUtil.unZipFiles(evil, root + "/out3"));
        assertTrue(com.meizu.lifekit.a8.device.util.ZipUtil.unZipFiles(evil, root + "/out4"));
        assertFalse(Files.exists(root.resolve("escaped.txt")));
    }

    /** Zips a folder's contents, each directory's entry before the files in it. */
    private static File zip(Path folder, Path zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            for (String name : list(folder)) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(Files.readAllBytes(folder.resolve(name)));
                }
            }
        }
        return zip.toFile();
    }

    /**
     * Paths are sorted before they are made relative. The root itself is left out, and directories
     * gain a trailing "/", giving for example [cover.txt, lyrics/, lyrics/a.lrc].
     */
    private static List<String> list(Path folder) throws IOException {
        try (Stream<Path> paths = Files.walk(folder)) {
            return paths.filter(p -> !p.equals(folder)).sorted()
                    .map(p -> folder.relativize(p) + (Files.isDirectory(p) ? "/" : ""))
                    .collect(Collectors.toList());
        }
    }
}
