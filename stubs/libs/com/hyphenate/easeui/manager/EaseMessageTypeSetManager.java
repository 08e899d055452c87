// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.manager;

import java.util.ArrayList;
import java.util.List;

/** The message row delegates the app registers, and the one used when none matches. */
public class EaseMessageTypeSetManager {
    private static final EaseMessageTypeSetManager INSTANCE = new EaseMessageTypeSetManager();
    private final List<Class<?>> types = new ArrayList<>();
    private Class<?> defaultType;

    public static EaseMessageTypeSetManager getInstance() {
        return INSTANCE;
    }

    public synchronized EaseMessageTypeSetManager addMessageType(Class<?> type) {
        if (!types.contains(type)) types.add(type);
        return this;
    }

    public synchronized EaseMessageTypeSetManager setDefaultMessageType(Class<?> type) {
        defaultType = type;
        return this;
    }
}
