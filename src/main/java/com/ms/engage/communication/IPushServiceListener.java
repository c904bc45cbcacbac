package com.ms.engage.communication;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPushServiceListener extends IInterface {

    /**
     * Default implementation for IPushServieListener.
     */
    class Default implements IPushServiceListener {
        public void start() {
        }

        public void stop() {
        }

        public boolean isStarted() {
            return false;
        }

        public IBinder asBinder() {
            return null;
        }
    }

    /** Name */
    String DESCRIPTOR = "com.ms.engage.communication.IPushServiceListener";

    /**
     * Starts the listener
     * @throws RemoteException if the binder call fails
     */
    void start() throws RemoteException;

    /***
     *  Stops the listener
     * @throws RemoteException if the binder call fails
     */
    void stop() throws RemoteException;

    /***
     *  To check, if the listener is started or not
     * @return true if started, false otherwise
     * @throws RemoteException if the binder call fails
     */
    boolean isStarted() throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    abstract class Stub extends Binder implements IPushServiceListener {
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IPushServiceListener
         * @param obj the IBinder of the call
         * @return IPushServiceListener
         */
        public static IPushServiceListener asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IPushServiceListener)) {
                return ((IPushServiceListener) iin);
            }
            return new Proxy(obj);
        }

        /**
         * @return the binder
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * @return Default implementation
         */
        public static IPushServiceListener getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Set the default implementation
         * @param impl implementation to use as default
         * @return true if the default implementation was set
         */
        public static boolean setDefaultImpl(IPushServiceListener impl) {
            if ((Proxy.defaultImpl != null)) {
                IllegalStateException e = new IllegalStateException("setDefaultImpl() called twice");
                throw e;
            }
            if ((impl != null)) {
                Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /***
         * Returns true when the transaction has been processed.
         * @param code the transaction code
         * @param data the incoming data for this transaction
         * @param reply any parcelabe objects that you may write to
         * @param flags additional flags, contextual info about the transaction
         * @return the result of transact method
         * @throws RemoteException on transaction error
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return (true);
                }
                case 1: {
                    data.enforceInterface(DESCRIPTOR);
                    this.start();
                    reply.writeNoException();
                    return (true);
                }
                case 2: {
                    data.enforceInterface(DESCRIPTOR);
                    this.stop();
                    reply.writeNoException();
                    return (true);
                }
                case 3: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isStarted();
                    reply.writeNoException();
                    reply.writeInt((((result) ? (1) : (0))));
                    return (true);
                }
                default: {
                    return (super.onTransact(code, data, reply, flags));
                }
            }
        }

        /**
         * Remote proxy for IPushServiceListener
         */
        private static class Proxy implements IPushServiceListener {
            /** Default implementation */
            public static IPushServiceListener defaultImpl;
            /** Remote */
            private IBinder remote;

            /**
             * Constructor
             * @param remote remote binder
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            /**
             * @return remote
             */
            public IBinder asBinder() {
                return remote;
            }

            /***
             * Starts the remote listener
             * @throws RemoteException if the binder call fails
             */
            public void start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(1, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().start();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /***
             *  Stops the remote listener
             * @throws RemoteException if the binder call fails
             */
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(2, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl() != null)) {
                        Stub.getDefaultImpl().stop();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /***
             * @return true if the remote listener is started
             */
            public boolean isStarted() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean status = this.remote.transact(3, data, reply, 0);
                    if (!status && (Stub.getDefaultImpl() != null)) {
                        return Stub.getDefaultImpl().isStarted();
                    }
                    reply.readException();
                    int result = reply.readInt();
                    return (0 != result);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
