/*
 * Runs the manager's core plugin setup with its stored context, then continues manager
 * initialization, in that order.
 */
package com.tencent.qqgamemi;

class InitRunnable implements Runnable {
    final QmiCorePluginManager manager;

    InitRunnable(QmiCorePluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.initCorePlugin(manager.context);
        manager.continueInit();
    }
}
