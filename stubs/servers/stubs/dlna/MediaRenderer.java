package stubs.dlna;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.speaker.SpeakerStandIn;

/**
 * Stand-in for a UPnP/DLNA media renderer (a device), such as the one inside the A8 speaker. It
 * serves its device description on ip:49152 and answers the SOAP actions the app's
 * DlnaMediaPlayer sends (AVTransport SetAVTransportURI, Play, Pause, Stop, Seek, GetPositionInfo,
 * GetTransportInfo; RenderingControl Get/SetVolume; ConnectionManager GetProtocolInfo) from its
 * own state: the transport URI and metadata, the transport state, the position on its own clock
 * (a track stops at the duration its metadata gives) and the volume. Play fetches the URI first.
 * The native DLNA stand-in finds it where the setting dlna.renderers names it. A speaker's
 * renderer shows what it plays in the speaker's status, and follows the speaker's /Seek.
 */
public final class MediaRenderer implements Closeable, SpeakerStandIn.Renderer {
    public static final int PORT = 49152;
    private static final Pattern ARGUMENT = Pattern.compile("<(\\w+)>([^<]*)</\\1>");
    private static final Pattern TIME = Pattern.compile("(\\d+):(\\d+):(\\d+)");

    private final HttpServer mServer;
    private final String mName;
    private final String mUdn = "uuid:" + UUID.randomUUID();
    private final SpeakerStandIn mSpeaker;
    /** Every action received, as "Action arg=value ...", for tests to read. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private String mUri = "";
    private String mMetaData = "";
    private String mState = "NO_MEDIA_PRESENT";
    private long mDurationMs;
    private long mPositionMs;
    private long mPlayingSince;
    private int mVolume = 30;

    /** Starts a renderer on ip:49152 named name; speaker (or null) is the device it belongs to. */
    public static MediaRenderer start(String ip, String name, SpeakerStandIn speaker) throws IOException {
        return new MediaRenderer(ip, name, speaker);
    }

    private MediaRenderer(String ip, String name, SpeakerStandIn speaker) throws IOException {
        mName = name;
        mSpeaker = speaker;
        // Only the HTTP side of a renderer is served here. Nothing sends or answers SSDP discovery
        // messages the way a UPnP device does, so a control point can reach it only at an address
        // it already knows.
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(ip), PORT), 0);
        mServer.createContext("/description.xml", exchange -> reply(exchange, 200, description()));
        mServer.createContext("/control/", this::control);
        mServer.start();
    }

    /** Where the setting dlna.renderers names this renderer: "ip:port". */
    public String location() {
        return mServer.getAddress().getAddress().getHostAddress() + ":" + PORT;
    }

    public synchronized String state() {
        advance();
        return mState;
    }

    public synchronized String uri() {
        return mUri;
    }

    /** The title its metadata gives the current track. */
    public synchronized String title() {
        return didl("<dc:title>([^<]*)<");
    }

    public synchronized int positionSeconds() {
        advance();
        return (int) (position() / 1000);
    }

    public synchronized int volume() {
        return mVolume;
    }

    @Override
    public void close() {
        mServer.stop(0);
    }

    private String description() {
        StringBuilder services = new StringBuilder();
        for (String service : new String[]{"AVTransport", "RenderingControl", "ConnectionManager"}) {
            // Each service element carries only serviceType, serviceId and controlURL. The UPnP
            // device architecture also requires SCPDURL and eventSubURL, so this renderer serves
            // no service descriptions and takes no event subscriptions.
            services.append("<service><serviceType>urn:schemas-upnp-org:service:").append(service)
                    .append(":1</serviceType><serviceId>urn:upnp-org:serviceId:").append(service)
                    .append("</serviceId><controlURL>/control/").append(service).append("</controlURL></service>");
        }
        return "<?xml version=\"1.0\"?><root xmlns=\"urn:schemas-upnp-org:device-1-0\"><device>"
                + "<deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
                + "<friendlyName>" + escape(mName) + "</friendlyName><UDN>" + mUdn + "</UDN>"
                + "<serviceList>" + services + "</serviceList></device></root>";
    }

    private void control(HttpExchange exchange) throws IOException {
        String service = exchange.getRequestURI().getPath().substring("/control/".length());
        String soapAction = String.valueOf(exchange.getRequestHeaders().getFirst("SOAPACTION"));
        String action = soapAction.replaceAll(".*#|\"", "");
        Map<String, String> in = new HashMap<>();
        StringBuilder log = new StringBuilder(action);
        // Arguments are picked out of the body by name alone, and InstanceID is never read. Any
        // instance id therefore reaches this one state, where UPnP services reject an unknown
        // InstanceID.
        Matcher m = ARGUMENT.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        while (m.find()) {
            in.put(m.group(1), unescape(m.group(2)));
            log.append(' ').append(m.group(1)).append('=').append(unescape(m.group(2)));
        }
        requests.add(log.toString());
        Map<String, String> out = new LinkedHashMap<>();
        int error = act(action, in, out);
        StringBuilder body = new StringBuilder("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body>");
        if (error == 0) {
            body.append("<u:").append(action).append("Response xmlns:u=\"urn:schemas-upnp-org:service:").append(service).append(":1\">");
            out.forEach((k, v) -> body.append('<').append(k).append('>').append(escape(v)).append("</").append(k).append('>'));
            body.append("</u:").append(action).append("Response>");
        } else {
            body.append("<s:Fault><faultcode>s:Client</faultcode><faultstring>UPnPError</faultstring><detail>"
                    + "<UPnPError xmlns=\"urn:schemas-upnp-org:control-1-0\"><errorCode>").append(error)
                    .append("</errorCode><errorDescription>").append(error == 401 ? "Invalid Action"
                            : error == 716 ? "Resource not found" : "Transition not available")
                    .append("</errorDescription></UPnPError></detail></s:Fault>");
        }
        reply(exchange, error == 0 ? 200 : 500, body.append("</s:Body></s:Envelope>").toString());
    }

    /** Runs one action on the renderer's state; returns 0 or the UPnP error code. */
    private int act(String action, Map<String, String> in, Map<String, String> out) {
        // Play reads the whole resource before it answers, where a real renderer streams it. A URI
        // that cannot be opened or read gives error 716 and leaves the transport state unchanged.
        if ("Play".equals(action) && !uri().isEmpty() && !fetches(uri())) {
            return 716;
        }
        JsonObject playing = null;
        String speakerState = null;
        synchronized (this) {
            advance();
            boolean media = !mUri.isEmpty();
            switch (action) {
                case "SetAVTransportURI":
                    mUri = in.getOrDefault("CurrentURI", "");
                    mMetaData = in.getOrDefault("CurrentURIMetaData", "");
                    Matcher duration = Pattern.compile("duration=\"(\\d+:\\d+:\\d+)").matcher(mMetaData);
                    mDurationMs = duration.find() ? seconds(duration.group(1)) * 1000L : 0;
                    mState = mUri.isEmpty() ? "NO_MEDIA_PRESENT" : "STOPPED";
                    mPositionMs = 0;
                    break;
                case "Play":
                    if (!media) {
                        return 701;
                    }
                    if (!"PLAYING".equals(mState)) {
                        playing = "PAUSED_PLAYBACK".equals(mState) ? null : track();
                        speakerState = "STARTED";
                        mState = "PLAYING";
                        // Play's Speed argument is ignored: the clock always runs at normal speed,
                        // and GetTransportInfo always reports CurrentSpeed 1.
                        mPlayingSince = System.currentTimeMillis();
                    }
                    break;
                case "Pause":
                    if (!"PLAYING".equals(mState)) {
                        return 701;
                    }
                    mPositionMs = position();
                    mState = "PAUSED_PLAYBACK";
                    speakerState = "PAUSED";
                    break;
                case "Stop":
                    if (media && !"STOPPED".equals(mState)) {
                        mState = "STOPPED";
                        mPositionMs = 0;
                        speakerState = "STOPPED";
                    }
                    break;
                case "Seek":
                    if (!media) {
                        return 701;
                    }
                    // Seek's Unit argument is never read, so Target is always taken as an H:MM:SS
                    // time even for a TRACK_NR seek. For example, Target "0:01:30" moves to 90 s,
                    // capped at the track's duration when one is known.
                    seekTo(seconds(in.getOrDefault("Target", "0:00:00")));
                    break;
                case "GetPositionInfo":
                    out.put("Track", media ? "1" : "0");
                    out.put("TrackDuration", time(mDurationMs));
                    out.put("TrackMetaData", mMetaData);
                    out.put("TrackURI", mUri);
                    out.put("RelTime", time(position()));
                    out.put("AbsTime", time(position()));
                    // In AVTransport, 2147483647 in RelCount and AbsCount means the counter is not
                    // implemented.
                    out.put("RelCount", "2147483647");
                    out.put("AbsCount", "2147483647");
                    break;
                case "GetTransportInfo":
                    out.put("CurrentTransportState", mState);
                    out.put("CurrentTransportStatus", "OK");
                    out.put("CurrentSpeed", "1");
                    break;
                case "GetVolume":
                    out.put("CurrentVolume", String.valueOf(mVolume));
                    break;
                case "SetVolume":
                    // The Channel argument is ignored, so one volume serves every channel; it is
                    // clamped to 0–100, so DesiredVolume 150 stores 100.
                    mVolume = Math.max(0, Math.min(100, Integer.parseInt(in.getOrDefault("DesiredVolume", "0").trim())));
                    break;
                case "GetProtocolInfo":
                    out.put("Source", "");
                    out.put("Sink", "http-get:*:audio/mpeg:*,http-get:*:audio/mp4:*,http-get:*:audio/flac:*,http-get:*:audio/wav:*");
                    break;
                default:
                    return 401;
            }
        }
        if (mSpeaker != null && speakerState != null) {
            mSpeaker.rendererChanged(speakerState, playing, this);
        }
        return 0;
    }

    /** The speaker's own /Seek. */
    @Override
    public synchronized void seek(int seconds) {
        seekTo(seconds);
    }

    /** The speaker's own /Pause and /Resume. */
    @Override
    public synchronized void setState(String state) {
        advance();
        if ("PAUSED".equals(state) && "PLAYING".equals(mState)) {
            mPositionMs = position();
            mState = "PAUSED_PLAYBACK";
        } else if ("STARTED".equals(state) && "PAUSED_PLAYBACK".equals(mState)) {
            mState = "PLAYING";
            mPlayingSince = System.currentTimeMillis();
        }
    }

    private void seekTo(long seconds) {
        mPositionMs = Math.min(seconds * 1000, mDurationMs > 0 ? mDurationMs : Long.MAX_VALUE);
        mPlayingSince = System.currentTimeMillis();
    }

    private long position() {
        return "PLAYING".equals(mState) ? mPositionMs + System.currentTimeMillis() - mPlayingSince : mPositionMs;
    }

    /** A playing track stops when its duration has passed. */
    private void advance() {
        if ("PLAYING".equals(mState) && mDurationMs > 0 && position() >= mDurationMs) {
            mState = "STOPPED";
            mPositionMs = 0;
            if (mSpeaker != null) {
                mSpeaker.rendererChanged("STOPPED", null, this);
            }
        }
    }

    /** What the speaker shows for the renderer's track, read from its DIDL-Lite metadata. */
    private JsonObject track() {
        JsonObject track = new JsonObject();
        track.addProperty("trackID", didl("item id=\"([^\"]*)\""));
        track.addProperty("trackTitle", didl("<dc:title>([^<]*)<"));
        track.addProperty("artistName", didl("<upnp:artist>([^<]*)<"));
        track.addProperty("albumName", didl("<upnp:album>([^<]*)<"));
        track.addProperty("duration", mDurationMs / 1000);
        track.addProperty("playUrl", didl("<res[^>]*>([^<]*)<"));
        track.addProperty("cp", "dlan_player");
        return track;
    }

    private String didl(String pattern) {
        Matcher m = Pattern.compile(pattern).matcher(mMetaData);
        return m.find() ? unescape(m.group(1)) : "";
    }

    private static boolean fetches(String uri) {
        try (InputStream in = new URL(uri).openStream()) {
            in.readAllBytes();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static long seconds(String time) {
        Matcher m = TIME.matcher(time);
        return m.find() ? Long.parseLong(m.group(1)) * 3600 + Long.parseLong(m.group(2)) * 60 + Long.parseLong(m.group(3)) : 0;
    }

    private static String time(long millis) {
        long s = millis / 1000;
        return String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String unescape(String text) {
        return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=\"utf-8\"");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
