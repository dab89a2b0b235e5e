/*
 * Defines a one-method binder interface that delivers an action's error code, error message and
 * result map, in the standard Android AIDL stub and proxy form. The caller uses Proxy, which
 * writes the interface token, the int, the string and the map into a parcel and waits for the
 * transaction to finish. On the receiving side, Stub.onTransact reads these back in the same order
 * and calls onResult. asInterface returns the local object when the binder lives in the same
 * process, so no parcel is built in that case.
 */
package com.meizu.media.common.service;

import java.util.Map;

public interface IDlnaCallback extends android.os.IInterface {
  public abstract static class Stub extends android.os.Binder implements IDlnaCallback {
    private static final java.lang.String DESCRIPTOR = "com.meizu.media.common.service.IDlnaCallback";
    
    public Stub() {
      this.attachInterface(this, DESCRIPTOR);
    }
    
    public static IDlnaCallback asInterface(android.os.IBinder obj) {
      if ((obj==null))
        return null;
      
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof IDlnaCallback)))
        return ((IDlnaCallback)iin);
      
      return new Proxy(obj);
    }
    
    public android.os.IBinder asBinder() {
      return this;
    }
    
    /**
     * Both sides must agree on this code and on the order of the parcel fields.
     */
    static final int TRANSACTION_onResult = (android.os.IBinder.FIRST_CALL_TRANSACTION+0);
    
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
      switch (code)
      {
      case INTERFACE_TRANSACTION:
        reply.writeString(DESCRIPTOR);
        return true;
      case TRANSACTION_onResult:
        data.enforceInterface(DESCRIPTOR);
        int errCode = data.readInt();
        java.lang.String errMsg = data.readString();
        // The map is read with this class's loader so that values of app-defined classes can be
        // rebuilt.
        ClassLoader cl = this.getClass().getClassLoader();
        Map result = data.readHashMap(cl);
        this.onResult(errCode, errMsg, result);
        reply.writeNoException();
        return true;
      }
      return super.onTransact(code, data, reply, flags);
    }
    
    private static class Proxy implements IDlnaCallback {
      private android.os.IBinder mRemote;
      
      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }
      
      public android.os.IBinder asBinder() {
        return mRemote;
      }
      
      public java.lang.String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }
      
      public void onResult(int errCode, java.lang.String errMsg, Map result) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(errCode);
          _data.writeString(errMsg);
          _data.writeMap(result);
          // Flags 0 makes the call synchronous, so an exception written into the reply by the
          // remote side is rethrown here by readException.
          mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
  
  public void onResult(int errCode, java.lang.String errMsg, java.util.Map result) throws android.os.RemoteException;
}
