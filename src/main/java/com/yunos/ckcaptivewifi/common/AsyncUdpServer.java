package com.yunos.ckcaptivewifi.common;

import com.yunos.ckcaptivewifi.utils.CKLOG;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Set;

/**
 * Non-blocking UDP receiver driven by a Selector; run() loops until stop() is called.
 */
public class AsyncUdpServer implements Runnable {

	private static final String TAG = AsyncUdpServer.class.getSimpleName();
    private final static String LOGTAG = "AsyncUdpServer";
    private Selector selector;
    private Listener delegate;

    // IPv6 is handled differently. Default to IPv4.
    private boolean ipv6 = false;

    private InetAddress address;
    private int port;

    private DatagramChannel channel;
    private ByteBuffer buffer;
    private SelectionKey listenerKey;
    private boolean isLooping = false;

    /**
     * Private so instances come only from initIPv4 or initIPv6.
     */
    private AsyncUdpServer() {
    }

    /* Getters */
    public InetAddress getAddress() {
        return address;
    }
    public int getPort() {
        return port;
    }

    /**
     * Inits the Server Socket for IPv4. Must call delegateListener before binding
     * the listener to the port.
     *
     * @return  AsyncUDPserver
     */
    public static AsyncUdpServer initIPv4() {
        AsyncUdpServer socket = new AsyncUdpServer();
        socket.ipv6 = false;

        return socket;
    }

    /**
     * Inits the Server Socket for IPv6. Must call delegateListener before binding
     * the listener to the port.
     *
     *	@return AsyncUDPServer
     */
    public static AsyncUdpServer initIPv6() {
        AsyncUdpServer socket = new AsyncUdpServer();
        socket.ipv6 = true;

        return socket;
    }

    /**
     * Listener Delegate that will get callbacks upon an event.
     *
     * @param listener
     */
    public void delegateListener(Listener listener) {
        this.delegate = listener;
    }

    /**
     * Binds a local port for receiving. Note - This must be called
     * in order to start receiving!
     *
     * @param port
     * @throws IOException
     */
    public void bindToPort(int port) throws IOException {
        selector = Selector.open();
        channel = DatagramChannel.open();

        InetSocketAddress isa;
        // Both branches bind to the wildcard address on the given port; port 0 lets the system
        // choose one.
        if (ipv6) isa = new InetSocketAddress(port);
        else isa = new InetSocketAddress((InetAddress) null, port);
        channel.socket().bind(isa);

        channel.configureBlocking(false);
        address = channel.socket().getLocalAddress();
        // Read back after binding so a system-chosen port is reported.
        this.port = channel.socket().getLocalPort();
        CKLOG.Debug(TAG, "bindToPort addr : " + address + " port : " + this.port);
        // creates a "key" to associate with the newly registered socket
        listenerKey = channel.register(selector, SelectionKey.OP_READ, delegate);

        // wakeup the selector from it's select() call, initiating a re-check
        // on all open sockets. this means it will notice our new socket!
        selector.wakeup();
    }

    /**
     * Enables broadcast messages on the current socket. Must be binded before
     * this can be used.
     *
     * @throws IOException
     * @throws NullPointerException Socket must be initialized and bound to port.
     */
    public void enableBroadcast() throws IOException, NullPointerException {
        if(channel == null)
            throw new NullPointerException("Socket has not been initialized! You must call bindToPort(int) first.");

        channel.socket().setBroadcast(true);
    }

    /**
     * Callback interface for receiving incoming datagrams.
     */
    public interface Listener {
        public void onDataReceived(AsyncUdpServer socket, byte[] data);
    }

    /**
     * stop the looper
     */
    public void stop(){
    	// Takes effect within about a second, the select timeout. The channel and selector stay
    	// open.
    	isLooping = false;
    }
    /* Overrides */
    @Override
    public void run() {
    	CKLOG.Debug(TAG, "run method in");
    	isLooping = true;
        while (isLooping) {
        	CKLOG.Debug(TAG, "run looping");
            try {
                // select with a timeout so the loop can notice stop()
                int n = selector.select(1000);

                // Always true, because select never returns a negative count.
                if (n >= 0) {
                    // get keys from selected connections
                    Set<SelectionKey> keys = selector.selectedKeys();
                    Iterator<SelectionKey> i = keys.iterator();
                    // iterate through all selected connections
                    while (i.hasNext()) {
                    	CKLOG.Debug(TAG, "iterater iterate next");
                        SelectionKey key = i.next();
                        if (key == listenerKey) {
                        	// create a buffer just-in-time for this datagram
                            Listener listener = (Listener) key.attachment();
                            // Datagrams longer than 1024 bytes are cut off.
                            ByteBuffer bb = ByteBuffer.allocate(1024);
                            channel.receive(bb);

                            // Always 1024 bytes; bytes past the datagram are zero. The receiver
                            // trims them off.
                            byte[] bytes = new byte[1024];
                            // After receive the buffer is not flipped, so limit stays at 1024 and
                            // all 1024 bytes are copied.
                            System.arraycopy(bb.array(), 0, bytes, 0, bb.limit());

                            // notify the class implementing Listener
                            listener.onDataReceived(this, bytes);

                            selector.wakeup();
                        }

                        // finished with this event
                        i.remove();
                    }
                }
            } catch (IOException e) {
                // The error is logged and the loop keeps going, so repeated failures repeat every
                // pass.
                CKLOG.Error(LOGTAG, "", e);
            }
        }
        CKLOG.Debug(TAG, "run loop end");
    }

    /**
     * check looping
     */
    public boolean isLooping(){
    	return isLooping;
    }
}
