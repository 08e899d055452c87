// Stand-in for Huawei HMS push's com.huawei.hms.push.RemoteMessage (com.huawei.hms:push is not served here).
// The project only passes it on; it carries the message id and its data.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String messageId;
    private final String data;

    public RemoteMessage(String messageId, String data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getData() {
        return data;
    }
}
