/*
 * Defines a binder interface with a single argument-free notification, in the standard AIDL stub
 * and proxy form. Proxy sends only the interface token, and Stub.onTransact checks that token and
 * then calls onDevicesChanged on the implementing object. asInterface returns the local object for
 * a binder in the same process and wraps a remote one in Proxy.
 */
package com.meizu.media.common.service;

public interface IDlnaServiceListener extends android.os.IInterface {
	public abstract static class Stub extends android.os.Binder implements IDlnaServiceListener {
		private static final java.lang.String DESCRIPTOR = "com.meizu.media.common.service.IDlnaServiceListener";

		public Stub() {
			this.attachInterface(this, DESCRIPTOR);
		}

		public static IDlnaServiceListener asInterface(android.os.IBinder obj) {
			if ((obj == null)) {
				return null;
			}

			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof IDlnaServiceListener))) {
				return ((IDlnaServiceListener) iin);
			}

			return new Proxy(obj);
		}

		public android.os.IBinder asBinder() {
			return this;
		}

		static final int TRANSACTION_onDevicesChanged = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

		@Override
		public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
			switch (code) {
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onDevicesChanged: {
				// enforceInterface throws SecurityException when the parcel's token does not match
				// DESCRIPTOR.
				data.enforceInterface(DESCRIPTOR);
				this.onDevicesChanged();
				reply.writeNoException();
				return true;
			}
			}
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements IDlnaServiceListener {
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

			public void onDevicesChanged() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Waits for the receiver to finish because flags 0 is not one-way, so a slow
					// listener holds up the thread that is broadcasting.
					mRemote.transact(Stub.TRANSACTION_onDevicesChanged, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}

	public void onDevicesChanged() throws android.os.RemoteException;
}
