/*
 * Stand-in for the Samsung Mate agent service's callback binder interface (AIDL), through which the
 * service delivers results and accessory states to the app. In-process only: asInterface hands back
 * the local object, as Binder does within one process.
 */
package com.samsung.android.mateservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAgentServiceCallback extends IInterface {
	Bundle executeAction(int action, Bundle param) throws RemoteException;

	abstract class Stub extends Binder implements IAgentServiceCallback {
		private static final String DESCRIPTOR = "com.samsung.android.mateservice.IAgentServiceCallback";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAgentServiceCallback asInterface(IBinder binder) {
			return binder == null ? null : (IAgentServiceCallback) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
