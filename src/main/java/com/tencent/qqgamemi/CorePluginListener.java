/*
 * Receives plugin platform events and forwards the ones the core plugin manager needs. When
 * platform initialization finishes, it sets the manager's platformInitialized flag under initLock
 * and then calls onPlatformInitialized. Pending-install results for core plugins become install
 * messages 562 or 563. The other callbacks only log or do nothing.
 */
package com.tencent.qqgamemi;

import com.tencent.component.plugin.PluginManager;
import com.tencent.component.utils.log.LogUtil;

import java.util.List;

class CorePluginListener implements PluginManager.PluginListener {
    CorePluginListener(QmiCorePluginManager manager) {
        this.manager = manager;
    }

    final QmiCorePluginManager manager;

    @Override
    public void onPlatformInitialStart() {
        LogUtil.d("QmiCorePluginManager", "init onPlatformInitialStart");
    }

    @Override
    public void onPlatformInitialFinish() {
        LogUtil.d("QmiCorePluginManager", "init onPlatformInitialFinish");
        // The flag is written under initLock, and the call back into the manager runs only after
        // the lock is released.
        synchronized (manager.initLock) {
            manager.platformInitialized = true;
        }
        manager.onPlatformInitialized();
    }

    @Override
    public void onPendingInstallFinish(boolean success, boolean isCorePlugin, String uuid, String errorMsg) {
        LogUtil.i("QmiCorePluginManager",
                "onPendingInstallFinish:" + success + " | extraInfo:" + uuid + " | errorMsg:" + errorMsg + "|corePlugin:"
                        + isCorePlugin);
        // Non-core plugins only get the log line, and no message is sent for them.
        if (isCorePlugin) {
            manager.sendInstallMessage(success ? 562 : 563, uuid,
                    null, errorMsg);
        }
    }

    @Override
    public void onStartCheckPluginSurvive(List arg0) {
    }

    @Override
    public void onPluginInstalled(String arg0, int arg1, int arg2) {
    }

    @Override
    public void onPluginUninstall(String arg0) {
    }

    @Override
    public void onPluginChanged(String s, int i, int i2) {

    }
}
