/*
 * Receives the result of each HttpHelper request: either the parsed JSON body, or an error code
 * with its message.
 */
package com.renrevik.business.main.base.http;

import org.json.JSONObject;

public interface HttpJsonCallback {
	void onSuccess(JSONObject result);
	void onError(int errorCode, String errorMsg);
}
