/*
 * Lazily creates one ChatService shared through a static field; the first caller's context is used
 * and later contexts are ignored.
 */
package com.talberel.service.module.im.service;

import android.content.Context;

public class ServiceManager {


    private static ChatService sChatManager;

    public static ChatService getChatManager(Context context) {
        if (sChatManager == null)
            sChatManager = new ChatService(context);
        return sChatManager;
    }

}
