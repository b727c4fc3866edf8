/*
 * Receives gesture notifications over Binder: a caller sends transaction code 1 carrying one int,
 * and the abstract Stub unpacks it and passes it to onGestureDetected, which a subclass
 * implements. The Stub answers the interface-descriptor query with its own descriptor and hands
 * any other code to Binder.
 */
package com.samsung.android.smartgesture;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ISmartGestureCallback extends IInterface {
    void onGestureDetected(int gestureId) throws RemoteException;

    public static abstract class Stub extends Binder implements ISmartGestureCallback {
        public IBinder asBinder() {
            return this;
        }

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface on the same
            // binder return it in-process.
            attachInterface(this, "com.samsung.android.smartgesture.ISmartGestureCallback");
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                // INTERFACE_TRANSACTION: report the interface descriptor
                if (code != IBinder.INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.samsung.android.smartgesture.ISmartGestureCallback");
                return true;
            }
            data.enforceInterface("com.samsung.android.smartgesture.ISmartGestureCallback");
            onGestureDetected(data.readInt());
            return true;
        }
    }
}
