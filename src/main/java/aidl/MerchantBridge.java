/*
 * Carries one string-in, string-out call across a Binder: Proxy packs the method name, constraints
 * and package name into a Parcel, and Stub's onTransact unpacks them and calls sendRequest on the
 * service object. asInterface returns the local Stub when the binder lives in the same process,
 * and wraps a remote binder in a Proxy. Both sides must use the same descriptor, the same
 * transaction code and the same string order.
 */
package aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The wallet app's bridge service interface, written as the AIDL compiler would write it: one call
 * that takes the method name, its constraints (JSON) and the caller's package, and answers JSON.
 */
public interface MerchantBridge extends IInterface {

    String sendRequest(String methodName, String constraints, String packageName) throws RemoteException;

    abstract class Stub extends Binder implements MerchantBridge {
        public static final String DESCRIPTOR = "com.valdano.app.external.sdksupport.MerchantBridge";
        public static final int TRANSACTION_code = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in asInterface finds
            // it in-process and the call skips the Parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        public static MerchantBridge asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof MerchantBridge) {
                return (MerchantBridge) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_code) {
                // Throws SecurityException when the token written by Proxy's writeInterfaceToken
                // names another descriptor.
                data.enforceInterface(DESCRIPTOR);
                // The three strings are read in the order Proxy writes them: method name,
                // constraints, package name.
                String result = sendRequest(data.readString(), data.readString(), data.readString());
                // Proxy's readException reads this status before it reads the result string.
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            // Any other code, system codes included, gets Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static class Proxy implements MerchantBridge {
            private final IBinder remote;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String sendRequest(String methodName, String constraints, String packageName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(methodName);
                    data.writeString(constraints);
                    data.writeString(packageName);
                    // Flags 0 makes this a two-way call, so the calling thread blocks until the
                    // reply is filled.
                    remote.transact(TRANSACTION_code, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Both parcels go back to the pool on every path, including a thrown
                    // RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
