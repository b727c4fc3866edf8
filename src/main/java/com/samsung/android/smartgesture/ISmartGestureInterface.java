/*
 * Client side of a gesture service reached over Binder. asInterface turns a service IBinder into
 * an ISmartGestureInterface: it returns the local object when the binder lives in the same process
 * and otherwise wraps the binder in a Proxy. Each Proxy method packs the interface token and its
 * arguments into a Parcel, sends a synchronous transaction with its own code (2 register, 3
 * unregister, 4 start, 5 stop), and reads back any exception the service reported. If the binder
 * does not handle the code and a process-wide default implementation has been set, the call goes
 * to that object instead.
 */
package com.samsung.android.smartgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartGestureInterface extends IInterface {
    void registerCallback(ISmartGestureCallback callback, int gestureId, String context) throws RemoteException;

    void start(String context, String event) throws RemoteException;

    void stop(String event) throws RemoteException;

    void unregisterCallback(ISmartGestureCallback callback, int sessionId, boolean notifyServiceToStop) throws RemoteException;

    public static abstract class Stub extends Binder implements ISmartGestureInterface {
        /**
         * A null binder yields null rather than a Proxy, so callers must check the result before
         * use.
         */
        public static ISmartGestureInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.samsung.android.smartgesture.ISmartGestureInterface");
            // A missing or foreign local interface means the binder is remote, so calls must go
            // through a Proxy that marshals them.
            if (iin == null || !(iin instanceof ISmartGestureInterface)) {
                return new Proxy(obj);
            }
            return (ISmartGestureInterface) iin;
        }

        public static ISmartGestureInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static class Proxy implements ISmartGestureInterface {
            /**
             * Shared by every Proxy in the process and read through getDefaultImpl; it is used
             * only when a transaction reports that the remote side did not handle the code.
             */
            public static ISmartGestureInterface sDefaultImpl;
            public IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public void registerCallback(ISmartGestureCallback callback, int gestureId, String context) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.smartgesture.ISmartGestureInterface");
                    // A null callback is sent as a null binder; the write order here (token,
                    // binder, int, string) must match the order in which the service reads them.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(gestureId);
                    _data.writeString(context);
                    // Flags 0 makes the call synchronous; readException rethrows any exception the
                    // service wrote into the reply.
                    if (this.mRemote.transact(2, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerCallback(callback, gestureId, context);
                    }
                } finally {
                    // Both parcels go back to the pool in finally, so they are released even when
                    // transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void unregisterCallback(ISmartGestureCallback callback, int sessionId, boolean notifyServiceToStop) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.smartgesture.ISmartGestureInterface");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    _data.writeInt(sessionId);
                    // The boolean travels as an int, 1 for true and 0 for false.
                    _data.writeInt(notifyServiceToStop ? 1 : 0);
                    if (this.mRemote.transact(3, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterCallback(callback, sessionId, notifyServiceToStop);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void start(String context, String event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.smartgesture.ISmartGestureInterface");
                    _data.writeString(context);
                    _data.writeString(event);
                    if (this.mRemote.transact(4, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().start(context, event);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public void stop(String event) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.samsung.android.smartgesture.ISmartGestureInterface");
                    _data.writeString(event);
                    if (this.mRemote.transact(5, _data, _reply, 0) || Stub.getDefaultImpl() == null) {
                        _reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop(event);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
