// Stand-in for the project's customised EaseIMKit: no registry serves that customised kit, and the IM SDK
// under it cannot load here (Android-only native libraries) nor reach its service; this sits on the
// com.hyphenate stand-in, which talks to the IM part of the backend stand-in (stubs/server).
package com.hyphenate.easeui.delegate;

/** Message row delegate the app registers with EaseMessageTypeSetManager. */
public class ChatNeedAdapterDelegate {
}
