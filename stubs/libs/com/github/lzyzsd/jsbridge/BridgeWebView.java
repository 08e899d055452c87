// Stand-in for JsBridge's com.github.lzyzsd.jsbridge.BridgeWebView (served only from JitPack/JCenter, not reachable).
// Keeps the Java side of the bridge: the registered handlers and the default handler, the page's calls delivered to
// them with the answer returned to the page, and the app's calls to the page with their pending answers. The page's
// script cannot run here, so the page side is played through dispatchFromPage / getMessagesToPage / respondFromPage.
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** A message the app sent to the page: the page handler's name and the data. */
    public static final class PageMessage {
        public final String handlerName;
        public final String data;
        final CallBackFunction callback;

        PageMessage(String handlerName, String data, CallBackFunction callback) {
            this.handlerName = handlerName;
            this.data = data;
            this.callback = callback;
        }
    }

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private BridgeHandler defaultHandler = new DefaultHandler();
    private final List<PageMessage> messagesToPage = new ArrayList<>();
    private final List<PageMessage> awaitingAnswer = new ArrayList<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /** Sends a call to the page's handler; the page's answer later reaches callBack. */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        PageMessage m = new PageMessage(handlerName, data, callBack);
        messagesToPage.add(m);
        if (callBack != null) {
            awaitingAnswer.add(m);
        }
    }

    /** The page side: a call from the page to the named handler (the default handler when none is registered). */
    public void dispatchFromPage(String handlerName, String data, final CallBackFunction pageCallback) {
        BridgeHandler h = handlerName == null ? null : handlers.get(handlerName);
        if (h == null) {
            h = defaultHandler;
        }
        if (h == null) {
            return;
        }
        h.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String answer) {
                if (pageCallback != null) {
                    pageCallback.onCallBack(answer);
                }
            }
        });
    }

    /** The messages the app has sent to the page, oldest first. */
    public List<PageMessage> getMessagesToPage() {
        return Collections.unmodifiableList(new ArrayList<>(messagesToPage));
    }

    /** The page side: answers the oldest unanswered message sent to the named page handler. */
    public boolean respondFromPage(String handlerName, String answer) {
        for (PageMessage m : awaitingAnswer) {
            if (m.handlerName == null ? handlerName == null : m.handlerName.equals(handlerName)) {
                awaitingAnswer.remove(m);
                m.callback.onCallBack(answer);
                return true;
            }
        }
        return false;
    }
}
