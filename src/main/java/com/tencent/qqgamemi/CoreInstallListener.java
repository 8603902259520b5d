/*
 * Forwards a core plugin install result to the installer's manager. Success posts an
 * InstallSucceededTask and sends message 560. Failure sends 561 with the error detail. Both
 * messages carry the installer's extraInfo and installData.
 */
package com.tencent.qqgamemi;

import com.tencent.component.plugin.InstallPluginListener;

class CoreInstallListener extends InstallPluginListener.Stub {
    CoreInstallListener(QmiCorePluginManager.CorePluginInstaller listener) {
        this.listener = listener;
    }

    final QmiCorePluginManager.CorePluginInstaller listener;

    @Override
    public void onInstallSucceeded() {
        listener.manager.postTask(new InstallSucceededTask(this));
        listener.manager.sendInstallMessage(560, listener.extraInfo, listener.installData, null);
    }

    @Override
    public void onInstallFailed(String errMsgDetail) {
        listener.manager.sendInstallMessage(561, listener.extraInfo, listener.installData, errMsgDetail);
    }
}
