/*
 * Static facade that turns game-side calls into string commands sent to the core plugin through
 * QmiCorePluginManager. Write commands go straight to the plugin once it reports ready; before
 * that they are queued in pendingCmds and later replayed in order by sendPendingCmds. Read
 * commands are sent only when the plugin is ready and otherwise return null. Entry points that
 * take a Context first call init, which records the application context and initializes the
 * manager before the command is issued. Plugin lists from the plugin are converted to
 * SimplePluginInfo objects.
 */
package com.tencent.qqgamemi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.component.plugin.PluginCommander;
import com.tencent.component.plugin.PluginInfo;
import com.tencent.component.utils.log.LogUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class QmiSdkApi {

    private static final String TAG = "QmiSdkApi";

    /**
     * Shared by every command name declared here, so each command string starts with this prefix.
     */
    private static final String CMD_PREFIX = "qmi.";

    /**
     * 启动悬浮框
     */
    private static final String CMD_START_QMI = CMD_PREFIX + "startQmi";
    /**
     * 隐藏侧边栏
     */
    private static final String CMD_HIDE_QMI = CMD_PREFIX + "hideQmi";
    /**
     * 停止悬浮框
     */
    private static final String CMD_STOP_QMI = CMD_PREFIX + "stopQmi";
    /**
     * 悬浮框回到边缘处
     */
    private static final String CMD_SCROLL_TO_SIDE = CMD_PREFIX + "scrollToSide";
    /**
     * 设置游戏画布类型
     */
    private static final String CMD_SET_GAME_ENGINE_TYPE = CMD_PREFIX + "setGameEngineType";
    /**
     * 设置自定义设置项
     */
    private static final String CMD_SET_EXTRA_SETTING_DESC = CMD_PREFIX + "setExtraSettingDesc";
    /**
     * 游戏开始渲染一帧
     */
    private static final String CMD_BEGIN_DRAW = CMD_PREFIX + "beginDraw";
    /**
     * 游戏结束渲染一帧
     */
    private static final String CMD_END_DRAW = CMD_PREFIX + "endDraw";
    /**
     * 开始创建录屏
     */
    private static final String CMD_START_RECORD_VIDEO = CMD_PREFIX + "onStartRecordVideo";
    /**
     * 中断录屏
     */
    private static final String CMD_STOP_RECORD_VIDEO = CMD_PREFIX + "onStopRecordVideo";
    /**
     * 录屏时更新视频帧
     */
    private static final String CMD_UPDATE_VIDEO_FRAME = CMD_PREFIX + "onUpdateVideoFrame";
    /**
     * 游戏进入前台
     */
    private static final String CMD_GAME_ENTER_FOREGROUND = CMD_PREFIX + "onGameEnterForeground";
    /**
     * 游戏进入后台
     */
    private static final String CMD_GAME_ENTER_BACKGROUND = CMD_PREFIX + "onGameEnterBackground";
    /**
     * 启动功能模块
     */
    private static final String CMD_START_QMI_SERVICE = CMD_PREFIX + "startQmiService";
    /**
     * 设置预下载apk路径
     */
    private static final String CMD_SET_PRE_DOWNLOAD_APK_PATH = CMD_PREFIX + "setPreDownloadApkPath";

    /**
     * 启动插件
     * args -> Object[2] {1:stringPluginId 需要启动的插件id |2:Intent指定插件内入口}
     */
    private static final String CMD_START_PLUGIN = CMD_PREFIX + "startPlugin";
    /**
     * 向插件中发送数据
     * args -> Object[3] {1:stringPluginId 插件id |2:cmd 发送的指令 |3:extra 需要发送的数据}
     */
    private static final String CMD_WRITE_COMMAND_TO_PLUGIN = CMD_PREFIX + "writeCommandToPlugin";
    /**
     * 从插件读取数据
     * args -> Object[5] {1:stringPluginId 插件id, 2:cmd 发送的指令, 3:extra 需要发送的早起数据,4:最终回调数据, 5:(可选)回调函数 需要实现PluginCommander.ReadDataCallback}
     */
    private static final String CMD_READ_DATA_FROM_PLUGIN = CMD_PREFIX + "readDataFromPlugin";
    /**
     * 获取已安装插件列表
     */
    private static final String CMD_GET_PLUGIN_LIST = CMD_PREFIX + "getPluginList";
    /**
     * 设置CO渠道名字
     */
    private static final String CMD_SET_CO_CHANNEL = CMD_PREFIX + "setCoChannel";

    /**
     * 获取sdk版本号
     */
    private static final String CMD_GET_VERSION_CODE = CMD_PREFIX + "getVersionCode";
    /**
     * 获取sdk版本名
     */
    private static final String CMD_GET_VERSION_NAME = CMD_PREFIX + "getVersionName";

    /**
     * Package-visible, unlike the other command names, so other classes in this package can issue
     * it through invokeQmiWriteCmd.
     */
    static final String CMD_SIMULATE_START_QMI = CMD_PREFIX + "simulateStartQmi";

    /**
     * 暂存qmi命令，如果前面启动命令没发送之前的命令将会先暂存起来
     */
    private static ArrayList pendingCmds = new ArrayList();
    /**
     * Guards pendingCmds. Both the queueing path in invokeQmiWriteCmd and the drain in
     * sendPendingCmds take its write lock, so an add and a drain never interleave.
     */
    private static ReadWriteLock cmdLock = new ReentrantReadWriteLock();

    private static final String GAME_ENGINE_TYPE_KEY = "key_game_engine_type";

    /**
     * 获取插件列表回调
     */
    public static interface GetPluginListCallback {
        /**
         * Receives the converted list when the plugin answers asynchronously; the list is null if
         * the plugin passes null data.
         */
        public void onGetPluginListFinish(ArrayList<SimplePluginInfo> pluginList);
    }

    /**
     * 设置游戏画布类型
     *
     * @param type
     */
    public static void setGameEngineType(String type) {
        invokeQmiWriteCmd(CMD_SET_GAME_ENGINE_TYPE, type);
    }

    /**
     * 设置自定义设置项
     *
     * @param text
     */
    public static void setExtraSettingDescription(String text) {
        invokeQmiWriteCmd(CMD_SET_EXTRA_SETTING_DESC, text);
    }

    /**
     * 启动QMI
     *
     * @param context
     */
    public static void showQMi(Context context,String gamepkg) {
        // init runs first so the manager is set up before the command is checked against plugin
        // readiness; if the plugin is not ready yet, the command is queued.
        init(context);
        // Both values travel as one Object[] argument, context first, then the game package name.
        invokeQmiWriteCmd(CMD_START_QMI, new Object[]{context,gamepkg});
    }

    /**
     * 悬浮框回到边缘处
     *
     * @param context
     */
    public static void scollToSide(Context context) {
        init(context);
        invokeQmiWriteCmd(CMD_SCROLL_TO_SIDE, context);
    }

    /**
     * 游戏开始渲染
     *
     * @return 插件返回值，无返回时为0
     */
    public static int beginDraw() {
        // The cast assumes the plugin answers this command with an Integer; a null reply,
        // including the not-ready case, yields 0.
        Integer result = (Integer) invokeQmiReadCmd(CMD_BEGIN_DRAW, null);
        return result != null ? result : 0;
    }

    /**
     * 游戏结束渲染
     *
     * @return 插件返回值，无返回时为0
     */
    public static int endDraw() {
        Integer result = (Integer) invokeQmiReadCmd(CMD_END_DRAW, null);
        return result != null ? result : 0;
    }

    /**
     * 隐藏QMI悬浮球
     *
     * @param context
     */
    public static void hideQMi(Context context) {
        init(context);
        invokeQmiWriteCmd(CMD_HIDE_QMI, context);
    }

    /**
     * 停止qmi悬浮球
     *
     * @param context
     */
    public static void stopQMi(Context context) {
        init(context);
        invokeQmiWriteCmd(CMD_STOP_QMI, context);
    }

    /**
     * 设置预下载apk路径
     *
     * @param context 上下文
     * @param path    预下载apk路径
     */
    public static void setPreDownloadApkPath(Context context, String path) {
        init(context);
        invokeQmiWriteCmd(CMD_SET_PRE_DOWNLOAD_APK_PATH, new Object[]{context, path});
    }

    /**
     * 设置CO渠道名字
     *
     * @param channel
     */
    public static void setCoChannel(String channel) {
        invokeQmiWriteCmd(CMD_SET_CO_CHANNEL, channel);
    }

    /**
     * 开始录屏
     */
    public static void onStartRecordVideo() {
        onStartRecordVideo(0);
    }

    /**
     * 开始录屏
     */
    public static void onStartRecordVideo(long timestamps) {
        // The long is boxed to a Long and sent as the whole command argument.
        invokeQmiWriteCmd(CMD_START_RECORD_VIDEO, timestamps);
    }

    /**
     * 停止录屏
     */
    public static void onStopRecordVideo() {
        // Commands without data send null as args; when queued, the null is stored and replayed as
        // is.
        invokeQmiWriteCmd(CMD_STOP_RECORD_VIDEO, null);
    }

    /**
     * 更新一次画面
     */
    public static void onUpdateVideoFrame() {
        invokeQmiWriteCmd(CMD_UPDATE_VIDEO_FRAME, null);
    }

    /**
     * 游戏进入前台
     */
    public static void onGameEnterForeground() {
        invokeQmiWriteCmd(CMD_GAME_ENTER_FOREGROUND, null);
    }

    /**
     * 游戏进入后台
     */
    public static void onGameEnterBackground() {
        invokeQmiWriteCmd(CMD_GAME_ENTER_BACKGROUND, null);
    }

    /**
     * 启动功能模块
     *
     * @param pluginId plugin入口
     * @param intent   Intent指定插件模块内入口
     */
    public static void startPlugin(String pluginId, Intent intent) {
        invokeQmiWriteCmd(CMD_START_PLUGIN, new Object[]{pluginId, intent});
    }

    /**
     * 向插件中发送命令
     *
     * @param pluginId   插件id
     * @param command    要发送的命令
     * @param extra      附带数据
     */
    public static void writeCommandToPlugin(String pluginId, String command, Object extra) {
        invokeQmiWriteCmd(CMD_WRITE_COMMAND_TO_PLUGIN, new Object[]{pluginId, command, extra});
    }

    /**
     * 启动QmiService
     *
     * @param qmiType
     * @param args
     */
    public static void notifyQmiService(Context context, int qmiType, Bundle args) {
        // Unlike showQMi, this skips init; the context only travels inside the argument array,
        // followed by qmiType and args.
        invokeQmiWriteCmd(CMD_START_QMI_SERVICE, new Object[]{context, qmiType, args});
    }

    private static Object invokeQmiReadCmd(String cmd, Object args) {
        return invokeQmiReadCmd(cmd, args, null);
    }

    /**
     * @param cmd      命令关键字
     * @param args     参数，根据cmd不同而不同
     * @param callback 读取插件数据后回调
     */
    private static Object invokeQmiReadCmd(String cmd, Object args, PluginCommander.ReadDataCallback callback) {
        try {
            // Reads are never queued: if the core plugin is not ready, nothing is sent and null is
            // returned.
            if (QmiCorePluginManager.getInstance().isCorePluginReady()) {
                Log.i(TAG, "invokeQmiReadCmd:[cmd:" + cmd + "|args:" + args + "]");
                // Goes to the fixed core plugin id. The fourth argument is always null here, and
                // the callback is passed through for a later reply.
                return QmiCorePluginManager.getInstance().readPluginData("com.tencent.qqgamemi.plugin.core", cmd, args, null, callback);
            } else {
                Log.i(TAG, "invokeQmiReadCmd:[cmd:" + cmd + "|args:" + args + "] when ignore");
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, so callers see null rather than a throw.
            Log.e(TAG, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 从插件中读取数据
     *
     * @param pluginId
     * @param command
     * @param arg1     参数后期定义，直接传递到插件的control中去
     * @param arg2     参数后期定义，直接传递到插件的control中去
     */
    public static Object readDataFromPlugin(String pluginId, String command, Object arg1, Object arg2) {
        return readDataFromPlugin(pluginId, command, arg1, arg2, null);
    }

    /**
     * 从插件中读取数据
     *
     * @param pluginId
     * @param command
     * @param arg1     参数后期定义，直接传递到插件的control中去
     * @param arg2     参数后期定义，直接传递到插件的control中去
     * @param callback 读取插件数据后回调
     */
    public static Object readDataFromPlugin(String pluginId, String command, Object arg1, Object arg2, PluginCommander.ReadDataCallback callback) {
        // Target plugin, command, both opaque arguments and the callback are packed in this order
        // into one array for the core plugin's readDataFromPlugin command; the outer read itself
        // gets no callback.
        Object args = new Object[]{pluginId, command, arg1, arg2, callback};
        return invokeQmiReadCmd(CMD_READ_DATA_FROM_PLUGIN, args);
    }

    /**
     * @param cmd  命令关键字
     * @param args 参数，根据cmd不同而不同
     */
    static void invokeQmiWriteCmd(String cmd, Object args) {
        try {
            // Fast path: a ready plugin gets the command at once, without taking cmdLock.
            if (QmiCorePluginManager.getInstance().isCorePluginReady()) {
                Log.i(TAG, "invokeQmiWriteCmd:[cmd:" + cmd + "|args:" + args + "]");
                QmiCorePluginManager.getInstance().writePluginCommand("com.tencent.qqgamemi.plugin.core", cmd, args);
            } else {
                boolean needSend = false;
                try {
                    cmdLock.writeLock().lock();
                    // 添加命令到待发送队列前判断是否插件已安装完成，防止加入待发送队列后不会被发送
                    if (!QmiCorePluginManager.getInstance().isCorePluginReady()) {
                        Log.i(TAG, "add write cmd to pending list:[cmd:" + cmd + "|args:" + args + "]");
                        pendingCmds.add(new QmiCommand(cmd, args));
                    } else {
                        // Readiness changed between the first check and taking the lock, so the
                        // command is sent directly instead of being queued.
                        needSend = true;
                    }
                } finally {
                    cmdLock.writeLock().unlock();
                }
                // The send happens after the lock is released, so cmdLock is not held while the
                // plugin handles the command.
                if (needSend) {
                    Log.i(TAG, "invokeQmiWriteCmd:[cmd:" + cmd + "|args:" + args + "] when ignore");
                    QmiCorePluginManager.getInstance().writePluginCommand("com.tencent.qqgamemi.plugin.core", cmd, args);
                }
            }
        } catch (Exception e) {
            // Failures are only logged; a thrown exception never reaches the caller.
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * 获取已安装插件列表
     *
     * @param callback 回调函数
     */
    public static ArrayList getPluginList(final GetPluginListCallback callback) {
        // The plugin can answer both through the return value and later through this callback;
        // each result is converted separately.
        List list = (List) invokeQmiReadCmd(CMD_GET_PLUGIN_LIST, null, new PluginCommander.ReadDataCallback() {
            @Override
            public void onReadDataFinish(Object data) {
                // A null callback, as getPluginVersionCode passes, simply drops the asynchronous
                // result.
                if (callback != null) {
                    callback.onGetPluginListFinish(convertSimplePluginInfo((List) data));
                }
            }
        });
        // Null when the plugin is not ready or returned no list.
        return convertSimplePluginInfo(list);
    }

    /**
     * Builds a new list with one SimplePluginInfo per non-null entry, so [a, null, b] becomes two
     * items. A null input returns null, not an empty list.
     */
    static ArrayList convertSimplePluginInfo(List list) {
        if (list != null) {
            ArrayList result = new ArrayList();
            Iterator it = list.iterator();
            while (it.hasNext()) {
                // Every element is cast to PluginInfo, so an element of any other type throws
                // ClassCastException here.
                PluginInfo info = (PluginInfo) it.next();
                if (info != null) {
                    result.add(new SimplePluginInfo(info));
                }
            }
            return result;
        }
        return null;
    }

    /**
     * 获取插件版本号
     *
     * @param pluginId 插件id
     * @return 返回插件版本号，若未找到则返回0
     */
    public static int getPluginVersionCode(String pluginId) {
        // Stays 0 when pluginId is empty or no installed plugin matches.
        int findVersion = 0;
        if (!TextUtils.isEmpty(pluginId)) {
            // Only the synchronous result is used; no callback is registered.
            ArrayList<SimplePluginInfo> list = getPluginList(null);
            // The manager's installed list is consulted only when the plugin list is null or
            // empty; a non-empty list with no match returns 0 without falling back.
            if (list != null && list.size() > 0) {
                for (SimplePluginInfo info : list) {
                    if (info != null) {
                        // Ids are compared ignoring case, and the first match wins.
                        if (pluginId.equalsIgnoreCase(info.pluginId)) {
                            return info.version;
                        }
                    }
                }
            } else {
                // 如果getPluginList无结果，尝试使用pm的方式获取下
                List<PluginInfo> pluginInfoList = QmiCorePluginManager.getInstance().getInstalledPluginList();
                if (pluginInfoList != null) {
                    for (PluginInfo info : pluginInfoList) {
                        if (info != null) {
                            if (pluginId.equalsIgnoreCase(info.pluginId)) {
                                return info.version;
                            }
                        }
                    }
                }
            }
        }
        return findVersion;
    }

    /**
     * 发送暂存的命令
     */
    static void sendPendingCmds() {
        ArrayList cmds = null;
        try {
            // Copying and clearing happen together under the write lock, so each queued command is
            // taken exactly once. Commands queued after this point wait for the next drain.
            cmdLock.writeLock().lock();
            cmds = new ArrayList(pendingCmds);
            pendingCmds.clear();
        } finally {
            cmdLock.writeLock().unlock();
        }
        // Replays in the order the commands were queued, each to the core plugin id, with no
        // readiness check here.
        for (Object o : cmds) {
            QmiCommand cmd = (QmiCommand) o;
            LogUtil.d("QmiSdkApi", "send pending cmd:" + cmd.cmd);
            QmiCorePluginManager.getInstance().writePluginCommand("com.tencent.qqgamemi.plugin.core", cmd.cmd, cmd.args);
        }
    }

    /**
     * Set once, from the first non-null context passed to init, and never replaced afterwards
     * within this class.
     */
    public static Context appContext;

    /**
     * 封装sdk前先初始化插件
     *
     * @param context
     */
    private static void init(Context context) {
        // Catches Throwable, so even errors from manager setup are only logged, and the caller's
        // command still goes through invokeQmiWriteCmd.
        try {
            Log.i(TAG, "QmiSdkApi init --> context:" + context);
            // Stores the application context rather than the given one, so an Activity passed here
            // is not held in the static field.
            if (appContext == null && context != null) {
                appContext = context.getApplicationContext();
            }
            // A null context skips manager initialization entirely.
            if (context != null)
                QmiCorePluginManager.init(context);
        } catch (Throwable throwable) {
            Log.e(TAG, "QmiSdkApi init error! " + throwable.getMessage(), throwable);
        }
    }

    /**
     * 待发送的命令
     */
    private static class QmiCommand {
        /**
         * Holds one write command and its argument until sendPendingCmds replays it.
         */
        QmiCommand(String cmd, Object args) {
            this.cmd = cmd;
            this.args = args;
        }

        String cmd;
        Object args;
    }

    /**
     * 获取sdk versionCode
     */
    public static int getVersionCode() {
        // Hard-coded SDK version values, returned without asking the plugin.
        return 455;
    }

    /**
     * 获取sdk versionName
     */
    public static String getVersionName() {
        return "1.5.1.24";
    }

    /**
     * Operation codes as int constants. The values are not sequential, so code should compare
     * against these names rather than ranges.
     */
    public static interface QmiOperation {
        /**
         * 登录
         */
        public static final int OPERATION_LOGIN = 200;
        /**
         * 注销
         */
        public static final int OPERATION_LOGOUT = 201;
        /**
         * 更新游戏信息
         */
        public static final int OPERATION_UPDATE_GAMEINFO = 140;

        /**
         * 登录
         */
        public static final int OPERATION_MSDK_LOGIN = 230;

        /**
         * 注销
         */
        public static final int OPERATION_MSDK_LOGOUT = 231;
        /**
         * 唤醒功能
         */
        public static final int OPERATION_WAKEUP = 240;

        /**
         * 获取QIMEI
         */
        public static final int OPERATION_GETQIMEI = 220;
    }
}
