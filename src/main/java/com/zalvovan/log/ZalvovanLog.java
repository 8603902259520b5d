package com.zalvovan.log;

import com.zalvovan.core.LogImpl;

import java.util.HashMap;
import java.util.Map;

public class ZalvovanLog {
    private static final int LOG_ID = 1;
    private static final int BUDDY_LIST = 2;

    /** Logs how many of a channel's friends play the game and how many can be invited. */
    public static void getBuddyList(int friends, int invitableFriends, String channel) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("friends", friends);
        data.put("invitableFriends", invitableFriends);
        data.put("channel", channel);
        LogImpl.getInstance().sendPlatformLog(LOG_ID, BUDDY_LIST, data);
    }
}
