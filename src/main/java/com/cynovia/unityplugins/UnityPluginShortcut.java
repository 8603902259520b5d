/*
 * Publishes three dynamic launcher shortcuts. Each one opens SRNativeActivity with a
 * "shortcutScene" string extra that the receiving activity reads to pick a scene. The static
 * isCreated flag makes create do its work at most once per process. Separately, selectShortCut is
 * a plain string slot: SetItemType writes it and GetItemType reads it, and create never touches
 * it.
 */
package com.cynovia.unityplugins;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zalvovan.mherosgb.SRNativeActivity;
import com.tencent.tmgp.mff.R;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

public class UnityPluginShortcut
{
    /**
     * Starts as "0" and changes only through SetItemType, so GetItemType returns "0" until a
     * caller sets a value.
     */
    static String selectShortCut = "0";
    /**
     * Process-wide guard read and written only by create; nothing resets it.
     */
    static boolean isCreated = false;

    /**
     * ShortcutManager needs API 25. The annotation adds no runtime version check, so callers must
     * invoke create only on API 25 or later.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    static public void create()
    {
        // The flag is set before any shortcut work, so if a later call throws, create will not
        // retry on the next call.
        if ( isCreated ) return ;
        isCreated = true;
        Activity activity = UnityPlayer.currentActivity;
        Context context = activity.getApplicationContext();
        //ShortcutManager 객체 가져오기
        ShortcutManager shortcutManager = activity.getSystemService(ShortcutManager.class);
        //상점으로 이동하는 아이콘
        Intent intent1 = new Intent(Intent.ACTION_MAIN);
        intent1.addCategory(Intent.CATEGORY_LAUNCHER);
        // The explicit component sends the shortcut straight to SRNativeActivity instead of
        // letting the launcher resolve MAIN/LAUNCHER.
        intent1.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        // With SINGLE_TOP, if SRNativeActivity is already on top, it receives this intent through
        // onNewIntent instead of a new instance being created.
        intent1.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The receiving activity reads this extra to decide where to go. The other two shortcuts
        // differ only in this value, the id, the label and the icon.
        intent1.putExtra("shortcutScene", "22");

        ShortcutInfo shortcut1 = new ShortcutInfo.Builder(context, "id1")
                .setShortLabel("Shop Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_shop))
                .setIntent(intent1)
                .build();
        //미션으로 이동하는 아이콘
        Intent intent2 = new Intent(Intent.ACTION_MAIN);
        intent2.addCategory(Intent.CATEGORY_LAUNCHER);
        intent2.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent2.putExtra("shortcutScene", "121");

        ShortcutInfo shortcut2 = new ShortcutInfo.Builder(context, "id2")
                .setShortLabel("Ranking Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_mission))
                .setIntent(intent2)
                .build();

        //영웅으로 이동하는 아이콘
        Intent intent3 = new Intent(Intent.ACTION_MAIN);
        intent3.addCategory(Intent.CATEGORY_LAUNCHER);
        intent3.setComponent(new ComponentName(activity.getApplicationContext(), SRNativeActivity.class));
        intent3.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent3.putExtra("shortcutScene", "7");

        ShortcutInfo shortcut3 = new ShortcutInfo.Builder(context, "id3")
                .setShortLabel("Hero Scene")
                .setIcon(Icon.createWithResource(context, R.drawable.shortcut_hero))
                .setIntent(intent3)
                .build();

        // setDynamicShortcuts replaces the whole dynamic set, so ids id1–id3 are overwritten
        // rather than duplicated if this ever runs again.
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut1, shortcut2, shortcut3));
    }

    static public void SetItemType(String type)
    {
        selectShortCut = type;
    }

    static public String GetItemType()
    {
        return selectShortCut;
    }
}
