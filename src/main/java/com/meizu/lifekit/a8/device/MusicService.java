/*
 * Controls a network speaker over two TCP connections to port 7766, using a minimal HTTP/1.1-style
 * protocol written by hand. onStartCommand turns the integer "MSG" extra into a call that posts a
 * Bundle with an "action" string to ControllerHandler. That handler's HandlerThread runs every
 * command-connection write and blocking reply read one at a time, off the main thread. On the
 * command socket each request is followed by reading one Content-Length framed reply; an /Info
 * reply with status 0 queues a /Status request, and a status-0 reply starts a thread that opens a
 * second socket, sends /Reverse and loops over events the speaker pushes, handing them to the
 * process methods, which send broadcasts, post EventBus events or save values. Read failures on
 * either socket close both sockets and queue a "ReConnect" action that retries the connection
 * every three seconds.
 */
package com.meizu.lifekit.a8.device;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meizu.lifekit.a8.device.bgscandevice.ScanDeviceInBg;
import com.meizu.lifekit.a8.device.util.MeizuA8Utils;
import com.meizu.lifekit.a8.entity.DeviceInfo;
import com.meizu.lifekit.a8.entity.Info;
import com.meizu.lifekit.a8.entity.SpeakerDevice;
import com.meizu.lifekit.a8.entity.SpeakerUpdate;
import com.meizu.lifekit.a8.entity.SpeakerVolume;
import com.meizu.lifekit.a8.entity.Status;
import com.meizu.lifekit.utils.common.AppUtil;
import com.ixderex.utils.LogUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicService extends Service {

    public static String TAG = MusicService.class.getSimpleName();
    /**
     * Command connection. A new unconnected Socket is assigned on every connectToServer call, so
     * after a failed attempt isConnected() is false, which the reconnect loop relies on.
     */
    private Socket mSocket = null;
    /**
     * Event connection opened by the reverse thread; closing it from onStartCommand is what breaks
     * that thread out of its blocking readLine.
     */
    private Socket mReverseSocket = null;
    /**
     * Reply reader for the command connection, shared by every get...Msg method. It stays null
     * until the first connectToServer gets past socket setup. After closeSocket it still wraps the
     * closed socket, so its next readLine throws IOException and leads to a reconnect.
     */
    private DataInputStream mDataInputStream = null;
    private PrintWriter mPrintWriter = null;
    private PrintWriter mReversePrintWriter = null;
    private BufferedReader mReverseReader = null;
    /**
     * Static, so it outlives this instance. It starts as the empty string, which lets
     * handleMessage take the "ip" from a Connect bundle, and is replaced in onStartCommand when
     * MSG 13 names a different address.
     */
    private static String mSpeakerIp = "";
    /**
     * Last upgrade percentage from an OnUpgrading event, 0 after an OnUpgradeError; static so
     * upDateNum can be read without a service reference.
     */
    private static int mUpdateNum;
    /**
     * Must be started in onCreate before its Looper is taken for mHandler.
     */
    private HandlerThread mHandlerThread = new HandlerThread("musicController");
    private Handler mUiHandler;
    /**
     * Every command and the reconnect loop run on this handler, so a long reconnect loop delays
     * all queued commands.
     */
    private ControllerHandler mHandler;
    /**
     * getReverseBackMsg reads events only while this is true. It is cleared on an OnErrorExit
     * event and when switching speakers, and set again after getStatusMsg starts a new reverse
     * thread.
     */
    private boolean mStatusRevFlag = true;
    /**
     * Last status with status code 0; when present, its trackIndex, playMode and playList form the
     * /Play body.
     */
    private Status mStatus;
    private SpeakerDevice mSpeakerDevice;
    private boolean mReverseControl = true;
    /**
     * Guards the reconnect loop: sendReconnectMsg sets it, and a loop iteration that finds the
     * command socket connected clears it.
     */
    private boolean connecting = true;
    /**
     * Attempts in the current reconnect round. It is reset to 0 at the start of each round, on
     * success, and after the fifth failure.
     */
    private int mConnectTime = 0;
    /**
     * Set by MSG 13 and attached as "deviceMac" to broadcasts and saved volume records.
     */
    private String mDeviceMac;
    private Info mInfo;
    private DeviceInfo mDeviceInfo;
    /**
     * Last known speaker volume. It comes from the /Info reply, from OnVolumeChange events, or
     * from addVolume/reduceVolume before the request is sent, so a SetVolume confirmation saves
     * the requested value.
     */
    private int mCurrentVolume = 0;
    private boolean buffering = false;
    private String mDeviceID;
    /**
     * Thread running ReverseThread; getStatusMsg starts a new one only when this is null or no
     * longer alive.
     */
    private Thread mReverseThread = null;
    /**
     * Set true by the first status reply whose status code is 0. While it is false, getStatusMsg
     * ends by closing the sockets and queuing a reconnect.
     */
    private boolean isGetStatusSuccess = false;
    /**
     * Static flag: true while OnUpgrading events report less than 100 percent, false at 100 or
     * after OnUpgradeError.
     */
    private static boolean isUpdateing = false;
    /**
     * Body of the reverse thread: opens the event socket, then blocks in the event loop until the
     * stream ends or a read fails. Exceptions not already handled inside those two methods are
     * only logged here.
     */
    private Runnable ReverseThread = new Runnable() {
        @Override
        public void run()
        {
            try {
                reverseConnect();
                getReverseBackMsg();
            } catch (Exception e) {
                LogUtil.e(TAG,e.getMessage());
            }
        }
    };

    /**
     * Runs on the handler thread for Connect and inside the reconnect loop. It opens the command
     * socket with a three-second connect timeout, sends GET /Info and hands over to getDeviceMsg
     * to read the reply.
     */
    public void connectToServer() {
        try {
            String ip=mSpeakerIp;
            LogUtil.e(TAG, "connectToServer " + ip);
            mSocket = new Socket();
            InetSocketAddress address = new InetSocketAddress(ip, 7766);
            // A timeout or refusal throws here and skips the writer and reader setup, so the
            // streams from any earlier socket stay in place.
            mSocket.connect(address, 3000);
            mPrintWriter = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(mSocket.getOutputStream())), true);
            mDataInputStream = new DataInputStream(new BufferedInputStream(mSocket.getInputStream()));
            if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                String path = "/Info";
                LogUtil.d(TAG, "CMD = Info");
                // No body is sent for GET, so sendCtrMsg accepts null here.
                sendCtrMsg(path, null, mPrintWriter, "GET");
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "创建socket 失败 = " + e.getMessage());
        }
        // Called even when setup threw. A null stream, or a stream on a closed socket, sends
        // getDeviceMsg into its reconnect path, so every failure reaches the same recovery.
        getDeviceMsg();
    }

    /**
     * Runs on the reverse thread, not the handler thread. It opens a second connection to the same
     * address and port as the command socket and sends GET /Reverse, after which the speaker
     * pushes events on this connection.
     */
    public void reverseConnect() {
        LogUtil.d(TAG, "已进入反转线程");
        try {
            String ip=mSpeakerIp;
            LogUtil.e(TAG, "reverseConnect " + ip);
            mReverseSocket = new Socket();
            InetSocketAddress address = new InetSocketAddress(ip, 7766);
            mReverseSocket.connect(address, 3000);
            // Keep-alive because this connection sits idle between pushed events.
            mReverseSocket.setKeepAlive(true);
            mReversePrintWriter = new PrintWriter(
                    new BufferedWriter(new OutputStreamWriter(mReverseSocket.getOutputStream())), true);
            // Wrapped as a UTF-8 line reader because getReverseBackMsg handles events line by
            // line, unlike the byte-counted replies on the command socket.
            mReverseReader = new BufferedReader(new InputStreamReader(mReverseSocket.getInputStream(),"UTF-8"));
            if (mReverseSocket.isConnected() && !mReverseSocket.isOutputShutdown()) {
                String path = "/Reverse";
                Log.i(TAG, "发送反转命令");
                sendCtrMsg(path, null, mReversePrintWriter, "GET");
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "进入反转线程失败 = " + e.getMessage());
            // Both sockets are closed, not only this one, so the reconnect that follows starts
            // from a fresh command connection. ReverseThread still goes on to getReverseBackMsg
            // afterwards.
            closeSocket();
            sendReconnectMsg();
        }
    }

    /**
     * Writes one request: request line, a keep-alive header, for POST a Content-Length header and
     * the body, then a flush. Example: POST to /Seek with {"position":30} writes "Content-Length:
     * 15", the body's byte count. A method other than "POST" or "GET" writes nothing, and a POST
     * with a null body throws NullPointerException, which handleMessage only logs.
     */
    public void sendCtrMsg(String path,String jsonStr,PrintWriter out,String method){
        if (method.equals("POST")){
            out.write(method+" "+path+" "+"HTTP/1.1"+"\r\n");
            out.write("Connection: keep-alive"+"\r\n");
            // Counts bytes, not characters, using the same default charset the OutputStreamWriter
            // encodes with, so the length matches what goes on the wire even for non-ASCII names.
            out.write("Content-Length: "+jsonStr.getBytes().length+"\r\n");
            out.write("\r\n");
            out.write(jsonStr);
            out.flush();
        }else if (method.equals("GET")){
            out.write(method+" "+path+" "+"HTTP/1.1"+"\r\n");
            out.write("Connection: keep-alive"+"\r\n");
            out.write("\r\n");
            out.flush();
        }
    }

    /**
     * Fallback /Play body used when no status has been received. It reads the playList.json asset
     * as UTF-8 and re-serialises it through Gson. Returns null on IOException; Gson parse errors
     * and a non-object root are unchecked and reach the caller.
     */
    public String loadJson() {
        String str = null;
        JsonObject Jobject = null;
        JsonParser jsonParser;
        try {
            StringBuilder sb = new StringBuilder();
            InputStream is = getBaseContext().getAssets().open("playList.json");//文件名
            InputStreamReader isr = new InputStreamReader(is, "UTF-8");
            char[] buf = new char[1024];
            int len = 0;
            // Reads in 1024-char chunks and appends only the len chars actually read, so a final
            // partial chunk adds no stale characters.
            while ((len = isr.read(buf)) != -1) {
                sb.append(new String(buf,0,len));
            }
            is.close();
            String message = sb.toString();
            LogUtil.d(TAG,"message = " + message);
            jsonParser = new JsonParser();
            Jobject = jsonParser.parse(message).getAsJsonObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Jobject stays null only when the asset could not be read.
        if (Jobject != null) {
            str = Jobject.toString();
        }
        return str;
    }
 
    /**
     * Reads the reply to a command. Lines are skipped until one contains Content-Length; the next
     * two lines are dropped, so exactly one header may follow it before the blank line. The body
     * is then read by byte count. A body containing "{" ends the method; one without it is logged
     * and reading resumes, blocking until another reply or the end of the stream. A null stream
     * returns with nothing done.
     */
    public void getControlBackMsg(boolean isSetVolume) {
        if (mDataInputStream != null) {
            try {
                while (true) {
                    // DataInputStream.readLine treats each byte as a character, which works for
                    // the ASCII header lines; the body is read as bytes and decoded as UTF-8
                    // separately.
                    String mess = mDataInputStream.readLine();
                    if (mess == null) {
                        break;
                    }
                    Log.i(TAG, mess);
                    String jsonMess = null;
                    if (mess.contains("Content-Length")){
                        int start=mess.indexOf("Content-Length");
                        // The number starts two characters after the header name, past ": ".
                        // Example: "Content-Length: 42" gives start 0 + 14 + 2 = 16 and the
                        // substring "42". Any other spacing makes parseInt throw, which ends in a
                        // reconnect.
                        start=start+"Content-Length".length()+2;
                        int sum=Integer.parseInt(mess.substring(start));
                        mDataInputStream.readLine();//忽略Content-Type:text/html
                        mDataInputStream.readLine();//忽略空行
                        byte[] bytes=read(mDataInputStream, sum);
                        String mess1 =new String(bytes,"UTF-8");
                        LogUtil.d(TAG,"mess = " + mess1);
                        // Only the part from the first "{" to the last "}" is taken, so text
                        // around the JSON in the body is ignored.
                        if (mess1.contains("{")){
                            start=mess1.indexOf("{");
                            int end=mess1.lastIndexOf("}");
                            jsonMess=mess1.substring(start, end+1);
                            LogUtil.d(TAG,"getControlBackMsg=" + jsonMess);
                            // The value saved is mCurrentVolume, set by addVolume/reduceVolume
                            // before sending, not a number read from the reply.
                            if (isSetVolume) {
                                SpeakerVolume speakerVolume = new SpeakerVolume();
                                speakerVolume.setDeviceMac(mDeviceMac);
                                speakerVolume.setIp(mSpeakerIp);
                                speakerVolume.setSpeakerVolume(mCurrentVolume);
                                LogUtil.e(TAG, "mCurrentVolume setVolume = " + mCurrentVolume);
                                MeizuA8Utils.saveSpeakerVolume(speakerVolume);
                                EventBus.getDefault().post(new A8StatusEvent("change_volume", mCurrentVolume));
                            }
                            break;
                        }else {
                            LogUtil.e("ReceiveMessage", "无效信息");
                        }
                    }
                }
            } catch (Exception e) {
                // Every exception here, including NumberFormatException and charset errors, closes
                // both sockets and queues a reconnect.
                LogUtil.e(TAG,"Exception ==" + e.getMessage());
                LogUtil.e(TAG, "getControlBackMsg fail reconnect");
                closeSocket();
                sendReconnectMsg();
            }
        }
    }

    /**
     * Same framing as getControlBackMsg, but the loop ends after the first reply, at end of stream
     * or on an exception. A reply with no "data" object throws and forces a reconnect.
     */
    public void getVolumeControlBackMsg() {
        // A null reply reader returns quietly, with no reconnect.
        if (mDataInputStream != null){
            try {
                while (true) {
                    String mess = mDataInputStream.readLine();
                    if (mess == null) {
                        break;
                    }
                    Log.i(TAG, mess);
                    if(mess.contains("Content-Length")){
                        int start=mess.indexOf("Content-Length");
                        start=start+"Content-Length".length()+2;
                        int sum=Integer.parseInt(mess.substring(start));
                        mDataInputStream.readLine();//忽略Content-Type:text/html
                        mDataInputStream.readLine();//忽略空行
                        byte[] bytes=read(mDataInputStream, sum);
                        String mess1 =new String(bytes,"UTF-8");
                        JSONObject json = new JSONObject(mess1);
                        json.getJSONObject("data");
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG,"Exception ==" + e.getMessage());
                LogUtil.e(TAG, "getVolumeControlBackMsg fail reconnect");
                closeSocket();
                sendReconnectMsg();
            }
        }
    }

    /**
     * Same framing as getVolumeControlBackMsg. The loop ends after the first reply, or when the
     * stream ends or an exception occurs.
     */
    public void getUserPlayListBackMsg() {
        // As in getVolumeControlBackMsg, a null reply reader returns quietly, and the parsed
        // "data" object only serves to check the reply.
        if (mDataInputStream != null){
            try {
                while (true) {
                    String mess = mDataInputStream.readLine();
                    if (mess == null) {
                        break;
                    }
                    Log.i(TAG, mess);
                    if (mess.contains("Content-Length")){
                        int start=mess.indexOf("Content-Length");
                        start=start+"Content-Length".length()+2;
                        int sum=Integer.parseInt(mess.substring(start));
                        mDataInputStream.readLine();//忽略Content-Type:text/html
                        mDataInputStream.readLine();//忽略空行
                        byte[] bytes=read(mDataInputStream, sum);
                        String mess1 =new String(bytes,"UTF-8");
                        Log.i(TAG, mess1);
                        JSONObject json = new JSONObject(mess1);
                        json.getJSONObject("data");
                        break;
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG,"Exception ==" + e.getMessage());
                closeSocket();
                sendReconnectMsg();
            }
        }
    }

    /**
     * Reads the /Status reply. A status code of 0 stores the Status, broadcasts its raw JSON and
     * its input source, and starts the reverse thread if none is alive. Another code posts "can
     * not connect speaker" when on Wi-Fi. Unlike getDeviceMsg, a null reply reader here also
     * triggers a reconnect.
     */
    public void getStatusMsg() {
        LogUtil.e(TAG, "getStatusMsg");
        LogUtil.e(TAG, "mDataInputStream = " + mDataInputStream);
        if (mDataInputStream != null) {
            try {
                while (true) {
                    String mess = mDataInputStream.readLine();
                    if (mess == null) {
                        break;
                    }
                    Log.i(TAG, "mess " + mess);
                    if (mess.contains("Content-Length")){
                        int start=mess.indexOf("Content-Length");
                        start=start+"Content-Length".length()+2;
                        int sum=Integer.parseInt(mess.substring(start));
                        mDataInputStream.readLine();//忽略Content-Type:text/html
                        mDataInputStream.readLine();//忽略空行
                        byte[] bytes=read(mDataInputStream, sum);
                        String mess1 =new String(bytes,"UTF-8");
                        LogUtil.e(TAG, "mess " + mess1);
                        String jsonMess = null;
                        if (mess1.contains("{")){
                            start=mess1.indexOf("{");
                            int end=mess1.lastIndexOf("}");
                            jsonMess=mess1.substring(start, end+1);
                            LogUtil.e(TAG, "jsonMess" + jsonMess);
                        }else {
                            // A body without "{" is skipped and the next reply is awaited; only a
                            // JSON body ends the loop.
                            continue;
                        }
                        JsonObject json = null;
                        JsonParser jsonParser = new JsonParser();
                        // Gson's parse errors are unchecked and the catch below takes only
                        // IOException. A malformed body therefore reaches handleMessage's catch
                        // and is logged without a reconnect.
                        json = jsonParser.parse(jsonMess).getAsJsonObject();
                        Gson gson = new Gson();
                        Status status = gson.fromJson(json, Status.class);
                        // The map is built only to log the parsed status as JSON.
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("status ", status);
                        String aasd = gson.toJson(data);
                        LogUtil.e(TAG, " status " + aasd);
                        int statusState = status.getStatus();
                        LogUtil.e(TAG,"statusState = " + statusState);

                        // Example: a reply {"status":0,...} takes this branch. Any other code
                        // leaves isGetStatusSuccess as it was, so the check after the loop
                        // reconnects only if no earlier status succeeded.
                        if (statusState == 0) {
                            isGetStatusSuccess = true;
                            mStatus = status;
                            Bundle bundle = new Bundle();
                            bundle.putString("status", jsonMess);
                            bundle.putString("deviceMac", mDeviceMac);
                            Intent intent = new Intent("com.meizu.ifekit.update_play_status.action_china");
                            intent.putExtras(bundle);
                            sendBroadcast(intent);
                            LogUtil.w(TAG, "UPDATE_PLAY_STATUS_ACTION");
                            // getData() is assumed non-null once status is 0; a null throws
                            // NullPointerException, which handleMessage's catch logs.
                            String connectType = status.getData().getInputSource();
                            LogUtil.e(TAG, "connectType " + connectType);
                            Intent intent1 = new Intent();
                            intent1.setAction("CONNECT_TYPE");
                            intent1.putExtra("Type", connectType);
                            sendBroadcast(intent1);

                            // Prevents a second event connection when a status refresh arrives
                            // while events are already flowing.
                            if (mReverseThread != null && mReverseThread.isAlive()){
                                LogUtil.d(TAG, "只获取音箱状态，不发起建立连接2请求");
                            }else {
                                LogUtil.d(TAG, "要开始反转了！");
                                mReverseThread = new Thread(ReverseThread);
                                mReverseThread.start();
                                // mStatusRevFlag is set after start(); the new thread checks it
                                // only after reverseConnect has finished connecting.
                                mStatusRevFlag = true;
                                LogUtil.d(TAG, "发送反转命令");
                            }
                        }else {
                            if (AppUtil.isWifiConnected(this)) {
                                EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                            }
                        }
                        break;
                    }
                }
                // Also reached when the stream ends before any reply, so an empty read leads to a
                // reconnect unless an earlier status succeeded.
                if (!isGetStatusSuccess) {
                    LogUtil.e(TAG, "get status info fail reconnect");
                    closeSocket();
                    sendReconnectMsg();
                }
            } catch (IOException e) {
                LogUtil.e(TAG,"mDataInputStream readline exception" + e.getMessage());
                closeSocket();
                sendReconnectMsg();
            }
        } else {
            LogUtil.e(TAG, "mDataInputStream = null  reconnect");
            closeSocket();
            sendReconnectMsg();
        }
    }

    /**
     * Reads up to count bytes into a growing buffer, in chunks of at most 8192. Example: count
     * 20000 reads 8192, 8192, then 3616 bytes. An end of stream stops early and returns the
     * shorter array without error. Count 0 returns an empty array, and a negative count throws
     * IOException.
     */
    public byte[] read(DataInputStream in, int count) throws IOException {
        if (count < 0) {
            throw new IOException("Invalid Content-Length: " + count);
        }
        int pos = 0;
        int readCount;
        // Capping the chunk keeps a large declared length from allocating its full size up front.
        int chunkSize = Math.min(count, 8192);
        byte[] buffer = new byte[chunkSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        LogUtil.d(TAG,"read method start while");
        while (pos < count) {
            // Asks for no more than the bytes still owed, so bytes of the next reply in the stream
            // are left unread.
            readCount = in.read(buffer, 0, Math.min(buffer.length, count - pos));
            if (readCount == -1) {
                break;
            }
            out.write(buffer, 0, readCount);
            pos += readCount;
        }
        return out.toByteArray();
    }

    /**
     * Reads the /Info reply. The whole body is parsed into mInfo, and its current volume is stored
     * in mCurrentVolume, saved with the device ID and posted as a volume event. The device info
     * record is saved too. A status code of 0 queues a "status" action; any other code closes both
     * sockets and queues a reconnect.
     */
    public void getDeviceMsg() {
        if (mDataInputStream != null) {
            try {
                while (true) {
                    String mess = mDataInputStream.readLine();
                    if (mess == null) {
                        break;
                    }
                    LogUtil.e(TAG, "mess = " + mess);
                    if (mess.contains("Content-Length")){
                        int start=mess.indexOf("Content-Length");
                        start=start+"Content-Length".length()+2;
                        int sum=Integer.parseInt(mess.substring(start));
                        mDataInputStream.readLine();//忽略Content-Type:text/html
                        mDataInputStream.readLine();//忽略空行
                        byte[] bytes=read(mDataInputStream, sum);
                        String mess1 = new String(bytes,"UTF-8");
                        LogUtil.d(TAG,"info ==" + mess1);
                        int statusState;
                        if (mess1.contains("{")){
                            JsonObject json;
                            JsonParser jsonParser = new JsonParser();
                            // The whole body is parsed, not the slice between braces as elsewhere.
                            // Text outside the JSON makes Gson throw an unchecked exception that
                            // the IOException catch does not handle.
                            json = jsonParser.parse(mess1).getAsJsonObject();
                            Gson gson = new Gson();
                            mInfo = gson.fromJson(json, Info.class);
                            mCurrentVolume = mInfo.getData().getCurrentVolume();
                            LogUtil.e(TAG, "mInfo.getData = " + mInfo.getData().getDeviceID());
                            SpeakerVolume speakerVolume = new SpeakerVolume();
                            // Uses the device ID from the reply as the MAC key here, where other
                            // places use mDeviceMac.
                            speakerVolume.setDeviceMac(mInfo.getData().getDeviceID());
                            speakerVolume.setSpeakerVolume(mCurrentVolume);
                            LogUtil.e(TAG, "getDeviceMsg mCurrentVolume = " + mCurrentVolume);
                            speakerVolume.setIp(mSpeakerIp);
                            MeizuA8Utils.saveSpeakerVolume(speakerVolume);
                            EventBus.getDefault().post(new A8StatusEvent("change_volume", mCurrentVolume));
                            MeizuA8Utils.saveOrUpdateDeviceInfoData(mInfo);
                            statusState = mInfo.getStatus();
                            if (statusState == 0) {
                                // The "status" message runs on the same handler thread after the
                                // current message finishes, so /Status is sent only after this
                                // reply has been fully consumed.
                                Message backMsg = mHandler.obtainMessage();
                                Bundle backBundle = new Bundle();
                                backBundle.putString("action", "status");
                                backMsg.setData(backBundle);
                                backMsg.sendToTarget();
                            }else {
                                LogUtil.d(TAG, "connect server fail in action Info  reconnet");
                                closeSocket();
                                sendReconnectMsg();
                            }
                        }else {
                            // As in getStatusMsg, a non-JSON body leaves the loop running to read
                            // the next reply.
                            continue;
                        }
                        break;
                    }
                }
                LogUtil.d(TAG, "退出Info接受信息循环");
            } catch (IOException e) {
                LogUtil.e(TAG,"Exception = " + e.getMessage());
                LogUtil.e(TAG, "getDeviceMsg error  连接失败，正在尝试重新连接！");
                closeSocket();
                sendReconnectMsg();
            }
        } else {
            // Reached when connectToServer failed before the reply reader was ever created.
            LogUtil.d(TAG, " ReceiveMessage in输入流为空");
            LogUtil.d(TAG, "连接失败，正在尝试重新连接！");
            closeSocket();
            sendReconnectMsg();
            if (AppUtil.isWifiConnected(this)) {
                EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
            }
        }
    }

    /**
     * Sets connecting before queueing so the reconnect loop will run. It can be called from both
     * the handler and the reverse thread, since it only posts a message, and every call queues a
     * separate ReConnect message.
     */
    public void sendReconnectMsg(){
        LogUtil.d(TAG, "发送重连信息");
        connecting =true;
        Message revMsg = mHandler.obtainMessage();
        Bundle bund = new Bundle();
        bund.putString("action", "ReConnect");
        revMsg.setData(bund);
        revMsg.sendToTarget();
    }

    /**
     * Event loop of the reverse thread. A line containing "POST" names the event; a later line
     * holding both braces is its JSON body, handed to the matching process method. The event name
     * stays set until the next POST line, so a body must fit on one line, and other header lines
     * are ignored. End of stream or a closed socket closes both sockets, queues a reconnect and
     * returns.
     */
    public void getReverseBackMsg() {
        String message = null;
        String act = null;
        // When the flag is false, nothing is read and the thread just ends.
        if (mStatusRevFlag) {
            if (mReverseReader != null) {
                try {
                    while (true) {
                        message = mReverseReader.readLine();
                        if (message == null || mReverseSocket.isClosed()) {
                            LogUtil.e(TAG,"对不起，服务器意外崩溃，请尝试重连");
                            closeSocket();
                            sendReconnectMsg();
                            return;
                        }
                        if(message.contains("POST")){
                            // Example: "POST /OnVolumeChange HTTP/1.1" gives start 5 and end 21,
                            // so act is substring(6, 20), "OnVolumeChange"; end - 1 drops the
                            // space before the protocol.
                            int start=message.indexOf("/");
                            int end=message.indexOf("HTTP/1.1");
                            act=message.substring(start+1, end-1);
                        }else if (message.contains("{") && message.contains("}")){
                            int start=message.indexOf("{");
                            int end=message.lastIndexOf("}");
                            String jsonMess=message.substring(start,end+1);
                            if (TextUtils.isEmpty(jsonMess)) continue;
                            // A JSON line arriving before any POST line ends the loop and the
                            // thread, with no reconnect queued.
                            if (act == null) break;
                            // Event names with no case here are read and ignored.
                            switch (act) {
                                case "OnPlayStateChange":
                                    processStateChange(jsonMess);
                                    break;
                                case "OnBuffering":
                                    processBuffer(jsonMess);
                                    break;
                                case "OnPlayProgress":
                                    processProgress(jsonMess);
                                    break;
                                case "OnVolumeChange":
                                    processChangeVolume(jsonMess);
                                    break;
                                case "OnPlayError":
                                    processPlayError(jsonMess);
                                    break;
                                case "OnPlayStart":
                                    processStart(jsonMess);
                                    break;
                                case "OnErrorExit":
                                    processErrorExit(jsonMess);
                                    break;
                                case "OnUpgrading":
                                    processUpgrade(jsonMess);
                                    break;
                                case "OnUpgradeError":
                                    processUpgradeError(jsonMess);
                                    break;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Also runs when onStartCommand or closeSocket closes the event socket under a
                    // blocked readLine. Switching speakers, or a failed command read, can
                    // therefore queue a reconnect from here too.
                    LogUtil.e(TAG, "getReverseBackMsg exception = " + e.toString());
                    LogUtil.e(TAG, "reconnect");
                    closeSocket();
                    sendReconnectMsg();
                }
            } else {
                LogUtil.d("statusMessage", "rev输入流为空  reconnect");
                closeSocket();
                sendReconnectMsg();
            }
        }
    }

    /**
     * Closes both connections but keeps the streams and writers, so later reads fail and send
     * callers into their reconnect paths. One try covers both closes, so an IOException from the
     * first skips the second.
     */
    public void closeSocket() {
        try {
            if (mSocket != null && !mSocket.isClosed()){
                mSocket.close();
            }
            if (mReverseSocket != null && !mReverseSocket.isClosed()){
                mReverseSocket.close();
            }
        } catch (IOException e) {
            LogUtil.e(TAG, "close socket exception==" + e.getMessage());
        }
    }

    public void processStart(String jsonMess) {
        LogUtil.w(TAG, "processStart " + jsonMess);
        // Only a start event whose body mentions "playList" is broadcast.
        if (jsonMess.contains("playList")){
            Intent intent = new Intent("com.meizu.lifekit.play_start.action_china");
            Bundle bundle = new Bundle();
            bundle.putString("playList", jsonMess);
            bundle.putString("deviceMac", mDeviceMac);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    public void processBuffer(String jsonMess) {
        JSONObject json;
        try {
            json = new JSONObject(jsonMess);
            json.getInt("percent");
        } catch (JSONException e) {
            LogUtil.e(TAG, "processBuffer JSONException==" + e.getMessage());
        }
    }

    /**
     * Only logged; nothing is broadcast or changed.
     */
    public void processPlayError(String jsonMess) {
        JSONObject json;
        try {
            json = new JSONObject(jsonMess);
            int errorCode = json.getInt("errorCode");
            String errorMessage = json.getString("errorMsg");
            LogUtil.e(TAG, errorCode + ": " + errorMessage);
        } catch (JSONException e) {
            LogUtil.e(TAG, "processPlayError JSONException==" + e.getMessage());
        }
    }

    /**
     * Broadcasts position and duration as received; a missing key throws JSONException and nothing
     * is sent.
     */
    public void processProgress(String jsonMess) {
        JSONObject json;
        int currentPosition;
        int currentDuration;
        try {
            json = new JSONObject(jsonMess);
            currentPosition = json.getInt("currentPosition");
            currentDuration = json.getInt("duration");
            Intent intent = new Intent();
            intent.setAction("com.meizu.ifekit.play_progress_change.action_china");
            Bundle bundle = new Bundle();
            bundle.putInt("currentPosition", currentPosition);
            bundle.putInt("currentDuration", currentDuration);
            bundle.putString("deviceMac", mDeviceMac);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        } catch (JSONException e) {
            LogUtil.e(TAG, "processProgress JSONException==" + e.getMessage());
        }
    }

    /**
     * Forwards the "state" string unchanged with the current MAC; a missing key means no
     * broadcast.
     */
    public void processStateChange(String jsonMess) {
        JSONObject json;
        String state;
        try {
            json = new JSONObject(jsonMess);
            state = json.getString("state");
            LogUtil.e(TAG, "PLAY_STATE_CHANGE_ACTION" + jsonMess);
            Intent intent = new Intent();
            intent.setAction("com.meizu.lifekit.play_state_change.action_china");
            Bundle bundle = new Bundle();
            bundle.putString("state", state);
            bundle.putString("deviceMac", mDeviceMac);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        } catch (JSONException e) {
            LogUtil.e(TAG, "processStateChange JSONException==" + e.getMessage());
        }
    }

    /**
     * Tracks firmware upgrade progress. At exactly 100 it broadcasts show_dialog with FINSH true,
     * clears isUpdateing and saves a SpeakerUpdate record with the current time on a new thread,
     * so the event loop is not held up. Below 100 it sets isUpdateing. The progress broadcast
     * follows in both cases.
     */
    public void processUpgrade(String jsonMess) {
        JSONObject json;
        int percentage;
        try {
            json = new JSONObject(jsonMess);
            percentage = json.getInt("percent");
            mUpdateNum=percentage;
            LogUtil.e(TAG, "升级进度" + percentage);
            if (percentage==100){
                Intent intent = new Intent();
                intent.setAction("show_dialog");
                intent.putExtra("FINSH",true);
                sendBroadcast(intent);
                isUpdateing=false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SpeakerUpdate update = new SpeakerUpdate();
                        update.setDeviceMac(mDeviceMac);
                        update.setLastUpdateTime(System.currentTimeMillis());
                        boolean save=update.save();
                        LogUtil.e(TAG,"update save = " + save);
                    }
                }).start();
            }else{
                isUpdateing=true;
            }
            // Sent for every percentage, 100 included, after the completion dialog broadcast.
            Intent intent = new Intent();
            intent.setAction("com.meizu.ifekit.upgrade.speaker.progress.change_china");
            Bundle bundle = new Bundle();
            bundle.putInt("percentage", percentage);
            intent.putExtras(bundle);
            sendBroadcast(intent);
        } catch (JSONException e) {
            LogUtil.e(TAG, "processUpgrade JSONException==" + e.getMessage());
        }
    }

    /**
     * Clears the upgrade state, then broadcasts show_dialog with FINSH false and a failure action.
     * A body lacking errorCode or errorMsg throws first, so nothing is reset or sent.
     */
    public void processUpgradeError(String jsonMess) {
        JSONObject json;
        try {
            json = new JSONObject(jsonMess);
            int errorCode = json.getInt("errorCode");
            String errorMsg = json.getString("errorMsg");
            LogUtil.e(TAG, errorCode + ": " + errorMsg);
            isUpdateing=false;
            mUpdateNum=0;
            Intent intent1 = new Intent();
            intent1.setAction("show_dialog");
            intent1.putExtra("FINSH",false);
            sendBroadcast(intent1);
            Intent intent3 = new Intent();
            intent3.setAction("com.meizu.ifekit.upgrade.speaker.fail_china");
            sendBroadcast(intent3);
        } catch (JSONException e) {
            LogUtil.e(TAG, "processUpgrade JSONException==" + e.getMessage());
        }
    }


    /**
     * Static, so it reports the last upgrade event seen by any instance.
     */
    public static boolean isUpdateing() {
        return isUpdateing;
    }

    /**
     * Returns 0 until an OnUpgrading event arrives, and again after an OnUpgradeError.
     */
    public static int upDateNum(){
        return mUpdateNum;
    }

    /**
     * Saves and posts a pushed volume only when it differs from mCurrentVolume. Because
     * addVolume/reduceVolume set mCurrentVolume before sending, a push echoing a requested value
     * is skipped here; the SetVolume reply path has already saved it.
     */
    public void processChangeVolume(String jsonMess) {
        JSONObject json;
        try {
            json = new JSONObject(jsonMess);
            if (mCurrentVolume!=json.getInt("currentVolume")){
                mCurrentVolume=json.getInt("currentVolume");
                SpeakerVolume speakerVolume = new SpeakerVolume();
                speakerVolume.setDeviceMac(mDeviceMac);
                speakerVolume.setSpeakerVolume(mCurrentVolume);
                speakerVolume.setIp(mSpeakerIp);
                LogUtil.e(TAG, "processChangeVolume mCurrentVolume = " + mCurrentVolume);
                MeizuA8Utils.saveSpeakerVolume(speakerVolume);
                EventBus.getDefault().post(new A8StatusEvent("change_volume", mCurrentVolume));
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "processChangeVolume JSONException==" + e.getMessage());
        }
    }

    /**
     * Handles the speaker's error exit by closing both sockets and queueing a reconnect. The event
     * loop then reads from the closed socket, fails, and queues a second reconnect from its catch.
     */
    public void processErrorExit(String jsonMess) {
        JSONObject json;
        int errorcode;
        try {
            json = new JSONObject(jsonMess);
            errorcode = json.getInt("errorCode");
            LogUtil.e(TAG, "服务器异常退出，请重新连接服务器！\n" + "错误码: " + errorcode);
            closeSocket();
            sendReconnectMsg();
            // Keeps later getReverseBackMsg calls from reading until getStatusMsg starts a fresh
            // reverse thread.
            mStatusRevFlag = false;
        } catch (JSONException e) {
            LogUtil.e(TAG, "processErrorExit JSONException==" + e.getMessage());
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.d(TAG, "MusicService onCreate");
        // getLooper blocks until the thread's Looper exists, so the thread must be started first.
        mHandlerThread.start();
        mHandler = new ControllerHandler(mHandlerThread.getLooper());
        mUiHandler = new Handler(Looper.getMainLooper());
        mInfo = new Info();
        mDeviceInfo = new DeviceInfo();
        // Starts background listening for devices alongside the service.
        ScanDeviceInBg.getInstance(this).startListen();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.d(TAG, "music service onStartCommand");
        // A null intent, as on a system restart, does nothing.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        Bundle bundle = intent.getExtras();
        // Codes without a case, including 0 when the extra is absent, fall through and do nothing.
        // Cases that read bundle assume the intent carries extras.
        int msg = intent.getIntExtra("MSG", 0);
        LogUtil.d(TAG,"MSG==" + msg);
        switch (msg) {
            case 1:
                play();
                break;
            case 2:
                pause();
                break;
            case 5:
                previous();
                break;
            case 6:
                next();
                break;
            case 7:
                int currentPosition = bundle.getInt("currentPosition");
                seek(currentPosition);
                break;
            case 9:
                int volumnValue1 = intent.getIntExtra("volumn_value", 0);
                addVolume(volumnValue1);
                break;
            case 10:
                int volumnValue2 = intent.getIntExtra("volumn_value", 0);
                reduceVolume(volumnValue2);
                break;
            case 11:
                status();
                break;
            case 12:
                getVolume();
                break;
            case 13:
                // Address order: the literal string "null" by default, then the address stored for
                // deviceMac, then a non-empty "IP" extra, which wins.
                String ip = "null";
                mDeviceMac = intent.getStringExtra("deviceMac");
                if (mDeviceMac != null) {
                    ip = MeizuA8Utils.getDeviceIp(mDeviceMac);
                }
                if (!TextUtils.isEmpty(bundle.getString("IP"))) {
                    ip = bundle.getString("IP");
                }
                LogUtil.e(TAG, "mSpeakerIp = " + mSpeakerIp);
                LogUtil.e(TAG, "ip = " + ip);
                // A new address is adopted. The same address returns early only when both sockets
                // are still connected; otherwise the connection is rebuilt.
                if (mSpeakerIp == null || !mSpeakerIp.equals(ip)) {
                    mSpeakerIp = ip;
                } else {
                    LogUtil.e(TAG, "judge value = " + ((mReverseSocket != null
                            && mReverseSocket.isConnected() && mSocket != null
                            && mSocket.isConnected())));
                    if (mReverseSocket != null && mReverseSocket.isConnected()
                            && mSocket != null && mSocket.isConnected()) {
                        return super.onStartCommand(intent, flags, startId);
                    }
                }
                // Saved and broadcast before the old connections are torn down.
                MeizuA8Utils.saveCurrentSpeakerMac(this, mDeviceMac);
                Intent intent1 = new Intent(
                        "com.meizu.ifekit.current_play_speaker_change.action_china");
                intent1.putExtra("deviceMac", mDeviceMac);
                sendBroadcast(intent1);

                // Closing the event socket makes the reverse thread's blocked readLine throw,
                // which ends that thread. The flag and references are cleared so getStatusMsg
                // starts a new one.
                if (mReverseThread!=null && mReverseThread.isAlive()){
                    if (mReverseSocket != null && mReverseSocket.isConnected()){
                        try {
                            mReverseSocket.close();
                            LogUtil.d(TAG, "关闭反向连接线程");
                        } catch (IOException e) {
                            LogUtil.e(TAG, "IOException ==" + e.getMessage());
                        }
                    }
                    mStatusRevFlag = false;
                    mReverseThread = null;
                    mReverseReader = null;
                }
                // The command socket is closed but its streams are kept; connectToServer replaces
                // them.
                if (mSocket != null && mSocket.isConnected()){
                    try {
                        mSocket.close();
                        LogUtil.d(TAG, "关闭连接1");
                    } catch (IOException e) {
                        LogUtil.e(TAG, "IOException ==" + e.getMessage());
                    }
                }
                // Queued, so the new connection is made on the handler thread after any commands
                // already waiting.
                connect();
                break;
            case 14:
                String playList = bundle.getString("playList");
                play(playList);
                break;
            case 15:
                resume();
                break;
            case 17:
                int currentPlayMode = bundle.getInt("currentPlayMode");
                LogUtil.d(TAG,"currentPlayMode= "+currentPlayMode);
                setPlayMode(currentPlayMode);
                break;
            case 18:
                int mode = bundle.getInt("EQMode");
                setEQMode(mode);
                break;
            case 19:
                getAllUserPlayList();
                break;
            case 20:
                rename(bundle.getString("deviceName"));
                break;
            case 21:
                addFavourite(bundle.getString("trackList"));
                break;
            case 22:
                removeFavourite(bundle.getString("trackList"));
                break;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Started-only service; binding returns no interface.
     */
    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, "MusicService onDestory");
        // quit() drops messages still queued, including any pending reconnect.
        mHandlerThread.quit();
        closeSocket();
    }

    // 连接音箱
    public void connect(){
        // The "ip" entry is read by handleMessage only when mSpeakerIp is empty.
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("ip", mSpeakerIp);
        bundle.putString("action", "Connect");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 查询音箱状态信息
    public void status() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "status");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 播放歌曲
    public void play() {
        buffering = false;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Play");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 播放指定的歌单
    public void play(String playList) {
        buffering = false;
        // The playList string is sent unchanged as the /Play body.
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "PlayOnline");
        bundle.putString("playList", playList);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 暂停
    public void pause() {
        buffering = false;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Pause");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 返回原来暂停的地方
    public void resume() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Resume");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 上一首
    public void previous() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Prev");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 下一首
    public void next() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Next");
        msg.setData(bundle);
        msg.sendToTarget();
        LogUtil.d(TAG, "next() function ");
    }

    // 查询音量
    public void getVolume() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "GetVolume");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 增加音量
    public void addVolume(int volume) {
        // The value is an absolute volume, not a step; addVolume and reduceVolume post the same
        // SetVolume action.
        mCurrentVolume = volume;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", mCurrentVolume);
        bundle.putString("action", "SetVolume");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 减小音量
    public void reduceVolume(int volume) {
        mCurrentVolume = volume;
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", mCurrentVolume);
        bundle.putString("action", "SetVolume");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 跳转到指定播放位置
    public void seek(int progress) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Seek");
        // The handler sends this value as the "position" field of /Seek.
        bundle.putInt("progress", progress);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 设置循环方式(播放方式)
    public void setPlayMode(int playMode) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "SetPlayMode");
        bundle.putInt("playMode", playMode);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 重命名音箱名称
    public void rename(String deviceName) {
        LogUtil.d(TAG, "rename" + deviceName);
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "Rename");
        bundle.putString("deviceName", deviceName);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 获取所有用户的歌单
    public void getAllUserPlayList() {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "GetAllUserPlayList");
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 添加收藏歌曲
    public void addFavourite(String json) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "AddFavourite");
        bundle.putString("trackList", json);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 删除收藏歌曲
    public void removeFavourite(String json) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "RemoveFavourite");
        bundle.putString("trackList", json);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    // 设置EQ模式
    public void setEQMode(int mode) {
        Message msg = mHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("action", "SetEQMode");
        bundle.putInt("EQMode", mode);
        msg.setData(bundle);
        msg.sendToTarget();
    }

    /**
     * Runs on mHandlerThread's looper, one message at a time. Each message's "action" string maps
     * to a code. For a command it writes a request only when the command socket is connected with
     * output open, then always reads a reply, so a reply reader left from a dead socket throws and
     * triggers a reconnect.
     */
    public class ControllerHandler extends Handler {
        public ControllerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle bundle = msg.getData();
            LogUtil.e(TAG, "handleMessage mSpeakerIp = " + mSpeakerIp);
            // Only fills an empty address; a Connect bundle's "ip" is ignored once an address is
            // set.
            if (TextUtils.isEmpty(mSpeakerIp)) {
                mSpeakerIp = bundle.getString("ip");
            }
            String action = bundle.getString("action");
            LogUtil.e(TAG, "action = " + action);
            int progress = bundle.getInt("progress");
            try {
                int actionCode = -1;
                // A null action throws NullPointerException here, which the catch below logs.
                // "AddUserPlayList", "DelUserPlayList" and "UpdateUserPlayList" get codes 17 to
                // 19, but the second switch has no case for them.
                switch (action) {
                    case "Connect":
                        actionCode = 0;
                        break;
                    case "status": //回传
                        actionCode = 1;
                        break;
                    case "Play":  //发送
                        actionCode = 2;
                        break;
                    case "PlayOnline": //发送
                        actionCode = 3;
                        break;
                    case "Pause":  //发送
                        actionCode = 4;
                        break;
                    case "Next":   //发送  下一首
                        actionCode = 5;
                        break;
                    case "Prev": //发送  上一首
                        actionCode = 6;
                        break;
                    case "GetVolume": //发送  查询音量
                        actionCode = 7;
                        break;
                    case "SetVolume": //发送  设置绝对音量
                        actionCode = 8;
                        break;
                    case "Seek": //发送
                        actionCode = 9;
                        break;
                    case "ReConnect": // 用于处理断线重连
                        actionCode = 10;
                        break;
                    case "Resume": //发送
                        actionCode = 11;
                        break;
                    case "SetPlayMode": //发送
                        actionCode = 12;
                        break;
                    case "AddFavourite": //发送
                        actionCode = 13;
                        break;
                    case "RemoveFavourite": //发送
                        actionCode = 14;
                        break;
                    case "SetEQMode": //发送
                        actionCode = 15;
                        break;
                    case "GetAllUserPlayList": //发送
                        actionCode = 16;
                        break;
                    case "AddUserPlayList":  //未做处理
                        actionCode = 17;
                        break;
                    case "DelUserPlayList":   //未做处理
                        actionCode = 18;
                        break;
                    case "UpdateUserPlayList": //未做处理
                        actionCode = 19;
                        break;
                    case "Rename": //发送
                        actionCode = 20;
                        break;
                }
                switch (actionCode) {
                    case 0:
                        connectToServer();
                        break;
                    case 1:
                        // mSocket is null before the first Connect, so any command before then
                        // throws NullPointerException here and is only logged.
                        if (mSocket.isConnected()) {
                            if (!mSocket.isOutputShutdown()) {
                                String path = "/Status";
                                LogUtil.d(TAG, "CMD == status");
                                sendCtrMsg(path, null, mPrintWriter, "GET");
                            }
                        } else {
                            LogUtil.e(TAG, "mSocket.isConnected() = " + mSocket.isConnected());
                        }
                        // Read even when nothing was sent; getStatusMsg then fails on the stale or
                        // null reader and queues a reconnect.
                        getStatusMsg();
                        break;
                    case 2:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Play";
                            String jsonStr;
                            if (mStatus != null) {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("trackIndex", mStatus.getData().getTrackIndex());//播放的歌曲所在歌单中的某一个序号开始
                                jsonObject.put("playMode", mStatus.getData().getPlayMode());//播放模式
                                jsonObject.put("playList", mStatus.getData().getPlayList());//歌单
                                jsonStr = jsonObject.toString();
                            } else {
                                // If loadJson returns null, the POST throws NullPointerException
                                // in sendCtrMsg and the reply read below is skipped.
                                jsonStr = loadJson(); //从文件读取歌单
                            }
                            LogUtil.d(TAG, "CMD =Play");
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 3:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Play";
                            String jsonStr = bundle.getString("playList");
                            LogUtil.d(TAG, "PlayOnline");
                            LogUtil.d(TAG, "playList=" + jsonStr);
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 4:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Pause";
                            LogUtil.d(TAG, "CMD == Pause");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getControlBackMsg(false);
                        break;
                    case 5:
                        LogUtil.d(TAG, "Next");
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Next";
                            LogUtil.d(TAG, "CMD == Next");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getControlBackMsg(false);
                        break;
                    case 6:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Prev";
                            LogUtil.d(TAG, "CMD == Prev");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getControlBackMsg(false);
                        break;
                    case 7:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/GetVolume";
                            LogUtil.d(TAG, "CMD == GetVolume");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getVolumeControlBackMsg();
                        break;
                    case 8:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/SetVolume";
                            // Example: progress 35 gives the body {"CurrentVolume":35}.
                            String jsonStr = "{\"CurrentVolume\":" + progress + "}";
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        // true makes the reply path save mCurrentVolume and post a volume event.
                        getControlBackMsg(true);
                        break;
                    case 9:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Seek";
                            String jsonStr = "{\"position\":" + progress + "}";
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 10:
                        // Each iteration sleeps three seconds and then calls connectToServer.
                        // Resetting the counter after the fifth failure keeps the loop going, so
                        // it repeats until a connection succeeds, posting "can not connect
                        // speaker" after every fifth failure and holding the handler thread
                        // meanwhile.
                        mConnectTime=0;
                        LogUtil.e(TAG, "ReConnect!!!");
                        while (connecting && mConnectTime < 5) {
                            LogUtil.e(TAG, "mConnectTime = " + mConnectTime);
                            // InterruptedException from sleep goes to the outer catch, which ends
                            // the loop with only a log entry.
                            Thread.sleep(3000);
                            // Each failed attempt also queues another ReConnect message through
                            // getDeviceMsg. Those that run after a success find connecting false
                            // and exit at once.
                            connectToServer();
                            // Counts as success when the socket connected and was not closed
                            // during getDeviceMsg.
                            if (!mSocket.isClosed() && mSocket.isConnected()) {
                                connecting = false;
                                mReverseControl = true;
                                mConnectTime = 0;
                            } else {
                                mConnectTime++;
                                LogUtil.e(TAG, "else mConnectTime == " + mConnectTime);
                                if (mConnectTime >= 5) {
                                    EventBus.getDefault().post(new A8StatusEvent("can not connect speaker"));
                                    mConnectTime=0;
                                }
                            }
                        }
                        LogUtil.d(TAG,"连接成功，退出循环");
                        break;
                    case 11:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Resume";
                            Log.i(TAG, "Resume");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getControlBackMsg(false);
                        break;
                    case 12:
                        // Read before the connection check, but sent only when connected.
                        int playMode = bundle.getInt("playMode");
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/SetPlayMode";
                            String jsonStr = "{\"playMode\":" + playMode + "}";
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 13:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/AddFavourite";
                            LogUtil.d(TAG, "AddFavourite");
                            String jsonStr = bundle.getString("trackList");
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 14:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/RemoveFavourite";
                            LogUtil.d(TAG, "RemoveFavourite");
                            String jsonStr = bundle.getString("trackList");
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 15:
                        int EQMode = bundle.getInt("EQMode");
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/SetEQMode";
                            LogUtil.d(TAG, "SetEQMode");
                            String jsonStr = "{\"EQMode\":" + EQMode + "}";
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                    case 16:
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/GetAllUserPlayList";
                            LogUtil.d(TAG, "GetAllUserPlayList");
                            sendCtrMsg(path, null, mPrintWriter, "GET");
                        }
                        getUserPlayListBackMsg();
                        break;
                    case 20:
                        String deviceName = bundle.getString("deviceName");
                        if (mSocket.isConnected() && !mSocket.isOutputShutdown()) {
                            String path = "/Rename";
                            LogUtil.d(TAG, "Rename");
                            // quote escapes and wraps the name, so a name containing a double
                            // quote still yields valid JSON.
                            String jsonStr = "{\"deviceName\":" + JSONObject.quote(deviceName) + "}";
                            sendCtrMsg(path, jsonStr, mPrintWriter, "POST");
                        }
                        getControlBackMsg(false);
                        break;
                }
            } catch (Exception e) {
                // Exceptions from any action end here with only a log entry, including unchecked
                // ones raised in the reply readers; no reconnect is queued from this catch.
                LogUtil.e(TAG, "error = " + e.getMessage());
            }
        }
    }

}
