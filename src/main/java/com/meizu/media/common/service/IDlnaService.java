/*
 * Binder plumbing for the DLNA service. Stub.onTransact turns each transaction code into a call on
 * the implementing service, and Proxy packs the same calls for a remote binder. Both sides depend
 * on the same DESCRIPTOR, transaction numbering and argument order, so Proxy, onTransact and the
 * interface must change together. Calls that return a value write writeNoException and then the
 * result; void calls share one writeNoException at the end of onTransact. Proxy calls block until
 * the service returns.
 */
package com.meizu.media.common.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.meizu.media.common.utils.DlnaDevice;

import java.util.List;
import java.util.Map;

/**
 * The interface DlnaService hands out through getService(). A client in the same process gets the
 * ServiceStub itself; one in another process gets a Proxy that parcels each call. Every Proxy
 * method writes its arguments in the order its onTransact case reads them.
 */
public interface IDlnaService extends android.os.IInterface {
    /**
     * The service subclasses this; attaching itself in the constructor is what lets asInterface
     * return the Stub unchanged inside its own process.
     */
    public abstract static class Stub extends android.os.Binder implements IDlnaService {
        /**
         * Every Proxy call writes this as the interface token and enforceInterface checks it; it
         * is also the answer to INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.meizu.media.common.service.IDlnaService";

        /**
         * Codes run consecutively from FIRST_CALL_TRANSACTION, with getFileMeta lowest and call
         * highest. The range check in onTransact relies on that order, and both processes must
         * number them the same way.
         */
        static final int TRANSACTION_getFileMeta = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_addListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_removeListener = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_stop = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_scan = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_removeDevice = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_getRendererList = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_call = IBinder.FIRST_CALL_TRANSACTION + 7;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IDlnaService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the Stub's own process, queryLocalInterface returns the Stub, so calls go
            // straight to it without parcels; otherwise each call to asInterface wraps the binder
            // in a new Proxy.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IDlnaService) {
                return (IDlnaService) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answered before the token check, because this query carries no interface token.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside this interface's range go to Binder's default handling.
            if (code < TRANSACTION_getFileMeta || code > TRANSACTION_call) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the parcel's token is not DESCRIPTOR, before any
            // argument is read.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_getFileMeta: {
                    Map result = this.getFileMeta(data.readString());
                    // writeNoException comes before the result because the Proxy calls
                    // readException before reading it.
                    reply.writeNoException();
                    reply.writeMap(result);
                    return true;
                }
                case TRANSACTION_addListener:
                    // The binder the Proxy wrote is turned back into a listener by that
                    // interface's asInterface.
                    this.addListener(IDlnaServiceListener.Stub.asInterface(data.readStrongBinder()));
                    // Void calls break out to the shared writeNoException below.
                    break;
                case TRANSACTION_removeListener:
                    this.removeListener(IDlnaServiceListener.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_stop:
                    this.stop();
                    break;
                case TRANSACTION_scan:
                    this.scan();
                    break;
                case TRANSACTION_removeDevice:
                    this.removeDevice(data.readString());
                    break;
                case TRANSACTION_getRendererList: {
                    List<DlnaDevice> result = this.getRendererList();
                    reply.writeNoException();
                    // Pairs with createTypedArrayList(DlnaDevice.CREATOR) in the Proxy.
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_call: {
                    // Read in exactly the order Proxy.call writes them: three strings, the string
                    // array, then the callback binder.
                    String deviceName = data.readString();
                    String serviceName = data.readString();
                    String apiName = data.readString();
                    String[] params = data.createStringArray();
                    IDlnaCallback callback = IDlnaCallback.Stub.asInterface(data.readStrongBinder());
                    int result = this.call(deviceName, serviceName, apiName, params, callback);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }
            reply.writeNoException();
            return true;
        }

        /**
         * Used for a binder from another process; it holds only the IBinder and keeps no state
         * between calls.
         */
        private static class Proxy implements IDlnaService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Sends one call synchronously and returns the reply, already checked for a remote
             * exception; the caller reads its result and recycles the reply.
             */
            private Parcel transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make a two-way call, so this thread blocks until onTransact finishes
                    // on the service side.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply; after
                    // writeNoException it reads nothing else.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    // On failure the reply is freed here; on success it belongs to the caller.
                    reply.recycle();
                    throw e;
                } finally {
                    // The data parcel is always freed once sent, whether or not the call
                    // succeeded.
                    data.recycle();
                }
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                // The token must come first, because enforceInterface reads it before the
                // arguments.
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void send(int code, Parcel data) throws RemoteException {
                // Void calls only need the exception check, so the reply is freed at once.
                transact(code, data).recycle();
            }

            @Override
            public Map getFileMeta(String path) throws RemoteException {
                Parcel data = obtain();
                data.writeString(path);
                Parcel reply = transact(TRANSACTION_getFileMeta, data);
                try {
                    // Values in the map are unparcelled with this class's loader.
                    return reply.readHashMap(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public void addListener(IDlnaServiceListener listener) throws RemoteException {
                Parcel data = obtain();
                // A null listener is sent as a null binder.
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(TRANSACTION_addListener, data);
            }

            @Override
            public void removeListener(IDlnaServiceListener listener) throws RemoteException {
                Parcel data = obtain();
                data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                send(TRANSACTION_removeListener, data);
            }

            @Override
            public void stop() throws RemoteException {
                send(TRANSACTION_stop, obtain());
            }

            @Override
            public void scan() throws RemoteException {
                send(TRANSACTION_scan, obtain());
            }

            @Override
            public void removeDevice(String deviceName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(deviceName);
                send(TRANSACTION_removeDevice, data);
            }

            @Override
            public List<DlnaDevice> getRendererList() throws RemoteException {
                Parcel reply = transact(TRANSACTION_getRendererList, obtain());
                try {
                    return reply.createTypedArrayList(DlnaDevice.CREATOR);
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int call(String deviceName, String serviceName, String apiName, String[] params,
                    IDlnaCallback callback) throws RemoteException {
                Parcel data = obtain();
                data.writeString(deviceName);
                data.writeString(serviceName);
                data.writeString(apiName);
                // writeStringArray can also carry a null array, which createStringArray returns as
                // null.
                data.writeStringArray(params);
                // Sent as a binder so the service can later call back into this process.
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                Parcel reply = transact(TRANSACTION_call, data);
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }
        }
    }

    /** Shares a local file; the map holds at least "url", the address a renderer can fetch. */
    public Map getFileMeta(String path) throws RemoteException;

    /** Registers a listener; it is told at once, and again whenever the device list changes. */
    public void addListener(IDlnaServiceListener listener) throws RemoteException;

    /**
     * Over Binder, the same listener reaches the service as the same IBinder each time, so it can
     * be matched against the one that was added.
     */
    public void removeListener(IDlnaServiceListener listener) throws RemoteException;

    public void stop() throws RemoteException;

    /** Starts the stack when it is stopped, else searches the network for devices again. */
    public void scan() throws RemoteException;

    public void removeDevice(String deviceName) throws RemoteException;

    /**
     * Through a Proxy, each call returns a newly built list.
     */
    public List<DlnaDevice> getRendererList() throws RemoteException;

    /**
     * Calls one UPnP action of a device's service; returns 0 when it was sent, a negative error
     * code otherwise. The callback gets the action's result later.
     */
    public int call(String deviceName, String serviceName, String apiName, String[] params,
            IDlnaCallback callback) throws RemoteException;
}
