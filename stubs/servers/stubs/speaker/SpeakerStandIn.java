/*
 * A thread per accepted connection parses each request line, its headers and its body, and appends
 * the request to requests. A /Reverse connection is kept as an event sink; any other path goes to
 * handle. Handle changes state under the object lock and queues events, running them only after
 * the lock is released, so listeners get them before the reply is written. A separate clock thread
 * advances the elapsed time and the sleep timer each second. Upgrade progress runs on its own
 * thread.
 */
package stubs.speaker;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the A8 speaker (a device): a plain but consistent emulation of its HTTP protocol on
 * port 7766 of a loopback address. It keeps the speaker's state (identity from
 * stubs/data/speaker.properties, its own paused play list from stubs/data/speaker-queue.json, volume, play state, play queue and position, mode, EQ,
 * favourites, user play lists, alarms, sleep timer, firmware upgrade) and answers
 * {"status":0,"data":...} from it. Requests come on the app's keep-alive control socket or as
 * one-shot HTTP calls; a GET /Reverse connection receives the speaker's events
 * ("POST /OnX HTTP/1.1" then one line of JSON): play state, play start, progress, volume,
 * errors and upgrade progress.
 */
public final class SpeakerStandIn implements Closeable {
    private final ServerSocket mServer;
    private final JsonObject mInfo = new JsonObject();
    private final List<OutputStream> mReverse = new CopyOnWriteArrayList<>();
    /** The connections the speaker has accepted and still serves. */
    private final List<Socket> mConnections = new CopyOnWriteArrayList<>();
    /** Every request received, as "METHOD /Path body", for tests to read. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private int mVolume;
    private String mState = "STOPPED";
    private JsonObject mPlayList = new JsonObject();
    private int mTrackIndex;
    private int mPlayMode = 4;
    private int mEqMode;
    private int mElapsed;
    private String mInputSource = "Wifi";
    private final JsonArray mFavourites = new JsonArray();
    private final JsonArray mUserPlayLists = new JsonArray();
    private JsonArray mAlarms = new JsonArray();
    private int mSuspendSeconds;
    private volatile boolean mClosed;
    /** The speaker's DLNA renderer while its track is the play queue. */
    private Renderer mRenderer;

    /** The lengths of the music SDK's songs by song id (stubs/data/musicsdk-catalogue.json). */
    private final Map<String, Integer> mSongLengths = new HashMap<>();

    /** The speaker's own DLNA renderer (stubs.dlna.MediaRenderer), as the speaker's protocol drives it. */
    public interface Renderer {
        void seek(int seconds);

        /** STARTED or PAUSED. */
        void setState(String state);
    }

    /** Starts a speaker on ip:7766 with the identity in stubs/data/speaker.properties. */
    public static SpeakerStandIn start(String ip) throws IOException {
        Properties settings = new Properties();
        try (InputStream in = SpeakerStandIn.class.getResourceAsStream("/speaker.properties")) {
            settings.load(in);
        }
        return new SpeakerStandIn(ip, settings);
    }

    public SpeakerStandIn(String ip, Properties settings) throws IOException {
        int last = Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1));
        for (String key : settings.stringPropertyNames()) {
            mInfo.addProperty(key, settings.getProperty(key));
        }
        String mac = settings.getProperty("deviceID");
        int lastByte = Integer.parseInt(mac.substring(mac.length() - 2), 16) + last - 1;
        mInfo.addProperty("deviceID", mac.substring(0, mac.length() - 2) + String.format("%02X", lastByte & 0xFF));
        mInfo.addProperty("deviceName", settings.getProperty("deviceName") + (last == 1 ? "" : " " + last));
        mInfo.addProperty("deviceVersionCode", Integer.parseInt(settings.getProperty("deviceVersionCode")));
        mInfo.addProperty("ip", ip);
        mVolume = Integer.parseInt(settings.getProperty("currentVolume"));
        mInfo.remove("currentVolume");
        // a speaker out of the box holds its own play list, paused (stubs/data/speaker-queue.json)
        JsonObject queue = readJson("/speaker-queue.json");
        mPlayList = queue.getAsJsonObject("playList");
        mTrackIndex = queue.get("trackIndex").getAsInt();
        mPlayMode = queue.get("playMode").getAsInt();
        mState = "PAUSED";
        for (JsonElement song : readJson("/musicsdk-catalogue.json").getAsJsonArray("songs")) {
            mSongLengths.put(song.getAsJsonObject().get("id").getAsString(), song.getAsJsonObject().get("duration").getAsInt());
        }
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName(ip), 7766));
        daemon(this::acceptLoop, "speaker-" + ip).start();
        daemon(this::tick, "speaker-clock-" + ip).start();
    }

    public String mac() {
        return mInfo.get("deviceID").getAsString();
    }

    public synchronized String name() {
        return mInfo.get("deviceName").getAsString();
    }

    public synchronized String state() {
        return mState;
    }

    public synchronized int volume() {
        return mVolume;
    }

    public synchronized int trackIndex() {
        return mTrackIndex;
    }

    public synchronized int playMode() {
        return mPlayMode;
    }

    public synchronized int eqMode() {
        return mEqMode;
    }

    public synchronized int elapsed() {
        return mElapsed;
    }

    public synchronized JsonArray favourites() {
        return mFavourites.deepCopy();
    }

    public synchronized JsonArray userPlayLists() {
        return mUserPlayLists.deepCopy();
    }

    public synchronized JsonArray alarms() {
        return mAlarms.deepCopy();
    }

    public synchronized int suspendSeconds() {
        return mSuspendSeconds;
    }

    public synchronized int versionCode() {
        return mInfo.get("deviceVersionCode").getAsInt();
    }

    /** Switches the speaker's input, as a button on the device does (Wifi, AirPlay, BlueTooth, LineIn). */
    public synchronized void setInputSource(String source) {
        mInputSource = source;
    }

    /** The volume knob on the device: the speaker reports the new volume as an event. */
    public void turnVolumeKnob(int volume) {
        synchronized (this) {
            mVolume = volume;
        }
        event("OnVolumeChange", "{\"currentVolume\":" + volume + "}");
    }

    /**
     * The speaker's own DLNA renderer started a track (track given), or STARTED, PAUSED or STOPPED
     * it: the speaker shows the track as its play queue, as the device does, and hands its own
     * /Pause, /Resume and /Seek to the renderer.
     */
    public void rendererChanged(String state, JsonObject track, Renderer renderer) {
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            mRenderer = renderer;
            if (track != null) {
                mPlayList = new JsonObject();
                mPlayList.add("trackList", new JsonArray());
                mPlayList.getAsJsonArray("trackList").add(track);
                mTrackIndex = 0;
                startTrack(events);
            } else {
                changeState(state, events);
            }
        }
        for (Runnable event : events) {
            event.run();
        }
    }

    @Override
    public void close() throws IOException {
        mClosed = true;
        mServer.close();
        // a switched-off speaker answers nothing, on new or open connections
        for (Socket socket : mConnections) {
            socket.close();
        }
    }

    private void acceptLoop() {
        while (!mClosed) {
            try {
                Socket socket = mServer.accept();
                mConnections.add(socket);
                daemon(() -> serve(socket), "speaker-connection").start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Answers requests on one connection until the app closes it. */
    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] request = line.split(" ");
                int length = 0;
                for (String header; !(header = readLine(in)).isEmpty(); ) {
                    if (header.toLowerCase().startsWith("content-length:")) {
                        length = Integer.parseInt(header.substring(15).trim());
                    }
                }
                byte[] body = in.readNBytes(length);
                String path = request[1].replaceFirst("^/", "").replaceFirst("\\?.*", "");
                String text = new String(body, StandardCharsets.UTF_8);
                requests.add(request[0] + " /" + path + (text.isEmpty() ? "" : " " + text));
                if (path.equals("Reverse")) {
                    mReverse.add(out);
                    out.write("HTTP/1.1 200 OK\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                    out.flush();
                    while (!mClosed && readLine(in) != null) {
                        // the app only listens on this connection
                    }
                    mReverse.remove(out);
                    return;
                }
                reply(out, handle(path, text));
            }
        } catch (IOException | RuntimeException e) {
            // the connection ends
        }
        mConnections.remove(socket);
    }

    /** Writes a reply framed as the device frames it: Content-Length, then one more header. */
    private static synchronized void reply(OutputStream out, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        String head = "HTTP/1.1 200 OK\r\nContent-Length: " + body.length
                + "\r\nContent-Type: text/html\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(body);
        out.flush();
    }

    private String handle(String path, String body) {
        JsonObject request = body.trim().startsWith("{") ? JsonParser.parseString(body).getAsJsonObject() : new JsonObject();
        JsonElement data;
        List<Runnable> events = new ArrayList<>();
        synchronized (this) {
            switch (path) {
                case "Info":
                    JsonObject info = mInfo.deepCopy();
                    info.addProperty("currentVolume", mVolume);
                    data = info;
                    break;
                case "Status":
                    data = status();
                    break;
                case "Play":
                    mRenderer = null;
                    if (request.has("playList")) {
                        mPlayList = request.get("playList").getAsJsonObject();
                        mTrackIndex = request.has("trackIndex") ? request.get("trackIndex").getAsInt() : 0;
                        mTrackIndex = Math.min(mTrackIndex, Math.max(0, tracks().size() - 1));
                        if (request.has("playMode")) {
                            mPlayMode = request.get("playMode").getAsInt();
                        }
                    }
                    startTrack(events);
                    data = null;
                    break;
                case "Pause":
                case "Resume":
                    String state = path.equals("Pause") ? "PAUSED" : "STARTED";
                    data = changeState(state, events);
                    Renderer renderer = mRenderer;
                    if (renderer != null) {
                        events.add(() -> renderer.setState(state));
                    }
                    break;
                case "Next":
                case "Prev":
                    int count = tracks().size();
                    if (count > 0) {
                        mTrackIndex = (mTrackIndex + (path.equals("Next") ? 1 : count - 1)) % count;
                    }
                    startTrack(events);
                    data = null;
                    break;
                case "GetVolume":
                    data = object("currentVolume", mVolume);
                    break;
                case "SetVolume":
                    mVolume = Math.max(0, Math.min(100, request.get("CurrentVolume").getAsInt()));
                    int volume = mVolume;
                    events.add(() -> event("OnVolumeChange", "{\"currentVolume\":" + volume + "}"));
                    data = null;
                    break;
                case "Seek":
                    mElapsed = Math.max(0, request.get("position").getAsInt());
                    events.add(progressEvent());
                    if (mRenderer != null) {
                        int to = mElapsed;
                        Renderer seeking = mRenderer;
                        events.add(() -> seeking.seek(to));
                    }
                    data = null;
                    break;
                case "SetPlayMode":
                    mPlayMode = request.get("playMode").getAsInt();
                    data = null;
                    break;
                case "SetEQMode":
                    mEqMode = request.get("EQMode").getAsInt();
                    data = null;
                    break;
                case "Rename":
                    String name = request.get("deviceName").getAsString().trim();
                    if (name.isEmpty()) {
                        return "{\"status\":-1,\"msg\":\"empty name\"}";
                    }
                    mInfo.addProperty("deviceName", name);
                    data = null;
                    break;
                case "AddFavourite":
                    for (JsonElement track : request.getAsJsonArray("trackList")) {
                        if (indexOf(mFavourites, track) < 0) {
                            mFavourites.add(track);
                        }
                    }
                    data = null;
                    break;
                case "RemoveFavourite":
                    for (JsonElement track : request.getAsJsonArray("trackList")) {
                        int index = indexOf(mFavourites, track);
                        if (index >= 0) {
                            mFavourites.remove(index);
                        }
                    }
                    data = null;
                    break;
                case "GetAllUserPlayList":
                    JsonArray lists = new JsonArray();
                    JsonObject favourites = new JsonObject();
                    favourites.addProperty("albumId", "我的收藏");
                    favourites.addProperty("albumName", "我的收藏");
                    favourites.add("trackList", mFavourites.deepCopy());
                    lists.add(favourites);
                    lists.addAll(mUserPlayLists.deepCopy());
                    data = object("playList", lists);
                    break;
                case "AddUserPlayList":
                    JsonObject added = request.getAsJsonObject("playList");
                    String title = added.has("albumName") ? added.get("albumName").getAsString() : "";
                    if (title.isEmpty() || findUserPlayList("albumName", title) >= 0) {
                        return "{\"status\":-1,\"msg\":\"play list name empty or taken\"}";
                    }
                    added.addProperty("albumId", String.valueOf(System.nanoTime()));
                    mUserPlayLists.add(added);
                    data = object("albumId", added.get("albumId").getAsString());
                    break;
                case "UpdateUserPlayList":
                    JsonObject updated = request.getAsJsonObject("playList");
                    int index = updated.has("albumId") ? findUserPlayList("albumId", updated.get("albumId").getAsString()) : -1;
                    if (index < 0) {
                        return "{\"status\":-1,\"msg\":\"no such play list\"}";
                    }
                    mUserPlayLists.set(index, updated);
                    data = null;
                    break;
                case "DelUserPlayList":
                    for (JsonElement id : request.getAsJsonArray("albumId")) {
                        int at = findUserPlayList("albumId", id.getAsString());
                        if (at >= 0) {
                            mUserPlayLists.remove(at);
                        }
                    }
                    data = null;
                    break;
                case "UpdatePlayList":
                    // the playing song plays on, at its place in the new list where it is still there
                    JsonElement playing = mTrackIndex < tracks().size() ? tracks().get(mTrackIndex) : null;
                    mPlayList = request.getAsJsonObject("playList");
                    int kept = playing == null ? -1 : indexOf(tracks(), playing);
                    mTrackIndex = kept >= 0 ? kept : Math.min(mTrackIndex, Math.max(0, tracks().size() - 1));
                    data = null;
                    break;
                case "GetSuspend":
                    data = object("suspendTime", mSuspendSeconds);
                    break;
                case "Suspend":
                    mSuspendSeconds = Math.max(0, request.get("time").getAsInt());
                    data = null;
                    break;
                case "GetAlarm":
                    data = mAlarms.deepCopy();
                    break;
                case "SetAlarm":
                    mAlarms = request.getAsJsonArray("alarmList");
                    data = null;
                    break;
                case "Upgrade":
                    return upgrade(request);
                default:
                    return "{\"status\":-1,\"msg\":\"unknown command " + path + "\"}";
            }
        }
        for (Runnable event : events) {
            event.run();
        }
        JsonObject reply = object("status", 0);
        if (data != null) {
            reply.add("data", data);
        }
        return reply.toString();
    }

    private JsonObject status() {
        JsonObject status = new JsonObject();
        status.add("playList", mPlayList.deepCopy());
        status.addProperty("trackIndex", mTrackIndex);
        status.addProperty("playMode", mPlayMode);
        status.addProperty("status", mState);
        status.addProperty("elapsedTime", mElapsed);
        status.addProperty("EQMode", mEqMode);
        status.addProperty("inputSource", mInputSource);
        JsonArray tracks = tracks();
        boolean favourite = mTrackIndex < tracks.size() && indexOf(mFavourites, tracks.get(mTrackIndex)) >= 0;
        status.addProperty("isFavorite", favourite ? 1 : 0);
        return status;
    }

    private JsonElement changeState(String state, List<Runnable> events) {
        if (tracks().size() > 0) {
            mState = state;
            events.add(() -> event("OnPlayStateChange", "{\"state\":\"" + state + "\"}"));
        }
        return null;
    }

    private void startTrack(List<Runnable> events) {
        mElapsed = 0;
        if (tracks().size() == 0) {
            mState = "STOPPED";
            events.add(() -> event("OnPlayError", "{\"errorCode\":1,\"errorMsg\":\"empty play list\"}"));
            return;
        }
        mState = "STARTED";
        JsonObject start = new JsonObject();
        start.add("playList", mPlayList.deepCopy());
        start.addProperty("trackIndex", mTrackIndex);
        start.addProperty("playMode", mPlayMode);
        start.addProperty("isFavorite", indexOf(mFavourites, tracks().get(mTrackIndex)) >= 0 ? 1 : 0);
        events.add(() -> event("OnPlayStart", start.toString()));
        events.add(() -> event("OnPlayStateChange", "{\"state\":\"STARTED\"}"));
    }

    private String upgrade(JsonObject request) {
        int from = versionCode();
        if (!request.has("versionCode") || request.get("versionCode").getAsInt() <= from) {
            daemon(() -> {
                pause(200); // the device answers the request first, then reports the failure
                event("OnUpgradeError", "{\"errorCode\":2,\"errorMsg\":\"no newer firmware in the request\"}");
            }, "speaker-upgrade").start();
            return "{\"status\":0}";
        }
        int to = request.get("versionCode").getAsInt();
        String version = request.has("version") ? request.get("version").getAsString() : String.valueOf(to);
        daemon(() -> {
            for (int percent = 0; percent <= 100; percent += 20) {
                pause(200);
                if (percent == 100) {
                    synchronized (this) {
                        mInfo.addProperty("deviceVersionCode", to);
                        mInfo.addProperty("deviceVersion", version);
                    }
                }
                event("OnUpgrading", "{\"percent\":" + percent + "}");
            }
        }, "speaker-upgrade").start();
        return "{\"status\":0}";
    }

    /** One second of the speaker's clock: playback advances and the sleep timer runs down. */
    private void tick() {
        while (!mClosed) {
            pause(1000);
            Runnable progress = null;
            boolean sleep = false;
            synchronized (this) {
                if ("STARTED".equals(mState)) {
                    mElapsed++;
                    progress = progressEvent();
                }
                if (mSuspendSeconds > 0 && --mSuspendSeconds == 0 && "STARTED".equals(mState)) {
                    mState = "PAUSED";
                    sleep = true;
                }
            }
            if (progress != null) {
                progress.run();
            }
            if (sleep) {
                event("OnPlayStateChange", "{\"state\":\"PAUSED\"}");
            }
        }
    }

    private Runnable progressEvent() {
        JsonArray tracks = tracks();
        JsonObject track = mTrackIndex < tracks.size() ? tracks.get(mTrackIndex).getAsJsonObject() : new JsonObject();
        int duration = track.has("duration") ? track.get("duration").getAsInt() : 0;
        if (duration == 0 && track.has("trackID") && track.has("cp") && "ting_player".equals(track.get("cp").getAsString())) {
            // a music SDK song carries no length: the speaker learns it from the song it plays
            duration = mSongLengths.getOrDefault(track.get("trackID").getAsString(), 0);
        }
        String json = "{\"currentPosition\":" + mElapsed + ",\"duration\":" + duration + "}";
        return () -> event("OnPlayProgress", json);
    }

    /** Pushes one event to every app listening on /Reverse. */
    private void event(String name, String json) {
        byte[] bytes = ("POST /" + name + " HTTP/1.1\r\nContent-Length: " + json.length() + "\r\n\r\n" + json + "\r\n")
                .getBytes(StandardCharsets.UTF_8);
        for (OutputStream out : mReverse) {
            try {
                synchronized (out) {
                    out.write(bytes);
                    out.flush();
                }
            } catch (IOException e) {
                mReverse.remove(out);
            }
        }
    }

    /** A JSON file of stubs/data, read from the class path. */
    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = SpeakerStandIn.class.getResourceAsStream(resource)) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private JsonArray tracks() {
        return mPlayList.has("trackList") ? mPlayList.getAsJsonArray("trackList") : new JsonArray();
    }

    private int findUserPlayList(String field, String value) {
        for (int i = 0; i < mUserPlayLists.size(); i++) {
            JsonObject list = mUserPlayLists.get(i).getAsJsonObject();
            if (list.has(field) && list.get(field).getAsString().equals(value)) {
                return i;
            }
        }
        return -1;
    }

    /** A track is the same song when its trackID and cp match. */
    private static int indexOf(JsonArray tracks, JsonElement track) {
        JsonObject wanted = track.getAsJsonObject();
        for (int i = 0; i < tracks.size(); i++) {
            JsonObject t = tracks.get(i).getAsJsonObject();
            if (String.valueOf(t.get("trackID")).equals(String.valueOf(wanted.get("trackID")))
                    && String.valueOf(t.get("cp")).equals(String.valueOf(wanted.get("cp")))) {
                return i;
            }
        }
        return -1;
    }

    private static JsonObject object(String key, Object value) {
        JsonObject object = new JsonObject();
        if (value instanceof JsonElement) {
            object.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            object.addProperty(key, (Number) value);
        } else {
            object.addProperty(key, String.valueOf(value));
        }
        return object;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') {
                return line.toString(StandardCharsets.UTF_8).replaceFirst("\r$", "");
            }
            line.write(c);
        }
        return line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static Thread daemon(Runnable body, String name) {
        Thread thread = new Thread(body, name);
        thread.setDaemon(true);
        return thread;
    }
}
