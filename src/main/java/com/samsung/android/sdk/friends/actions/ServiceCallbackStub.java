package com.samsung.android.sdk.friends.actions;

import android.os.Bundle;
import android.os.RemoteException;

import com.samsung.android.mateservice.IAgentServiceCallback;
import com.samsung.android.sdk.friends.util.Logger;

/**
 * Class that provides callback method for Fsh manager and Fsh agent.<br>
 *
 * @param <T> The target implementing ActionTarget interface
 * @see ActionTarget
 * @see IAgentServiceCallback
 */
public final class ServiceCallbackStub<T extends ActionTarget> extends IAgentServiceCallback.Stub {
    /**
     * ExtraActions is tested first, so a target implementing both interfaces never receives
     * connection actions.
     */
    private final T target;

    private ServiceCallbackStub(T target) {
        this.target = target;
    }

    /**
     * Wraps the target into a callback stub.<br>
     * @param target the target implementing ActionTarget interface
     * @param <T> the target implementing ActionTarget interface
     * @return ServiceCallbackStub instance
     */
    public static <T extends ActionTarget> ServiceCallbackStub wrap(T target) {
        return new ServiceCallbackStub<>(target);
    }

    /**
     * Dispatches an action received from the service to the target.<br>
     * @param action action
     * @param param paramters as bundle type
     * @return Bundle type about the result paramters
     * @throws RemoteException remote exception
     */
    @Override
    public final Bundle executeAction(int action, Bundle param) throws RemoteException {
        // Stays false for an unknown action or for a target of neither kind. The caller still gets
        // a result bundle.
        boolean ret = false;
        Logger.debug("ActionFsExecute", "[start] executeAction action(0x%x)", action);
        // param is read without a null check, so it must not be null for any action that matches.
        if (target instanceof ActionTarget.ExtraActions) {
            ActionTarget.ExtraActions wrapper = (ActionTarget.ExtraActions) target;
            switch (action) {
                case 0x820101: {
                    int requestType = param.getInt("paramInt0");
                    // Request type 16 reuses this action to deliver extra key and value arrays.
                    if (requestType == 16) {
                        ret = wrapper.updateExtraArrays(param.getStringArray("paramStrA0"), param.getStringArray("paramStrA1"));
                        break;
                    }
                    ret = wrapper.loadToken(param.getString("cpSvcId"), param.getString("resourceId"), requestType);
                    break;
                }
                case 0x820102:
                    // A missing responseCode reads as -1. A missing time reads as 0 and a missing
                    // string as null, which are the Bundle defaults.
                    ret = wrapper.saveToken(param.getString("resourceId"), param.getString("resourceToken"), param.getLong("timeMilliSec"), param.getInt("responseCode", -1));
                    break;
                case 0x820103:
                    ret = wrapper.updateRemainingTime(param.getString("resourceId"), param.getLong("timeMilliSec"), param.getInt("responseCode", -1));
                    break;
                case 0x820104:
                    ret = wrapper.updateExtras(param.getInt("subAction", -1), param.getString("resourceId"), param.getStringArray("arrayKey"), param.getStringArray("arrayValue"), param.getInt("responseCode", -1));
                    break;
                case 0x820105:
                    ret = wrapper.checkState(param.getInt("paramInt0"));
                    break;
                default:
                    break;
            }
        } else if (target instanceof ActionTarget.ConnectionActions) {
            ActionTarget.ConnectionActions wrapper = (ActionTarget.ConnectionActions) target;
            // Only 0x820201 (connect) and 0x820203 (disconnect) are handled. Other action codes
            // return false.
            if (action == 0x820201) {
                // The connection parameters are read but not passed on.
                param.getString("paramStr0");
                param.getInt("paramInt0");
                param.getInt("paramInt1");
                param.getString("paramStr1");
                param.getString("paramStr2");
                param.getString("paramStr3");
                param.getLong("paramLong0");
                param.getInt("paramInt2");
                param.getInt("paramInt3");
                ret = wrapper.connect();
            } else if (action == 0x820203) {
                param.getInt("paramInt0");
                ret = wrapper.disconnect();
            }
        }
        Logger.debug("ActionFsExecute", "[end] executeAction action(0x%x) ret(%s)", action, ret);
        // Every call returns a fresh bundle whose only entry is resultBoolean.
        Bundle bundle = new Bundle();
        bundle.putBoolean("resultBoolean", ret);
        return bundle;
    }
}
