/*
 * Builds command 1001, which sends one timestamp for that command and expects a TBodyQmiStartRsp
 * in reply. Success and failure both end in deliverStartItem. On success the response is wrapped
 * in a StartItem and saved with StartItemProvider before the callback runs. On failure the result
 * code and message are logged and the callback receives null.
 */
package com.tencent.qqgamemi.protocol;

import RalvoMex.TBodyQmiStartReq;
import RalvoMex.TBodyQmiStartRsp;
import RalvoMex.TCmdTimeStampInfo;

import com.qq.taf.jce.JceStruct;
import com.tencent.component.protocol.ProtocolResponse;
import com.tencent.component.utils.log.LogUtil;
import com.tencent.qqgamemi.data.StartItem;
import com.tencent.qqgamemi.start.StartItemCallBack;
import com.tencent.qqgamemi.start.StartItemProvider;

import java.util.ArrayList;

public class StartInfoRequest extends BasePlatformRequest {

    /**
     * the request timestamp
     */
    private int timestamp;

    /**
     * The callback to deliver the result to the caller
     */
    private StartItemCallBack callback;

    public StartInfoRequest(int timestamps, StartItemCallBack callback) {
        setCmd(1001);
        setNeedDeviceInfo(true);
        setNeedLoginStatus(false);
        this.timestamp = timestamps;
        this.callback = callback;
    }

    @Override
    public void onRequestSuccess(ProtocolResponse response) {
        TBodyQmiStartRsp rsp = (TBodyQmiStartRsp) response.getBusiResponse();
        deliverStartItem(rsp);
    }

    @Override
    public void onRequestFailed(ProtocolResponse response) {
        LogUtil.e("ProtocolRequest", "start info failed : "
                + response.getResultCode() + " | msg:"
                + response.getResultMsg());

        deliverStartItem(null);
    }

    /**
     * The item is saved before the callback fires. With a null callback the item is still saved
     * and nothing is delivered; with a null response nothing is saved and the callback gets null.
     */
    private void deliverStartItem(TBodyQmiStartRsp rsp) {
        StartItem item = null;
        if (rsp != null) {
            item = new StartItem(rsp);
            StartItemProvider.getInstance().saveStartItem(item);
        }

        if (callback != null) {
            callback.onResult(item);
        }
    }

    @Override
    public JceStruct getRequestStruct() {
        TBodyQmiStartReq req = new TBodyQmiStartReq();
        req.cmdTimestampInfos = new ArrayList<TCmdTimeStampInfo>();
        // The list has exactly one entry, keyed by the same command id 1001 that the constructor
        // sets, and it carries the timestamp passed to the constructor.
        TCmdTimeStampInfo item = new TCmdTimeStampInfo((short) 1001, timestamp);
        req.cmdTimestampInfos.add(item);
        return req;
    }

    @Override
    public Class getResponseClass() {
        // The protocol layer uses this class to decode the body, which onRequestSuccess then casts
        // to TBodyQmiStartRsp.
        return TBodyQmiStartRsp.class;
    }
}
