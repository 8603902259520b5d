/*
 * Stand-in for the Samsung Mate agent service's own binder interface (AIDL), which the friends SDK
 * binds to. Its actions are this project's own definition, kept in step with the stand-in service
 * (stubs/host/standin/AgentServiceStandIn). In-process only, like IAgentServiceCallback.
 *
 * Actions (param and result bundles):
 * - ACCESSORIES: "cpSvcIds" String[] -> "accessoryIds", "cpSvcIds" String[], "attached" boolean[].
 * - TOKEN, REMAINING_TIME, EXTRA: "resourceId" (EXTRA also "subAction" int, "arrayKey" and
 *   "arrayValue" String[]); with "sync" true the answer is in the result ("responseCode",
 *   "resourceToken", "timeMilliSec", "arrayKey", "arrayValue"), else the result holds
 *   "resultBoolean" and the answer comes later through the callback (0x820102, 0x820103, 0x820104).
 */
package com.samsung.android.mateservice;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IAgentService extends IInterface {
	int ACTION_ACCESSORIES = 0x810101;
	int ACTION_TOKEN = 0x810102;
	int ACTION_REMAINING_TIME = 0x810103;
	int ACTION_EXTRA = 0x810104;

	Bundle executeAction(int action, Bundle param) throws RemoteException;

	void registerCallback(String packageName, IAgentServiceCallback callback) throws RemoteException;

	void unregisterCallback(IAgentServiceCallback callback) throws RemoteException;

	abstract class Stub extends Binder implements IAgentService {
		private static final String DESCRIPTOR = "com.samsung.android.mateservice.IAgentService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IAgentService asInterface(IBinder binder) {
			return binder == null ? null : (IAgentService) binder.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
