// Stand-in for Umeng push's com.umeng.message.entity.UMessage (the served push 6.0.1 lacks the API the project calls,
// and its service cannot be reached). A push message parsed from its JSON: msg_id, display_type, the "body" object
// (title, text, custom, after_open, activity, url) and the "extra" key/value object.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String custom;
    public String after_open;
    public String activity;
    public String url;
    public Map<String, String> extra;

    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.optJSONObject("body");
        if (body != null) {
            title = body.optString("title");
            text = body.optString("text");
            custom = body.optString("custom");
            after_open = body.optString("after_open");
            activity = body.optString("activity");
            url = body.optString("url");
        }
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            Map<String, String> m = new HashMap<>();
            for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
                String k = it.next();
                m.put(k, ex.getString(k));
            }
            extra = m;
        } else {
            extra = Collections.emptyMap();
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
