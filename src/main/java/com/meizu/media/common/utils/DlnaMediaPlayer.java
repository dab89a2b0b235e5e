/*
 * A MediaPlayer subclass that either works as the normal platform player or, once setPlayer gives
 * it a device id, drives a remote UPnP/DLNA renderer through the DlnaService binder interface.
 * Most overridden methods check the static mDeviceId: null delegates to super, otherwise they
 * build an AVTransport or RenderingControl action and send it through callAction. Setting a data
 * source works out a MIME type, title and size, resolves a URL with proxyMedia, wraps it in
 * DIDL-Lite metadata and sends SetAVTransportURI, and it also starts a 300 ms polling loop on a
 * main-looper Handler. Every poll reply goes to mPlaybackInfoCallback, which updates the cached
 * volume, state, duration and position and fires the completion, info and error listeners. Any
 * failed action ends in processDlnaError, which stops polling, removes the device and reports to
 * the error listener.
 */
package com.meizu.media.common.utils;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.meizu.media.common.service.DlnaService;
import com.meizu.media.common.service.IDlnaCallback;
import com.meizu.media.common.service.IDlnaService;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DlnaMediaPlayer extends MediaPlayer {
    /**
     * Message code for the polling loop; subscribeStatus and the handler post it, and
     * unsubscribeStatus removes it.
     */
    private static final int DLNA_SUBSCRIBE = 0xD9D;
    private static final String TAG = "DlnaMediaPlayer";

    /**
     * Passed as the extra argument of OnErrorListener.onError with MEDIA_ERROR_UNKNOWN;
     * notifyDisconnetDevice sends this code when another source has taken over the renderer.
     */
    public static final int DLNA_ERROR_LOSTFOCUS = -9999;
    public static final int DLNA_ERROR_REMOTE_PAUSE_ITSELF = -9998;
 
    /**
     * Set by setPlayerObjectType; of the PO_ values only PO_MUSIC changes behaviour, making
     * dlnaSetDataSource look extensions up in mMediaMusicMime instead of mMediaMime.
     */
    private int mPlayerObjectType = PO_NONE;
    
    private static final int PO_NONE        = 0;
    private static final int PO_VIDEO       = 1;
    private static final int PO_MUSIC       = 2;
    private static final int PO_IMAGE       = 3;

    public static final String ALBUM_KEY    = "album";
    public static final String TITLE_KEY    = "title";
    public static final String ARTIST_KEY   = "artist";
    public static final String DURATION_KEY = "duration";
    public static final String URL_KEY      = "url";
    public static final String MIMETYPE_KEY = "mimetype";
    public static final String DIDL_KEY     = "didl";

    /**
     * Each state is a distinct bit; stateToInt maps the renderer's transport state strings to
     * these values and returns 0 for any string it does not know.
     */
    public interface PlaybackStateEnum {
        int NO_MEDIA_PRESENT = 1;
        int STOPPED = 1 << 1;
        int TRANSITIONING = 1 << 2;
        int PLAYING = 1 << 3;
        int PAUSED = 1 << 4;
    }

    /**
     * Last transport state the renderer reported; only the poll callback changes it, and prepare
     * resets it.
     */
    private int mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
    /**
     * Remote position in milliseconds, taken from RelTime or pushed forward by wall-clock time;
     * mLastPosition holds the same value and is copied back into mPosition when a stop is handled.
     */
    private int mPosition = 0;
    private int mLastPosition = 0;
    /**
     * Remote volume on a 0 to 100 scale; until a reply sets it, -30 matches no value dlnaSetVolume
     * can compute, so the first volume change is always sent.
     */
    private int mVolume = -30;
    private int mDuration = 0;
    /**
     * mCount, mLastTimeMs and mPositionInvaild drive the position estimate used when the renderer
     * keeps reporting the same RelTime.
     */
    private int mCount = 0;
    private long mLastTimeMs = 0;
    private boolean mPositionInvaild = false;
    /**
     * mUriSent is the URL this player last sent and mLatestUri the TrackURI last reported; the
     * poll callback compares them to detect that another source replaced the track.
     */
    private String mUriSent = null;
    private String mLatestUri = null;
    /**
     * Position in milliseconds where the last upnpSeek finished, or -1; the stop handling uses it
     * to decide completion.
     */
    private long mSeekPos = -1;
    /**
     * MIME type worked out by dlnaSetDataSource; image types skip the replay and completion logic
     * in the poll callback.
     */
    private String mMimeType = null;
    private OnSeekCompleteListener mSeekCompleteListener = null;
    private OnErrorListener mErrorListener = null;
    private OnCompletionListener mCompletionListener = null;
    private OnInfoListener mInfoListener = null;
    /**
     * Static, so it is shared by every instance; setPlayer(null) clears it.
     */
    private static OnPreparedListener mPreparedListener = null;
    private boolean mTryingToPlay = false;
    private boolean mDevCanControl = true;
    private boolean mTryingToPause = false;
    /**
     * Seek target in milliseconds held while the renderer is not PLAYING, -1 when none;
     * getCurrentPosition reports it, and the poll callback sends it once PLAYING is reported.
     */
    private long mPositionToSeek = -1;
    /**
     * Static, so every instance shares one remote device; null means local playback.
     */
    protected static String mDeviceId = null;

    /**
     * Keyed by the first five characters of a MIME type, e.g. "video/mp4" gives "video" and so
     * "object.item.videoItem".
     */
    private static Map<String, String> mMediaClass = new HashMap<String, String>() {{
        put("video", "object.item.videoItem");
        put("audio", "object.item.audioItem.musicTrack");
        put("image", "object.item.imageItem.photo");
    }};

    /**
     * Keys are lowercase extensions; callers lowercase the extension before looking it up.
     */
    private static Map<String, String> mMediaMime = new HashMap<String, String>() {{
        put("asf",   "video/x-ms-asf");
        put("avc",   "video/avi");
        put("avi",   "video/avi");
        put("dv",    "video/x-dv");
        put("divx",  "video/avi");
        put("wmv",   "video/x-ms-wmv");
        put("mjpg",  "video/x-motion-jpeg");
        put("mjpeg", "video/x-motion-jpeg");
        put("mpeg",  "video/mpeg");
        put("mpg",   "video/mpeg");
        put("mpe",   "video/mpeg");
        put("mp2p",  "video/mp2p");
        put("vob",   "video/mp2p");
        put("mp2t",  "video/mp2t");
        put("m1v",   "video/mpeg");
        put("m2v",   "video/mpeg2");
        put("mpg2",  "video/mpeg2");
        put("mpeg2", "video/mpeg2");
        put("mp4",   "video/mp4");
        put("m4v",   "video/mp4");
        put("m4p",   "video/mp4");
        put("mp4ps", "video/x-nerodigital-ps");
        put("ts",    "video/mpeg2");
        put("ogm",   "video/mpeg");
        put("mkv",   "video/mpeg");
        put("rmvb",  "video/mpeg");
        put("mov",   "video/quicktime");
        put("hdmov", "video/quicktime");
        put("qt",    "video/quicktime");
        put("bin",   "video/mpeg2");
        put("iso",   "video/mpeg2");
        put("flv",   "video/flv");
        put("3gp",   "video/3gpp");

        put("aac",   "audio/x-aac");
        put("ac3",   "audio/x-ac3");
        put("aif",   "audio/aiff");
        put("aiff",  "audio/aiff");
        put("at3p",  "audio/x-atrac3");
        put("au",    "audio/basic");
        put("snd",   "audio/basic");
        put("dts",   "audio/x-dts");
        put("rmi",   "audio/midi");
        put("mid",   "audio/midi");
        put("mp1",   "audio/mp1");
        put("mp2",   "audio/mp2");
        put("mp3",   "audio/mpeg");
        put("m4a",   "audio/mp4");
        put("ogg",   "audio/x-ogg");
        put("wav",   "audio/wav");
        put("pcm",   "audio/l16");
        put("lpcm",  "audio/l16");
        put("l16",   "audio/l16");
        put("wma",   "audio/x-ms-wma");
        put("mka",   "audio/mpeg");
        put("ra",    "audio/x-pn-realaudio");
        put("rm",    "audio/x-pn-realaudio");
        put("ram",   "audio/x-pn-realaudio");
        put("flac",  "audio/flac");
        put("ape",   "audio/ape");

        put("bmp",   "image/bmp");
        put("ico",   "image/x-icon");
        put("gif",   "image/gif");
        put("jpeg",  "image/jpeg");
        put("jpg",   "image/jpeg");
        put("jpe",   "image/jpeg");
        put("pcd",   "image/x-ms-bmp");
        put("png",   "image/png");
        put("pnm",   "image/x-portable-anymap");
        put("ppm",   "image/x-portable-pixmap");
        put("qti",   "image/x-quicktime");
        put("qtf",   "image/x-quicktime");
        put("qtif",  "image/x-quicktime");
        put("tif",   "image/tiff");
        put("tiff",  "image/tiff");
    }};

    /**
     * Used instead of mMediaMime in music mode; here "3gp" maps to an audio type, and video or
     * image extensions find nothing.
     */
    private static Map<String, String> mMediaMusicMime = new HashMap<String, String>() {{
        put("3gp",   "audio/3gpp");

        put("aac",   "audio/x-aac");
        put("ac3",   "audio/x-ac3");
        put("aif",   "audio/aiff");
        put("aiff",  "audio/aiff");
        put("at3p",  "audio/x-atrac3");
        put("au",    "audio/basic");
        put("snd",   "audio/basic");
        put("dts",   "audio/x-dts");
        put("rmi",   "audio/midi");
        put("mid",   "audio/midi");
        put("mp1",   "audio/mp1");
        put("mp2",   "audio/mp2");
        put("mp3",   "audio/mpeg");
        put("m4a",   "audio/mp4");
        put("ogg",   "audio/x-ogg");
        put("wav",   "audio/wav");
        put("pcm",   "audio/l16");
        put("lpcm",  "audio/l16");
        put("l16",   "audio/l16");
        put("wma",   "audio/x-ms-wma");
        put("mka",   "audio/mpeg");
        put("ra",    "audio/x-pn-realaudio");
        put("rm",    "audio/x-pn-realaudio");
        put("ram",   "audio/x-pn-realaudio");
        put("flac",  "audio/flac");
        put("ape",   "audio/ape");
    }};

    @Override
    public int getCurrentPosition() {
         if (mDeviceId == null) {
             return super.getCurrentPosition();
        }

        // A deferred seek is reported as the current position, so a caller sees the target before
        // the renderer gets there.
        if(mPositionToSeek >= 0){
            return (int)mPositionToSeek;
        }
        else{
            return mPosition;
        }
    }

    @Override
    public int getDuration() {
        if (mDeviceId == null) {
            return super.getDuration();
        }
        // Zero until a TrackDuration arrives while PLAYING.
        return mDuration;
    }

    @Override
    public void prepare() throws IOException, IllegalStateException {
        if (mDeviceId == null) {
            super.prepare();
        } else {
            // In remote mode nothing is prepared here; this only clears cached state, and
            // onPrepared comes from the SetAVTransportURI callback in setDataSourceWithInfo.
            mDuration = 0;
            mPosition = 0;
            mLastPosition = 0;
            mPositionToSeek = -1;
            mSeekPos = -1;
            mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (mDeviceId == null) {
            super.prepareAsync();
        } else {
            mDuration = 0;
            mPosition = 0;
            mLastPosition = 0;
            mPositionToSeek = -1;
            mSeekPos = -1;
            mPlaybackState = PlaybackStateEnum.NO_MEDIA_PRESENT;
        }
    }

    @Override
    public void setDataSource(String path) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mDeviceId == null) {
            super.setDataSource(path);
        } else {
            // No metadata is given, so MIME type, title and size are all worked out from the path.
            setDataSourceWithInfo(path, null);
        }
    }

    @Override
    public boolean isPlaying() {
        if (mDeviceId == null) {
            return super.isPlaying();
        } else {
            return dlnaIsPlaying();
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (mDeviceId == null) {
            super.pause();
        } else {
            // Pause is sent only when dlnaIsPlaying is true, so pausing an already stopped or
            // paused renderer sends nothing.
            if(isPlaying()){
                dlnaPause();
            }
        }
    }

    @Override
    public void reset() {
        if (mDeviceId == null) {
            super.reset();
        } else {
            // Remote reset only sends Stop; the cached state stays until the next prepare.
            dlnaStop();
        }
    }

    @Override
    public void release() {
        // Polling is stopped in both modes before the platform player is released.
        unsubscribeStatus();
        super.release();
    }

    @Override
    public void setVolume(float arg0, float arg1) {
        if (mDeviceId == null) {
            super.setVolume(arg0, arg1);
        } else {
            // The two channel volumes are averaged, e.g. 0.4 and 0.6 give 0.5 on the renderer's
            // single Master channel.
            dlnaSetVolume((arg0 + arg1) / 2);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        if (mDeviceId == null) {
            super.start();
        } else {
            // Errors in the Play reply reach processDlnaError through mDefaultActionCallback.
            dlnaPlay(mDefaultActionCallback);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (mDeviceId == null) {
            super.stop();
        } else {
            // Stop is skipped once the poll callback has cleared mDevCanControl because another
            // controller took the renderer.
            if(checkCanControl()){
                dlnaStop();
            }
        }
    }

    @Override
    public void seekTo(int arg0) throws IllegalStateException {
        if (mDeviceId == null) {
            super.seekTo(arg0);
        } else {
            // The position is in milliseconds; dlnaSeek defers it unless the renderer is PLAYING.
            dlnaSeek(arg0);
        }
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        // The listener is always kept for remote use, but it is handed to the platform player only
        // while in local mode; the same holds for the other listener setters below.
        mCompletionListener = listener;
        if (mDeviceId == null) {
            super.setOnCompletionListener(listener);
        }
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mPreparedListener = listener;
        if (mDeviceId == null) {
            super.setOnPreparedListener(listener);
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mSeekCompleteListener = listener;
        if (mDeviceId == null) {
            super.setOnSeekCompleteListener(listener);
        }
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mErrorListener = listener;
        if (mDeviceId == null) {
            super.setOnErrorListener(listener);
        }
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mInfoListener = listener;
        if (mDeviceId == null) {
            super.setOnInfoListener(listener);
        }
    }

    public void setPlayerObjectType(int playerType){
        mPlayerObjectType = playerType;
    }

    public float getVolume() {
        // E.g. a remote volume of 45 gives 0.45.
        return (float)mVolume / 100;
    }

    public void setDataSourceWithInfo(String path, Map<String, String> mediaInfo) throws IOException, IllegalArgumentException, SecurityException, IllegalStateException {
        if (mDeviceId == null) {
            super.setDataSource(path);
        } else {
            // Runs once with the SetAVTransportURI result: success with a prepared listener fires
            // onPrepared, anything else goes to processDlnaError, which ignores code 0, so success
            // without a listener does nothing.
            IDlnaCallback defaultCallback = new IDlnaCallback.Stub() {
                public void onResult(int errCode, String errMsg, Map props) {
                    if ((errCode == 0) && (mPreparedListener != null)) {
                        mPreparedListener.onPrepared(DlnaMediaPlayer.this);
                    } else {
                        processDlnaError(errCode);
                    }
                }
            };
            dlnaSetDataSource(path, defaultCallback, mediaInfo);
        }
    }

    public void setPlayer(String deviceid) {
        Log.d(TAG, "setPlayer deviceId:" + deviceid + " mDeviceId:" + mDeviceId);
        // Acts only when the id really changes: "A" to "A" and null to null both do nothing.
        if(( (mDeviceId == null) || (! mDeviceId.equals(deviceid)) ) && 
           ( (mDeviceId != null) || (deviceid != null) )) {
            // Leaving remote mode stops the remote track, unless control was lost to another
            // source.
            if(mDeviceId != null && deviceid == null){
                if(checkCanControl()){
                    dlnaStop();
                }
            }
            // Control flag and URI history start fresh for the new device, so focus detection does
            // not compare against the old one.
            mDevCanControl = true;
            mDeviceId = deviceid;
            mUriSent = null;
            mLatestUri = null;
            if (deviceid == null) {
                // Going local stops polling and drops the prepared listener, which is static and
                // so is dropped for every instance.
                unsubscribeStatus();
                mPreparedListener = null;
            } else {
                // A one-off request of volume and state; the repeating poll starts only when a
                // data source is set.
                requestPlayerVolume();
                requestPlayerState();
            }
        }
    }

    /**
     * Calls an action for the specific service on dlna service
     * 
     * @return true if the call was accepted, false otherwise.
     */
    private final boolean callAction(String serviceName, String actionName, String[] paramArray, IDlnaCallback callback) {
        // The action is sent for the current mDeviceId; its reply arrives later in callback, while
        // this return value only says whether the service accepted the call.
        boolean result = true;
        IDlnaService service = DlnaService.getService();
        if (service == null) {
            Log.e(TAG, "service not ready !");
            result = false;
        } else {
            try {
                final int ret = service.call(mDeviceId, serviceName, actionName, paramArray, callback);
                if (ret != 0) {
                    // An immediate non-zero return is handled by posting processDlnaError to the
                    // main-looper handler rather than calling it here.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            processDlnaError(ret);
                        }
                    });
                    result = false;
                }
            } catch (Exception e) {
                Log.e(TAG, "dlna service call FAILED !");
                result = false;
            }
        }
        return result;
    }

    /**
     * convert XML entities.
     * 
     * @param value
     *            value.
     * @return converted value.
     */
    private String convertMediaInfo(String value) {
        // Null, empty and "<unknown>" become null, which createDIDL treats as no value. The
        // ampersand is escaped first so the entities added after it are not escaped again, e.g.
        // a<b&c gives a&lt;b&amp;c.
        if (value == null || value.length() <= 0 || "<unknown>".equals(value)) {
            return null;
        } else {
            return value.replaceAll("\\&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;").replaceAll("\"", "&quot;");
        }
    }

    /**
     * get http path
     */
    private String httpGetPath(String url) {
        Pattern p = Pattern.compile("http://[^/]*(/[^\\.]*)");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return "/";
    }

    private String getPathParent(String path) {
        int i = path.lastIndexOf("/");
        // E.g. "/media/song" gives "/media", while "/song" (slash at index 0) or a path without a
        // slash gives "/".
        return (i <= 0) ? "/" : path.substring(0, i);
    }

    private String getLocationExt(String location) {
        int i = location.lastIndexOf(".");
        // E.g. "a/b.MP3" gives "MP3"; no dot, or a dot only at index 0, gives null.
        return (i <= 0) ? null : location.substring(i + 1, location.length());
    }

    /**
     * craete DIDL information.
     * 
     * @param url
     *            the media file link.
     * @param mediaInfo
     *            the media information.
     * @return the craeted DIDL information.
     */
    private String createDIDL(String url, Map<String, String> mediaInfo) {
        // Builds the DIDL-Lite metadata for SetAVTransportURI from mediaInfo, which
        // dlnaSetDataSource has already filled. The MIME type defaults to audio/mpeg and must have
        // at least five characters, since its first five select the UPnP class.
        String mimeType = "audio/mpeg";
        if (mediaInfo.containsKey(MIMETYPE_KEY)) {
            mimeType = mediaInfo.get(MIMETYPE_KEY);
        }

        String upnpClass = mMediaClass.get(mimeType.substring(0, 5));
        String contentLength = "";
        if(mediaInfo.containsKey("size"))
            contentLength = mediaInfo.get("size");

        /* Generate DIDL metadata. */
        StringBuffer didl = new StringBuffer();
        didl.append("<DIDL-Lite");
        didl.append(" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"");
        didl.append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\"");
        didl.append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");
        didl.append(" xmlns:dlna=\"urn:schemas-dlna-org:metadata-1-0/\"");
        didl.append(" xmlns:sec=\"http://www.sec.co.kr/\"");
        didl.append(">");

        String id = httpGetPath(url);
        // The item id is the URL path from httpGetPath and parentID its parent, both XML-escaped.
        didl.append("<item id=\"").append(convertMediaInfo(id)).append("\" parentID=\"").append(convertMediaInfo(getPathParent(id))).append("\" restricted=\"0\">");

        // Class
        didl.append("<upnp:class>").append(upnpClass).append("</upnp:class>");

        // Title
        if (mediaInfo.containsKey(TITLE_KEY)) {
            // Title, album and artist are added only when the escaped value is non-null; the
            // artist goes into both dc:creator and upnp:artist.
            String value = convertMediaInfo(mediaInfo.get(TITLE_KEY));
            if (value != null) {
                didl.append("<dc:title>").append(value).append("</dc:title>");
            }
        }

        // Album
        if (mediaInfo.containsKey(ALBUM_KEY)) {
            String value = convertMediaInfo(mediaInfo.get(ALBUM_KEY));
            if (value != null) {
                didl.append("<upnp:album>").append(value).append("</upnp:album>");
            }
        }

        // Artist
        if (mediaInfo.containsKey(ARTIST_KEY)) {
            String value = convertMediaInfo(mediaInfo.get(ARTIST_KEY));
            if (value != null) {
                didl.append("<dc:creator>").append(value).append("</dc:creator>");
                didl.append("<upnp:artist>").append(value).append("</upnp:artist>");
            }
        }

        // resource
        didl.append("<res protocolInfo=\"");
        // protocolInfo carries the MIME type between fixed fields; the size attribute stays empty
        // when mediaInfo has no "size".
        didl.append("http-get:*:");
        didl.append(mimeType);
        didl.append(":*;DLNA.ORG_OP=11;DLNA.ORG_FLAGS=01700000000000000000000000000000");
        didl.append("\"");
        didl.append(" size=\"");
        didl.append(contentLength);
        didl.append("\"");
        if (mediaInfo.containsKey(DURATION_KEY)) {
            // Milliseconds become H:MM:SS.mmm with hours taken modulo 10, e.g. 3723500 gives
            // 01:02:03.500; a value that is not a number makes parseLong throw
            // NumberFormatException.
            long durationMillisec = Long.parseLong(mediaInfo.get(DURATION_KEY));
            long duration = durationMillisec / 1000;
            didl.append(String.format(" %s=\"%02d:%02d:%02d.%03d\"", DURATION_KEY,
                    (duration / 3600) % 10,
                    (duration / 60) % 60,
                    (duration) % 60,
                    durationMillisec % 1000));
        }
        didl.append(">");
        // The resource text is mediaInfo's "url" entry when present, otherwise the resolved URL,
        // escaped.
        didl.append(convertMediaInfo((mediaInfo.containsKey("url")) ? mediaInfo.get("url") : url));
        didl.append("</res>");
        didl.append("</item>").append("</DIDL-Lite>");
        Log.d(TAG, "DIDL=" + didl.toString());
        return didl.toString();
    }

    private String proxyMedia(String location) {
        // Returns the URL the renderer should fetch, or null when the service is not available or
        // the lookup fails.
        String url = null;

        IDlnaService service = DlnaService.getService();
        if (service != null) {
            if ("http".equals(location.substring(0, 4))) {
              url = location;
              int pos=url.indexOf("&pos=");
              if(pos>0){
                  url = url.substring(0,pos);
              }
            } else {
                try {
                    url = (String) service.getFileMeta(location).get("url");
                    Log.i(TAG, location + " -> " + url);
                } catch (Exception e) {
                    Log.e(TAG, "dlna service call error [share media file] : " + e.getMessage());
                    url = null;
                }
            }
        }
        return url;
    }

    /**
     * set data source
     * 
     * @param location
     *            data source location.
     * @param callback
     *            Dlna callback.
     * @param mediaInfo
     *            media information data.
     * @return true if success, false otherwise.
     */
    private boolean dlnaSetDataSource(String location, IDlnaCallback callback, Map<String, String> mediaInfo) {
        // The caller's map is changed in place by the puts and removes below; a null map is
        // replaced by a new empty one.
        if (mediaInfo == null) {
            mediaInfo = new HashMap<String, String>();
        }

        String mime = null;
        // Without a MIME entry the type comes from the extension, "mp3" when there is none:
        // "song.FLAC" gives "flac" and "audio/flac". An unknown extension leaves the entry unset,
        // so createDIDL falls back to audio/mpeg.
        if (!mediaInfo.containsKey(MIMETYPE_KEY)) {
            String ext = getLocationExt(location);
            if (ext == null) {
                ext = "mp3"; // default mime type
            }
            mime = mMediaMime.get(ext.toLowerCase());
            // In music mode the music map result replaces the first lookup even when it is null,
            // so e.g. "mp4" then gives no MIME entry.
            if(mPlayerObjectType == PO_MUSIC){
                mime = mMediaMusicMime.get(ext.toLowerCase());
            }
            if (mime != null) {
                mediaInfo.put(MIMETYPE_KEY, mime);
            }
        } else if (mediaInfo.get(MIMETYPE_KEY).indexOf("/") < 0) {
            mime = mMediaMime.get(mediaInfo.get(MIMETYPE_KEY).toLowerCase());
            if(mPlayerObjectType == PO_MUSIC){
                mime = mMediaMusicMime.get(mediaInfo.get(MIMETYPE_KEY).toLowerCase());
            }
            if (mime != null) {
                mediaInfo.put(MIMETYPE_KEY, mime);
            } else {
                mediaInfo.remove(MIMETYPE_KEY); // remove invalide mime type.
            }
        }
        // Kept for the image checks in the poll callback.
        mMimeType = mediaInfo.get(MIMETYPE_KEY);
        
        // Polling starts here, before the URI is sent, with an immediate state and volume request.
        subscribeStatus();

        // add "size" key
        if(!mediaInfo.containsKey("size")){
            File f = new File(location);
            // File.length returns 0 for a URL or a missing file, and then no size is added.
            long l = f.length();
            if (l > 0)
                mediaInfo.put("size", "" + l);
        }
     
        // add "title" key
        if(!mediaInfo.containsKey("title")){
            // The title is the last path segment without its extension, e.g. "/sdcard/a/b.mp3"
            // gives "b". A dot at the start of the name or only in a directory keeps the whole
            // segment, e.g. "/a/.hidden" gives ".hidden".
            int firstIndex = location.lastIndexOf("/");
            int lastIndex = location.lastIndexOf(".");
            if (firstIndex >= 0)
                firstIndex += 1;
            else
                firstIndex = 0;
            if (lastIndex < 0 || lastIndex <= firstIndex)
                lastIndex = location.length();
            mediaInfo.put("title",location.substring(firstIndex, lastIndex));
        }

        String url = proxyMedia(location);
        // Without a URL nothing is sent and no callback will run, so the prepared listener is
        // never called.
        if (url == null) {
            return false;
        }
        String didl = createDIDL(url,mediaInfo);
        String params[] = { "InstanceID", "0",
                            "CurrentURI", url,
                            "CurrentURIMetaData", didl }; 

        mUriSent = url;     //记录当前设置的URL，为下次播放URL改变提供旧数据
        Log.d(TAG,"setdatasource mUriSent = "+mUriSent);

        // SetAVTransportURI replaces the renderer's current track with url and its DIDL metadata.
        return callAction("AVTransport", "SetAVTransportURI", params, callback);
    }

    /**
     * play the media.
     * 
     * @param callback
     *            Dlna callback.
     * @return true if success, false otherwise.
     */
    protected boolean dlnaPlay(IDlnaCallback callback) {
        Log.d(TAG, "dlna play");
        // The position estimate's clock restarts and control is taken back before Play is sent.
        mLastTimeMs = System.currentTimeMillis();
        mDevCanControl = true;
        
        String params[] = { "InstanceID", "0", "Speed", "1" };
        return callAction("AVTransport", "Play", params, callback);
    }

    /**
     * Stop playing the media
     * 
     * @return true if success, false otherwise.
     */
    private boolean dlnaStop() {
        Log.d(TAG, "dlna stop");
        String params[] = { "InstanceID", "0" };
        return callAction("AVTransport", "Stop", params, mDefaultActionCallback);
    }

    /**
     * Pause playing the media
     * 
     * @return true if success, false otherwise.
     */
    private boolean dlnaPause() {
        Log.d(TAG, "dlna pause");
        final String params[] = { "InstanceID", "0" };
        return callAction("AVTransport", "Pause", params, mDefaultActionCallback);
    }

    /**
     * seek media to the specific position value.
     * 
     * @param position
     *            target value.
     * @return true if success, false otherwise.
     */
    private boolean dlnaSeek(long position) {
        // Only a PLAYING renderer gets the Seek now; otherwise the target is stored and reported
        // as success, and the poll callback sends it once PLAYING is reported.
        boolean bRet = false;
        Log.d(TAG, "dlnaSeek position:" + position + " mPlaybackState:" + stateToString(mPlaybackState));
        if(mPlaybackState == PlaybackStateEnum.PLAYING){
            bRet = upnpSeek(position);
        }
        else {
            mPositionToSeek = position;
            bRet = true;
        }
        return bRet;
    }

    private boolean upnpSeek(long position) {
        // 毫秒转为秒
        final long setPos = position / 1000;
        Log.d(TAG, "dlna seek position = " + setPos);
        String params[] = { "InstanceID", "0", "Unit", "REL_TIME",
             "Target", String.format("%d:%02d:%02d",
             (setPos / 3600) % 10,
             (setPos / 60) % 60,
             (setPos) % 60) };

        // Runs whether or not the seek succeeded: it clears the pending seek, records the target
        // rounded down to whole seconds (125000 in the example) and notifies the seek listener.
        IDlnaCallback cb = new IDlnaCallback.Stub() {
            public void onResult(int errCode, String errMsg, Map props) {
                Log.d(TAG, "dlna seek " + setPos + " result " + errCode);
                mPositionToSeek = -1;
                mSeekPos = setPos * 1000;
                if (mSeekCompleteListener != null) {
                    mSeekCompleteListener.onSeekComplete(DlnaMediaPlayer.this);
                }
                // seek errors are only logged, not reported
                if (errCode != 0) {
                    Log.e(TAG, "upnpSeek error:" + errCode + ", don't report");
                } else {
                    // Only a successful seek restarts the estimate clock, so later estimates count
                    // from the new position.
                    mLastTimeMs = System.currentTimeMillis();
                }
            }
        };

        callAction("AVTransport", "Seek", params, cb);
        // Reports true whatever callAction returned.
        return true;
    }

    /**
     * set audio volume
     * @param volume           volume in range from 0.0 to 1.0.
     * @return true if success, false otherwise.
     */
    private boolean dlnaSetVolume(float volume) {
        boolean bRet = false;
        if (volume < 0) {
            return false;
        }
        // E.g. 0.5 gives 50; a negative volume was rejected above and sends nothing.
        int volumeInt = ((int) (volume * 100)) % 101;
        Log.d(TAG, "dlnaSetVolume volume:" + volume + " volumeInt:" + volumeInt + " mVolume:" + mVolume);
        // A value equal to the cached remote volume is not sent again and counts as success.
        if(volumeInt == mVolume){
            bRet = true;
        } else {
            int delta = 0;
            delta = volumeInt - mVolume;
            Log.d(TAG, "volume delta bettween local and remote:" + delta);
            final int gapMiBox = 8;

            // A small increase is widened to gapMiBox: from 40 a target of 43 has delta 3, which
            // becomes 5, so 48 is sent. Decreases and increases of gapMiBox or more are sent
            // unchanged, then capped at 100.
            if (delta > 0 && delta < gapMiBox){
                delta = gapMiBox - delta;
                volumeInt += delta;
            }

            if (volumeInt > 100){
                Log.d(TAG, "dlnaSetVolume beyond max volume");
                volumeInt = 100;
            }

            // The cache is updated before the call, so a second call with the same target sends
            // nothing.
            mVolume = volumeInt;
            Log.d(TAG, "dlnaSetVolume real volume:" + volumeInt);
            String params[] = { "InstanceID", "0",
                                "Channel", "Master",
                                "DesiredVolume", String.valueOf(volumeInt) };
            bRet = callAction("RenderingControl", "SetVolume", params, mDefaultActionCallback);
        }

        return bRet;
    }

    private boolean checkCanControl(){
        // False only after the poll callback saw a different port on the same host as the URI it
        // had sent.
        return mDevCanControl;
    }

    private boolean checkDuomi(String uriSent, String latestUri){
        // True when both URIs contain the same fixed host substring and end in the same last "/"
        // segment, so such URIs are not treated as a change of source.
        if ((uriSent.indexOf("meizu.media.duomi.com") >= 0) && (latestUri.indexOf("meizu.media.duomi.com") >= 0)) {
            String oldName[] = mUriSent.split("/");
            String newName[] = mLatestUri.split("/");
            if (oldName.length > 1 && newName.length > 1) {
                if (oldName[oldName.length - 1].equals(newName[newName.length - 1])){
                    return true;   
                }
            }
        }
        return false;
    }

    /**
     * Handles replies to GetVolume, GetTransportInfo and GetPositionInfo alike; each reply carries
     * only some keys, so every section checks for its key first.
     */
    private IDlnaCallback mPlaybackInfoCallback = new IDlnaCallback.Stub() {
        public void onResult(int errCode, String errMsg, Map props) {
            if (errCode != 0) {
                processDlnaError(errCode);
            } else {
                Map<String, String> playbackInfo = (Map<String, String>) props;

                // 音量变化了
                if (playbackInfo.containsKey("CurrentVolume")) {
                    // The value is parsed as a float and truncated; a reported 0 is ignored.
                    int volume = (int) Float.parseFloat(playbackInfo.get("CurrentVolume"));
                    if ((volume != 0) && (mVolume != volume)) {
                        Log.d(TAG, "remote device volume change, mVolume:" + mVolume + " volume:" + volume);
                        mVolume = volume;
                    }
                }

                // 状态变了
                if (playbackInfo.containsKey("CurrentTransportState")) {
                    // An unknown state string gives 0, which differs from every state, so
                    // mPlaybackState can become 0.
                    int state = stateToInt(playbackInfo.get("CurrentTransportState"));
                    if (state != mPlaybackState) {
                        Log.d(TAG, "remote device state change, state:" + stateToString(state) + " mPlaybackState:" + stateToString(mPlaybackState));
                        // Without control the new state is still stored, but no replay, completion
                        // or buffering info is sent.
                        if (checkCanControl()) {
                            // This branch covers every change except PLAYING to STOPPED on
                            // non-image media. Inside it, a STOPPED report for non-image media
                            // that did not come from NO_MEDIA_PRESENT or PAUSED triggers a seek to 0 and a
                            // replay.
                            if ((mMimeType != null && mMimeType.startsWith("image/")) || (state != PlaybackStateEnum.STOPPED) ||
                                (mPlaybackState != PlaybackStateEnum.PLAYING)) {
                                if ( !(mMimeType != null && mMimeType.startsWith("image/")) && (state == PlaybackStateEnum.STOPPED) && 
                                     (mPlaybackState != PlaybackStateEnum.NO_MEDIA_PRESENT) &&
                                     (mPlaybackState != PlaybackStateEnum.PAUSED) ) {
                                    try{
                                        Log.d(TAG, "try to replay");
                                        // The old state here is never PLAYING, so this seek is
                                        // deferred as a pending 0 and sent after Play brings the
                                        // renderer to PLAYING.
                                        dlnaSeek(0);
                                        dlnaPlay(mDefaultActionCallback);
                                    }catch (Exception e) {
                                        Log.e(TAG,"replay failed");
                                    }
                                }
                            } else {
                                Log.d(TAG, "mDuration:" + mDuration + " mPosition:" + mPosition + " mSeekPos:" + mSeekPos);
                                // A duration over 40 minutes that is exactly ten times the
                                // position is divided by 10, e.g. 3000000 with position 300000
                                // becomes 300000.
                                if (mDuration > 40 * 60 * 1000 && mPosition != 0 && ((mDuration / mPosition) == 10)) {
                                    mDuration = mDuration / 10;
                                }

                                // Undoes the modulo applied to mPosition below, using the
                                // unwrapped value.
                                if (mPosition != mLastPosition) {
                                    mPosition = mLastPosition;
                                }

                                /*实现点播器播放完后自动播放下一首*/
                                if (mPosition >= mDuration || ((mDuration - mPosition) < 25000) || (mSeekPos >= mDuration)) {
                                    if (mSeekPos >= mDuration) {
                                        mPosition = mDuration;
                                    }
                                    if (mCompletionListener != null) {
                                        Log.d(TAG, "play next");
                                        mCompletionListener.onCompletion(DlnaMediaPlayer.this);
                                    }
                                }
                                // The finished seek is forgotten once the stop has been handled.
                                mSeekPos = -1;
                            }

                            // Only a change into TRANSITIONING or PLAYING sends info, as buffering
                            // start and buffering end.
                            if (mInfoListener != null) {
                                if (state == PlaybackStateEnum.TRANSITIONING) {
                                    mInfoListener.onInfo(DlnaMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                                } else if (state == PlaybackStateEnum.PLAYING) {
                                    mInfoListener.onInfo(DlnaMediaPlayer.this, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                                }
                            }
                        }
                        mPlaybackState = state;
                    }
                    // The deferred seek is sent once PLAYING is reported and control is held;
                    // upnpSeek's callback clears it.
                    if(mPositionToSeek >= 0 && mPlaybackState == PlaybackStateEnum.PLAYING && checkCanControl()){
                        upnpSeek(mPositionToSeek);
                    }
                }

                // Duration, position and track URI are read only while the renderer is PLAYING.
                if (mPlaybackState == PlaybackStateEnum.PLAYING) {
                    if(checkCanControl()){
                        // 映射了媒体时长
                        if (playbackInfo.containsKey("TrackDuration")) {
                            String td = playbackInfo.get("TrackDuration");
                            Pattern p = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                            Matcher m = p.matcher(td);
                            if (m.find()) {
                                int sec = Integer.parseInt(m.group(3));
                                int min = Integer.parseInt(m.group(2));
                                int hour = Integer.parseInt(m.group(1));
                                // E.g. "1:02:03" gives 3723 s, stored as 3723000 ms; zero is
                                // ignored.
                                int duration = sec + min * 60 + hour * 60 * 60;
                                if ((duration != 0) && (mDuration != duration * 1000)) {
                                    Log.d(TAG, "remote device duration change, mDuration:" + mDuration + " duration:" + duration * 1000);
                                    mDuration = duration * 1000;
                                }
                            }
                        }

                        // 解析当前媒体播放到哪里
                        if (playbackInfo.containsKey("RelTime")) {
                            String rt = playbackInfo.get("RelTime");
                            Pattern p = Pattern.compile("([\\d]+):([\\d]+):([\\d]+)");
                            Matcher m = p.matcher(rt);
                            
                            if (m.find()) {
                                int sec = Integer.parseInt(m.group(3));
                                int min = Integer.parseInt(m.group(2));
                                int hour = Integer.parseInt(m.group(1));
                                int position = sec + min * 60 + hour * 60 * 60;
                                // Zero positions are ignored. While the same second keeps coming
                                // back, replies are counted; after ten repeats, the next repeat
                                // moves the position forward by the wall-clock time since
                                // mLastTimeMs.
                                if (position != 0) {
                                    if(mPosition == position * 1000){
                                        if ((mCount > 9) || mPositionInvaild) {
                                            long tempTimeMs = System.currentTimeMillis();
                                            mLastPosition = mPosition = mPosition + (int)(tempTimeMs - mLastTimeMs);
                                            mLastTimeMs = tempTimeMs;
                                            mPositionInvaild = true;
                                            mCount = 0;
                                        }else{
                                            mCount++;
                                        }
                                    }else{
                                        // A new value is taken as is and the estimate clock and
                                        // counter restart.
                                        mLastPosition = mPosition = position * 1000;
                                        mLastTimeMs = System.currentTimeMillis();
                                        mPositionInvaild = false;
                                        mCount = 0;
                                    }
                                }

                                // A position past the duration is wrapped, e.g. 230000 with
                                // duration 200000 gives 30000; exact multiples are left as they
                                // are.
                                if ((mDuration > 0) &&(mPosition > mDuration) &&
                                      (mPosition % mDuration != 0))
                                    mPosition = mPosition % mDuration;
                            }
                        }
                    }

                    if (playbackInfo.containsKey("TrackURI")) {
                        String url = playbackInfo.get("TrackURI");
                        if(url != null){
                            if(! url.equals(mLatestUri)){
                                Log.d(TAG, "mLatestUri:" + mLatestUri);
                                mLatestUri = url;
                                // With nothing sent by this player, the first reported URI becomes
                                // the baseline.
                                if (mUriSent == null) {
                                    mUriSent = url;
                                }
                                Log.d(TAG, "mLatestUri:" + mLatestUri + " mUriSent:" + mUriSent);
                                if (! mLatestUri.equals(mUriSent)) {
                                    if (! checkDuomi(mUriSent, mLatestUri)) {
                                        // A reported URI that is a prefix of the sent one is
                                        // accepted without notice.
                                        if ((mUriSent.length() > mLatestUri.length()) && (mUriSent.substring(0, mLatestUri.length()).equals(mLatestUri))) {
                                            Log.d(TAG,"XBMC photo renderer detected !");
                                        } else {
                                            Log.d(TAG, "may lose focus");
                                            boolean nbNotify = true;
                                            String oldName[] = mUriSent.split(":");
                                            String newName[] = mLatestUri.split(":");
                                            if(oldName.length > 1 && newName.length > 1){
                                                if(oldName[1].equals(newName[1]) ){
                                                    Log.d(TAG,"dlna bussiness switch, on the same device:" + oldName[1]);
                                                    mDevCanControl = false;
                                                    if(oldName.length > 2 && newName.length > 2){
                                                        String oldPort[] = oldName[2].split("/");
                                                        String newPort[] = newName[2].split("/");
                                                        if (oldPort.length > 0 && newPort.length > 0) {
                                                            if (oldPort[0].equals(newPort[0])) {
                                                                Log.d(TAG,"the same ip:port, the same device, the same app");
                                                                nbNotify = false;
                                                                mDevCanControl = true;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (nbNotify) {
                                                notifyDisconnetDevice();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    private void subscribeStatus() {
        // Removing any queued poll first means repeated calls never start a second loop.
        mHandler.removeMessages(DLNA_SUBSCRIBE);
        requestPlayerVolume();
        requestPlayerState();
        mHandler.sendEmptyMessageDelayed(DLNA_SUBSCRIBE, 300);
    }

    private void unsubscribeStatus() {
        // Only future polls are stopped; replies already requested are still handled.
        mHandler.removeMessages(DLNA_SUBSCRIBE);
    }

    private void notifyDisconnetDevice() {
        // Without an error listener nothing is reported and polling goes on; with one, polling
        // stops before the error is sent.
        if (mErrorListener != null) {
            Log.e(TAG, "DLNA LOST FOCUS, Error listener = " + mErrorListener);
            unsubscribeStatus();
            mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, DLNA_ERROR_LOSTFOCUS);
        }
    }
    
    private void notifyPlaybackState(int state) {
        if(state == PlaybackStateEnum.PAUSED) {
            Log.d(TAG, "notify remote playback state:PAUSED itself, Error listener = " + mErrorListener);
            if (mErrorListener != null) {
                mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, DLNA_ERROR_REMOTE_PAUSE_ITSELF);
            }
        }
    }
    
    /**
     * Bound to the main looper, so polls and the errors posted by callAction run on the main
     * thread. Each tick requests state, volume and position and posts itself again 300 ms later
     * until unsubscribeStatus removes it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DLNA_SUBSCRIBE:
                    requestPlayerState();
                    requestPlayerVolume();
                    requestPlayerPosition();
                    mHandler.sendEmptyMessageDelayed(DLNA_SUBSCRIBE, 300);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Requests volume information of the device
     * 
     * @return true if success, false otherwise.
     */
    private boolean requestPlayerVolume() {
        String params[] = { "InstanceID", "0", "Channel", "Master" };
        // The GetVolume reply goes to mPlaybackInfoCallback, which reads its CurrentVolume key.
        return callAction("RenderingControl", "GetVolume", params, mPlaybackInfoCallback);
    }

    /**
     * Requests position information of the device
     * 
     * @return true if success, false otherwise.
     */
    private boolean requestPlayerPosition() {
        String params[] = { "InstanceID", "0" };
        return callAction("AVTransport", "GetPositionInfo", params, mPlaybackInfoCallback);
    }

    /**
     * Requests playback state of the device
     * 
     * @return true if success, false otherwise.
     */
    private boolean requestPlayerState() {
        String params[] = { "InstanceID", "0" };
        return callAction("AVTransport", "GetTransportInfo", params, mPlaybackInfoCallback);
    }

    /**
     * thus returns playing status of dlna media player.
     * 
     * @return true if playing, false otherwise.
     */
    private boolean dlnaIsPlaying() {
        // TRANSITIONING also counts as playing, so pause is sent while the renderer is buffering.
        return !mTryingToPause && (mTryingToPlay
              || (mPlaybackState == PlaybackStateEnum.PLAYING
              || mPlaybackState == PlaybackStateEnum.TRANSITIONING));
    }

    private void processDlnaError(int errCode) {
        // Code 0 is ignored. Otherwise polling stops and the device is removed from the service
        // even when no listener is told.
        if (errCode != 0) {
            Log.e(TAG, "upnp call error:" + errCode);
            unsubscribeStatus();

            IDlnaService service = DlnaService.getService();
            if (service != null && mDeviceId != null) {
                try {
                    service.removeDevice(mDeviceId);
                } catch (Exception e) {
                    Log.e(TAG, "failed to remove device:" + mDeviceId);
                }
            }

            if (mDeviceId == null) {
                Log.e(TAG, "app is not in dlna mode anymore, don't report, ignore the errcode:" + errCode);
            } else if (mErrorListener == null) {
                Log.e(TAG, "not set ErrorListener");
            } else {
                // E.g. -150 is reported as MEDIA_ERROR_UNKNOWN with extra -150, while -207 or
                // -1500 become MEDIA_ERROR_SERVER_DIED with extra 0.
                if (errCode != -207 && errCode >= -1000) {
                    mErrorListener.onError(this, MEDIA_ERROR_UNKNOWN, errCode);
                } else {
                    // -207 and codes below -1000 are reported as server died
                    mErrorListener.onError(this, MEDIA_ERROR_SERVER_DIED, 0); 
                }
            }
        }
    }

    /**
     * get supported audio format
     */
    private void dlnaGetProtocolInfo() {
        String params[] = {};
        callAction("ConnectionManager", "GetProtocolInfo", params, mDefaultActionCallback);
    }

    /**
     * thus returns supported media format from static map
     * 
     * @param mimeType
     *            media's format.
     * @return true if supported, false otherwise.
     */
    private boolean dlnaSupported(String mimeType) {  
        return true;
    }

    private int stateToInt(String stateStr) {

        if (stateStr.equals("NO_MEDIA_PRESENT")) {
            return PlaybackStateEnum.NO_MEDIA_PRESENT;
        }
        if (stateStr.equals("STOPPED")) {
            return PlaybackStateEnum.STOPPED;
        }
        if (stateStr.equals("TRANSITIONING")) {
            return PlaybackStateEnum.TRANSITIONING;
        }
        if (stateStr.equals("PLAYING")) {
            return PlaybackStateEnum.PLAYING;
        }
        // Matched by prefix, so the UPnP state PAUSED_PLAYBACK also maps to PAUSED.
        if (stateStr.startsWith("PAUSED")) {
            return PlaybackStateEnum.PAUSED;
        }
        // 未知状态返回 0
        Log.e(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXX unknow state string : " + stateStr);
        return 0;
    }

    private String stateToString(int state) {
        // Used only to build log messages.
        switch (state) {
        case PlaybackStateEnum.NO_MEDIA_PRESENT:
            return "No Media";
        case PlaybackStateEnum.STOPPED:
            return "Stopped";
        case PlaybackStateEnum.TRANSITIONING:
            return "Transitioning";
        case PlaybackStateEnum.PLAYING:
            return "Playing";
        case PlaybackStateEnum.PAUSED:
            return "Paused";
        }
        return "unknown state " + state;
    }

    private IDlnaCallback mDefaultActionCallback = new IDlnaCallback.Stub() {
        // Success is ignored; any non-zero code goes to processDlnaError.
        public void onResult(int code, String msg, Map map) {
            if (code != 0) {
                processDlnaError(code);
            }
        }
    };
}
