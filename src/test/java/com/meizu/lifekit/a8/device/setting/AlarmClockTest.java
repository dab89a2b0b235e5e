package com.meizu.lifekit.a8.device.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.common.widget.TimePicker;
import com.meizu.common.widget.WeekdayPicker;
import com.meizu.lifekit.a8.R;
import com.meizu.lifekit.a8.Speakers;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubs.speaker.SpeakerStandIn;

/** The speaker's alarms from the settings screens: list, delete, add, edit, ringtone. */
@RunWith(RobolectricTestRunner.class)
public class AlarmClockTest {
    /**
     * Left without its closing brace, and every use closes it. The time is milliseconds from
     * midnight: 27000000 ms = 7.5 h, shown as 07:30. selectedDays 127 = 0b1111111 matches all
     * seven entries of dayList.
     */
    private static final String EVERY_DAY_0730 = "{\"mode\":1,\"time\":\"27000000\",\"volume\":40,\"selectedDays\":127,"
            + "\"enable\":true,\"dayList\":[1,1,1,1,1,1,1]";
    /**
     * Set by start and closed by tearDown, so every test must call start first.
     */
    private SpeakerStandIn mSpeaker;
    private String mIp;

    /** A speaker of its own for each test (an app's kept-alive connection would reach an earlier one). */
    private void start(String ip) throws Exception {
        mIp = ip;
        mSpeaker = Speakers.stored(ip);
        Intent connect = new Intent().putExtra("IP", ip).putExtra("deviceMac", mSpeaker.mac());
        // Command 13 with the IP and MAC connects the app to this speaker; the next line waits
        // until that has taken effect.
        Speakers.command(13, connect);
        Speakers.waitFor("current speaker", () -> mSpeaker.mac().equals(MeizuA8Utils.getCurrentSpeakerMac(RuntimeEnvironment.getApplication())));
        // The seeded Morning list gives the ringtone picker its second row and gives
        // morningAlbumId something to return.
        post("AddUserPlayList", "{\"playList\":{\"albumName\":\"Morning\",\"trackList\":[{\"trackID\":\"1\",\"trackTitle\":\"Sun\"}]}}");
    }

    @After
    public void tearDown() throws Exception {
        mSpeaker.close();
    }

    /** Sets the device's state directly, as another phone would. */
    private void post(String command, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mIp + ":7766/" + command).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private A8ClockSettingActivity clockScreen(int alarms) {
        A8ClockSettingActivity activity = Robolectric.buildActivity(A8ClockSettingActivity.class,
                new Intent().putExtra("deviceMac", mSpeaker.mac())).setup().get();
        ListView list = activity.findViewById(R.id.lv_alarm_clock);
        // the list's count holds the footer too
        Speakers.waitFor(alarms + " alarms listed", () -> list.getAdapter().getCount() == alarms + 1);
        return activity;
    }

    private String morningAlbumId() {
        // Morning is the only user list, so it is element 0; its albumId is assigned on the
        // speaker side, because the posted JSON has none.
        return mSpeaker.userPlayLists().get(0).getAsJsonObject().get("albumId").getAsString();
    }

    @Test
    public void listsAlarmsAndDeletesChosenOnes() throws Exception {
        start("127.0.0.50");
        // The second alarm is 28800000 ms = 08:00, switched off, with selectedDays 31 = 0b11111
        // matching dayList [1,1,1,1,1,0,0].
        post("SetAlarm", "{\"alarmList\":[" + EVERY_DAY_0730 + "},{\"mode\":2,\"time\":\"28800000\",\"volume\":30,"
                + "\"selectedDays\":31,\"enable\":false,\"dayList\":[1,1,1,1,1,0,0]}]}");
        A8ClockSettingActivity activity = clockScreen(2);
        ListView list = activity.findViewById(R.id.lv_alarm_clock);
        // populateItems creates the row views so that getChildAt can reach them.
        shadowOf(list).populateItems();
        assertEquals("07:30", ((TextView) list.getChildAt(0).findViewById(R.id.tv_clock_time)).getText().toString());
        // A switched-off alarm shows the close string as its tip.
        assertEquals(activity.getString(R.string.close), ((TextView) list.getChildAt(1).findViewById(R.id.tv_clock_tips)).getText().toString());

        // Long-clicking row 0 (07:30) enters delete mode with that row chosen; ll_delete then
        // leaves only the 08:00 alarm on the speaker.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        activity.findViewById(R.id.ll_delete).performClick();
        Speakers.waitFor("alarm deleted on the speaker", () -> mSpeaker.alarms().size() == 1);
        assertEquals("28800000", mSpeaker.alarms().get(0).getAsJsonObject().get("time").getAsString());
    }

    @Test
    public void addsAlarmWithTimeDaysVolumeAndRingtone() throws Exception {
        start("127.0.0.51");
        A8ClockSettingActivity clocks = clockScreen(0);
        clocks.findViewById(R.id.iv_add_clock).performClick();
        // The add screen is built from the exact intent the list screen started, and that intent
        // is reused below to hand back the add screen's result.
        Intent addIntent = shadowOf(clocks).getNextStartedActivity();
        AddSpeakerClockActivity add = Robolectric.buildActivity(AddSpeakerClockActivity.class, addIntent).setup().get();
        // 0 is View.VISIBLE, so this waits until the progress view is no longer visible, which is
        // once the play lists have loaded.
        Speakers.waitFor("play lists loaded", () -> add.findViewById(R.id.scan_progress_view).getVisibility() != 0);
        ((TimePicker) add.findViewById(R.id.tp_timePicker)).setCurrentHour(6);
        ((TimePicker) add.findViewById(R.id.tp_timePicker)).setCurrentMinute(45);
        ((WeekdayPicker) add.findViewById(R.id.wp_weekdaypicker)).setSelectedDays(0b101);
        ((SeekBar) add.findViewById(R.id.a8_speaker_volumn_seekbar)).setProgress(55);

        add.findViewById(R.id.rl_speaker_ring).performClick();
        Intent ringIntent = shadowOf(add).getNextStartedActivity();
        // A new alarm opens the picker on the default ringtone id.
        assertEquals(SelectRingToneActivity.DEFAULT_ALBUM_ID, ringIntent.getStringExtra("playListId"));
        SelectRingToneActivity ring = Robolectric.buildActivity(SelectRingToneActivity.class, ringIntent).setup().get();
        ListView rings = ring.findViewById(R.id.lv_play_list);
        Speakers.waitFor("ringtones listed", () -> rings.getAdapter().getCount() == 2);
        // Row 1 is Morning, since row 0 is the default ringtone.
        shadowOf(rings).performItemClick(1);
        ring.findViewById(R.id.iv_back).performClick();
        // The picker's back button set its result, which is handed to the add screen; the ring
        // label then shows the chosen list's name.
        shadowOf(add).receiveResult(ringIntent, Activity.RESULT_OK, shadowOf(ring).getResultIntent());
        assertEquals("Morning", ((TextView) add.findViewById(R.id.tv_speaker_ring)).getText().toString());

        add.findViewById(R.id.tv_confirm).performClick();
        ShadowActivity addShadow = shadowOf(add);
        // The add screen's result code and intent reach the list screen, which then sends the new
        // alarm to the speaker.
        shadowOf(clocks).receiveResult(addIntent, addShadow.getResultCode(), addShadow.getResultIntent());
        Speakers.waitFor("alarm on the speaker", () -> mSpeaker.alarms().size() == 1);
        JsonObject alarm = mSpeaker.alarms().get(0).getAsJsonObject();
        // For this day set the test expects mode 3.
        assertEquals(3, alarm.get("mode").getAsInt());
        // 6:45 is 405 minutes, and 405 × 60000 = 24300000 ms from midnight.
        assertEquals(String.valueOf((6 * 60 + 45) * 60000), alarm.get("time").getAsString());
        // Bit 0 of 0b101 is the first dayList entry and bit 2 is the third, giving
        // [1,0,1,0,0,0,0].
        assertEquals("[1,0,1,0,0,0,0]", alarm.get("dayList").toString());
        assertEquals(55, alarm.get("volume").getAsInt());
        // The alarm carries the chosen list as its playList, matched by the albumId the speaker
        // gave Morning.
        assertEquals(morningAlbumId(), alarm.getAsJsonObject("playList").get("albumId").getAsString());
    }

    @Test
    public void addScreenOffersTheDefaultRingtoneWhenTheSpeakerDoesNotAnswer() throws Exception {
        start("127.0.0.160");
        mSpeaker.close();
        // Built with no intent extras at all, unlike the add intent the list screen starts.
        AddSpeakerClockActivity add = Robolectric.buildActivity(AddSpeakerClockActivity.class).setup().get();
        Speakers.waitFor("form shown", () -> add.findViewById(R.id.scan_progress_view).getVisibility() != 0);
        assertEquals(add.getString(R.string.a8_ring_default), ((TextView) add.findViewById(R.id.tv_speaker_ring)).getText().toString());
        // Confirming with nothing loaded still returns a playList whose albumId is the default
        // ringtone id.
        add.findViewById(R.id.tv_confirm).performClick();
        String playList = shadowOf(add).getResultIntent().getStringExtra("playList");
        assertEquals(AddSpeakerClockActivity.DEFAULT_RINGTONE_ID, JsonParser.parseString(playList).getAsJsonObject().get("albumId").getAsString());
    }

    @Test
    public void editsAlarmWithoutPlayListThenDeletesIt() throws Exception {
        start("127.0.0.52");
        // The only alarm has no playList, so the edit screen falls back to the default ring label.
        post("SetAlarm", "{\"alarmList\":[" + EVERY_DAY_0730 + "}]}");
        A8ClockSettingActivity clocks = clockScreen(1);
        ListView list = clocks.findViewById(R.id.lv_alarm_clock);
        // Clicking row 0 opens the edit screen for the 07:30 alarm.
        shadowOf(list).performItemClick(0);
        Intent editIntent = shadowOf(clocks).getNextStartedActivity();
        EditSpeakerClockActivity edit = Robolectric.buildActivity(EditSpeakerClockActivity.class, editIntent).setup().get();
        assertEquals(clocks.getString(R.string.a8_ring_default), ((TextView) edit.findViewById(R.id.tv_speaker_ring)).getText().toString());
        assertEquals(40, ((SeekBar) edit.findViewById(R.id.a8_speaker_volumn_seekbar)).getProgress());
        ((TimePicker) edit.findViewById(R.id.tp_timePicker)).setCurrentMinute(50);
        edit.findViewById(R.id.tv_confirm).performClick();
        shadowOf(clocks).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Moving the minute from 30 to 50 gives 7:50 = 470 min × 60000 = 28200000 ms.
        Speakers.waitFor("alarm edited", () -> mSpeaker.alarms().get(0).getAsJsonObject().get("time").getAsString().equals("28200000"));
        // saving keeps the volume as set (it used to grow by 10 on every save)
        assertEquals(40, mSpeaker.alarms().get(0).getAsJsonObject().get("volume").getAsInt());

        shadowOf(list).performItemClick(0);
        editIntent = shadowOf(clocks).getNextStartedActivity();
        edit = Robolectric.buildActivity(EditSpeakerClockActivity.class, editIntent).setup().get();
        // The test expects tv_cancel on the edit screen to delete the alarm once its result is
        // passed back to the list screen.
        edit.findViewById(R.id.tv_cancel).performClick();
        shadowOf(clocks).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        Speakers.waitFor("alarm deleted", () -> mSpeaker.alarms().size() == 0);
    }

    @Test
    public void editingPassedOneOffAlarmMovesItToTomorrow() throws Exception {
        start("127.0.0.53");
        // Mode 0 with selectedDays 0 is the one-off form; its time is an absolute epoch
        // millisecond value, unlike the time of day the repeating alarms carry.
        long yesterday = System.currentTimeMillis() - 24 * 3600 * 1000L;
        post("SetAlarm", "{\"alarmList\":[{\"mode\":0,\"time\":\"" + yesterday + "\",\"volume\":20,\"selectedDays\":0,"
                + "\"enable\":true,\"dayList\":[0,0,0,0,0,0,0]}]}");
        A8ClockSettingActivity clocks = clockScreen(1);
        shadowOf((ListView) clocks.findViewById(R.id.lv_alarm_clock)).performItemClick(0);
        Intent editIntent = shadowOf(clocks).getNextStartedActivity();
        EditSpeakerClockActivity edit = Robolectric.buildActivity(EditSpeakerClockActivity.class, editIntent).setup().get();
        // Confirming without changing anything is enough for the saved time to move past now.
        edit.findViewById(R.id.tv_confirm).performClick();
        shadowOf(clocks).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // Waits for any change to the time, then checks that the new time lies in the future.
        Speakers.waitFor("alarm saved", () -> !mSpeaker.alarms().get(0).getAsJsonObject().get("time").getAsString().equals(String.valueOf(yesterday)));
        long saved = Long.parseLong(mSpeaker.alarms().get(0).getAsJsonObject().get("time").getAsString());
        assertTrue("one-off alarm in the future: " + saved, saved > System.currentTimeMillis());
    }

    @Test
    public void switchingOnAOneOffAlarmDaysPastMovesItToTheFuture() throws Exception {
        start("127.0.0.162");
        // Three days back and switched off, so only switching it on can bring it forward.
        long daysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        post("SetAlarm", "{\"alarmList\":[{\"mode\":0,\"time\":\"" + daysAgo + "\",\"volume\":20,\"selectedDays\":0,"
                + "\"enable\":false,\"dayList\":[0,0,0,0,0,0,0]}]}");
        ListView list = clockScreen(1).findViewById(R.id.lv_alarm_clock);
        shadowOf(list).populateItems();
        ((Switch) list.getChildAt(0).findViewById(R.id.sw_switch)).setChecked(true);
        // Turning the switch on saves the alarm straight from the list, with no edit screen, and
        // the time must still end up in the future.
        Speakers.waitFor("alarm switched on", () -> mSpeaker.alarms().get(0).getAsJsonObject().get("enable").getAsBoolean());
        long saved = Long.parseLong(mSpeaker.alarms().get(0).getAsJsonObject().get("time").getAsString());
        assertTrue("one-off alarm in the future: " + saved, saved > System.currentTimeMillis());
    }

    @Test
    public void ringtonePickerKeepsDefaultOrReturnsChosenList() throws Exception {
        start("127.0.0.54");
        // Opened directly, with the default id as the current choice.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectRingToneActivity.class)
                .putExtra("playListId", SelectRingToneActivity.DEFAULT_ALBUM_ID);
        SelectRingToneActivity ring = Robolectric.buildActivity(SelectRingToneActivity.class, intent).setup().get();
        ListView rings = ring.findViewById(R.id.lv_play_list);
        Speakers.waitFor("ringtones listed", () -> rings.getAdapter().getCount() == 2);
        // Backing out without a pick returns the id the picker was opened with.
        ring.findViewById(R.id.iv_back).performClick();
        assertEquals(SelectRingToneActivity.DEFAULT_ALBUM_ID, shadowOf(ring).getResultIntent().getStringExtra("ring_tong_id"));

        // an alarm saved without a ring id opens the picker with none chosen
        ring = Robolectric.buildActivity(SelectRingToneActivity.class, new Intent()).setup().get();
        ListView others = ring.findViewById(R.id.lv_play_list);
        Speakers.waitFor("ringtones listed", () -> others.getAdapter().getCount() == 2);
        // Row 1 is Morning, so Morning's albumId comes back even though the picker started with no
        // choice.
        shadowOf(others).performItemClick(1);
        ring.findViewById(R.id.iv_back).performClick();
        assertEquals(morningAlbumId(), shadowOf(ring).getResultIntent().getStringExtra("ring_tong_id"));
    }
}
