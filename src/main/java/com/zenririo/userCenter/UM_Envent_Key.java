/*
 * Sends a click event to the Umeng game analytics agent, using the enum constant's name as the
 * event id, for example "UserEntranceClick". Renaming a constant changes the id that is sent.
 */
package com.zenririo.userCenter;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

/**
 * The user center's analytics events.
 */
public class UM_Envent_Key {

    public enum UM_Event_ClickOP {
        UserEntranceClick,
    }

    public static void UM_AllClickOP(Context context, UM_Event_ClickOP op) {
        UMGameAgent.onEvent(context, op.name());
    }
}
