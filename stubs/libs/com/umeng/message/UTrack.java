// Stand-in for Umeng push's com.umeng.message.UTrack (served push 6.0.1 has only getInstance(Context); the statistics
// server cannot be reached). Records the message clicks it is told of, which the SDK would report.
package com.umeng.message;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

    private static final UTrack INSTANCE = new UTrack();
    private final List<UMessage> clicks = new ArrayList<>();

    public static UTrack getInstance() {
        return INSTANCE;
    }

    public synchronized void trackMsgClick(UMessage msg) {
        if (msg != null) {
            clicks.add(msg);
        }
    }

    /** The clicked messages recorded so far, oldest first. */
    public synchronized List<UMessage> getTrackedClicks() {
        return new ArrayList<>(clicks);
    }
}
