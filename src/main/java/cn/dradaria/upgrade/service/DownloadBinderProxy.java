/*
 * Defines a callback interface for download events that can be called across processes over
 * Binder. The events are start, resume, an error code, pause, completion with a file path and
 * retry flag, and progress. A further method asks the other side for an int. Stub is the receiving
 * side: its onTransact unpacks each transaction code and calls the matching abstract method.
 * asInterface gives callers either the local object or a Proxy that packs arguments into a Parcel
 * and calls transact. Both sides must agree on the descriptor, the transaction numbers and the
 * order of arguments. Default is a do-nothing implementation.
 */
package cn.dradaria.upgrade.service;

import android.os.IBinder;
import android.os.RemoteException;

public interface DownloadBinderProxy extends android.os.IInterface
{
	public abstract class Stub extends android.os.Binder implements DownloadBinderProxy
	{
		private static final java.lang.String DESCRIPTOR = "cn.dradaria.upgrade.service.DownloadBinderProxy";
		
		/** Construct the stub and attach it to the interface. */
		public Stub()
		{
			// attachInterface registers this object under DESCRIPTOR. A queryLocalInterface call
			// in the same process then returns it directly, with no Proxy and no parceling.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Cast an IBinder object into an cn.dradaria.upgrade.service.DownloadBinderProxy interface,
		 * generating a proxy if needed.
		 */
		public static DownloadBinderProxy asInterface(android.os.IBinder obj)
		{
			// A null binder gives null. A binder living in this process returns its own
			// implementation. Any other binder is wrapped in a new Proxy.
			if((obj == null))
			{
				return null;
			}
			android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if(((iin != null) && (iin instanceof DownloadBinderProxy)))
			{
				return ((DownloadBinderProxy)iin);
			}
			return new DownloadBinderProxy.Stub.Proxy(obj);
		}
		
		@Override
		public android.os.IBinder asBinder()
		{
			return this;
		}
		
		/**
		 * Sets the process-wide fallback that every Proxy uses when transact returns false. It can
		 * be set only once: a second call after a non-null one throws IllegalStateException. A
		 * null argument leaves it unset and returns false.
		 */
		public static boolean setDefaultImpl(
				DownloadBinderProxy impl) {
			if (DownloadBinderProxy.Stub.Proxy.sDefaultImpl != null) {
				throw new IllegalStateException("setDefaultImpl() called twice");
			}
			if (impl != null) {
				DownloadBinderProxy.Stub.Proxy.sDefaultImpl = impl;
				return true;
			}
			return false;
		}

		public static DownloadBinderProxy getDefaultImpl() {
			return DownloadBinderProxy.Stub.Proxy.sDefaultImpl;
		}
		
		/**
		 * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, for example onDownloadError
		 * is FIRST_CALL_TRANSACTION + 2. Both sides must use the same numbering.
		 */
		static final int TRANSACTION_onStartDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
		static final int TRANSACTION_onResumeDownload = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
		static final int TRANSACTION_onDownloadError = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
		static final int TRANSACTION_onDownloadPause = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
		static final int TRANSACTION_onDownloadComplete = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
		static final int TRANSACTION_onDownloadProgress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
		static final int TRANSACTION_onDownloadCallingPid = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
		
		@Override
		public boolean onTransact(int code, android.os.Parcel data,
				android.os.Parcel reply, int flags)
				throws android.os.RemoteException
		{
			switch(code)
			{
			// Answers a descriptor query by writing DESCRIPTOR, with no interface token check.
			case INTERFACE_TRANSACTION:
			{
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_onStartDownload:
			{
				// enforceInterface checks the token that Proxy wrote with writeInterfaceToken, and
				// throws SecurityException if it does not match.
				data.enforceInterface(DESCRIPTOR);
				this.onStartDownload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onResumeDownload:
			{
				data.enforceInterface(DESCRIPTOR);
				this.onResumeDownload();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDownloadError:
			{
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.onDownloadError(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDownloadPause:
			{
				data.enforceInterface(DESCRIPTOR);
				this.onDownloadPause();
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDownloadComplete:
			{
				data.enforceInterface(DESCRIPTOR);
				java.lang.String _arg0;
				_arg0 = data.readString();
				boolean _arg1;
				// The boolean travels as an int, so any nonzero value is true, matching Proxy
				// writing 1 or 0.
				_arg1 = (0 != data.readInt());
				this.onDownloadComplete(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDownloadProgress: {
				data.enforceInterface(DESCRIPTOR);
				int _arg0;
				_arg0 = data.readInt();
				this.onDownloadProgress(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_onDownloadCallingPid: {
				data.enforceInterface(DESCRIPTOR);
				int result;
				result = this.onDownloadCallingPid();
				reply.writeNoException();
				// writeNoException must come before the result, because Proxy calls readException
				// before readInt.
				reply.writeInt(result);
				return true;
			}
			}
			// Codes not handled above go to Binder's default handling, which returns false for
			// codes it does not know.
			return super.onTransact(code, data, reply, flags);
		}
		
		/**
		 * The caller-side object for a binder in another process. Each method writes the token and
		 * arguments, calls transact and reads the reply. It holds no state beyond the remote
		 * binder.
		 */
		private static class Proxy implements cn.dradaria.upgrade.service.DownloadBinderProxy
		{
			private android.os.IBinder mRemote;
			Proxy(android.os.IBinder remote)
			{
				mRemote = remote;
			}
			@Override
			public android.os.IBinder asBinder()
			{
				return mRemote;
			}
			public java.lang.String getInterfaceDescriptor()
			{
				return DESCRIPTOR;
			}
			@Override
			public void onStartDownload() throws android.os.RemoteException {
				// Two pooled parcels are taken per call and recycled in the finally block, even
				// when transact or readException throws.
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// Flags 0 makes the call synchronous, so the caller waits for the reply
					// parcel.
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onStartDownload, _data, _reply, 0);
					// If transact returns false and a default implementation is set, the call goes
					// to that implementation instead. Otherwise readException rethrows any
					// exception the remote side wrote into the reply.
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onStartDownload();
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onResumeDownload() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onResumeDownload, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onResumeDownload();
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onDownloadError(int error) throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(error);
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onDownloadError, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onDownloadError(error);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onDownloadPause() throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onDownloadPause, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onDownloadPause();
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onDownloadComplete(java.lang.String path, boolean isReTry)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(path);
					// Encodes the boolean as 1 or 0, which onTransact turns back with its nonzero
					// test.
					_data.writeInt(((isReTry) ? (1) : (0)));
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onDownloadComplete, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onDownloadComplete(path, isReTry);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public void onDownloadProgress(int percent)
					throws android.os.RemoteException {
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(percent);
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onDownloadProgress, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						Stub.getDefaultImpl().onDownloadProgress(percent);
						return;
					}
					_reply.readException();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
			}
			@Override
			public int onDownloadCallingPid() throws android.os.RemoteException {
				int _result;
				android.os.Parcel _data = android.os.Parcel.obtain();
				android.os.Parcel _reply = android.os.Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					boolean _status = mRemote.transact(DownloadBinderProxy.Stub.TRANSACTION_onDownloadCallingPid, _data, _reply, 0);
					if (!_status && Stub.getDefaultImpl() != null) {
						return Stub.getDefaultImpl().onDownloadCallingPid();
					}
					_reply.readException();
					// The int is read only after readException, mirroring the stub's write order.
					_result = _reply.readInt();
				}
				finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}
			
			/**
			 * Shared by all proxies in the process and set only through Stub.setDefaultImpl.
			 */
			public static DownloadBinderProxy sDefaultImpl;
		}
	}
	
	public void onStartDownload() throws android.os.RemoteException;
	
	public void onResumeDownload() throws android.os.RemoteException;
	
	public void onDownloadError(int error) throws android.os.RemoteException;
	public void onDownloadPause() throws android.os.RemoteException;
	public void onDownloadComplete(java.lang.String path, boolean isReTry) throws android.os.RemoteException;
	public void onDownloadProgress(int percent) throws android.os.RemoteException;
	public int onDownloadCallingPid() throws android.os.RemoteException;
	
	/**
	 * A do-nothing implementation. asBinder returns null, every callback does nothing, and
	 * onDownloadCallingPid returns 0.
	 */
	class Default implements DownloadBinderProxy {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onStartDownload() throws RemoteException {
			
		}

		@Override
		public void onResumeDownload() throws RemoteException {
			
		}

		@Override
		public void onDownloadError(int error) throws RemoteException {
			
		}

		@Override
		public void onDownloadPause() throws RemoteException {
			
		}

		@Override
		public void onDownloadComplete(String path, boolean isReTry)
				throws RemoteException {
			
		}

		@Override
		public void onDownloadProgress(int percent) throws RemoteException {
			
		}

		@Override
		public int onDownloadCallingPid() throws RemoteException {
			return 0;
		}
		
	}
}
