// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.push;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

/** The vendor push channels the app asks for (FCM is switched on through EMOptions.setUseFCM). */
public class EMPushConfig {
    private final Set<EMPushType> enabled;

    private EMPushConfig(Set<EMPushType> enabled) {
        this.enabled = enabled;
    }

    public static class Builder {
        private final Set<EMPushType> enabled = EnumSet.of(EMPushType.NORMAL);

        public Builder(Context context) {
        }

        public Builder enableHWPush() {
            enabled.add(EMPushType.HMSPUSH);
            return this;
        }

        public EMPushConfig build() {
            return new EMPushConfig(EnumSet.copyOf(enabled));
        }
    }
}
