// Stand-in for the Hyphenate IM SDK: its native libraries cannot load on this JVM and the IM service
// cannot be reached here, so this client talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.chat;

/** A message's content; the service carries it as one "text" string next to the message type. */
public abstract class EMMessageBody {
    abstract String wireText();
}
