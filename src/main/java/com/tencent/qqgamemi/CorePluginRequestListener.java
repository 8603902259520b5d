/*
 * Handles the reply to the core plugin list request. On success, the response and the list given
 * at construction go to handleCorePluginResponse. On failure, the result code and message are
 * logged when a response exists.
 */
package com.tencent.qqgamemi;

import com.tencent.component.protocol.ProtocolRequest;
import com.tencent.component.protocol.ProtocolRequestListener;
import com.tencent.component.protocol.ProtocolResponse;
import com.tencent.component.utils.log.LogUtil;

import java.util.List;

class CorePluginRequestListener implements ProtocolRequestListener {
    final QmiCorePluginManager manager;
    final List pluginList;

    CorePluginRequestListener(QmiCorePluginManager manager, List list) {
        this.manager = manager;
        this.pluginList = list;
    }

    @Override
    public void onRequestSucessed(int reqId, ProtocolRequest req, ProtocolResponse ret) {
        manager.handleCorePluginResponse(pluginList, ret);
    }

    @Override
    public void onRequestFailed(int reqId, ProtocolRequest req, ProtocolResponse ret) {
        if (ret != null) {
            LogUtil.e("QmiCorePluginManager", "Get core plugin failed [resulCode:" + ret.getResultCode()
                    + "|resultMsg:" + ret.getResultMsg() + "]");
        }
        // Initialization continues even when the request fails or the response is null.
        manager.continueInit();
    }
}
