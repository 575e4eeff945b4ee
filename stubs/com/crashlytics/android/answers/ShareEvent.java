// Stand-in for the Answers SDK's share event.
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent<ShareEvent> {

    public ShareEvent putMethod(String value) {
        attributes.put("method", value);
        return this;
    }

    public ShareEvent putContentName(String value) {
        attributes.put("contentName", value);
        return this;
    }

    public ShareEvent putContentType(String value) {
        attributes.put("contentType", value);
        return this;
    }

    public ShareEvent putContentId(String value) {
        attributes.put("contentId", value);
        return this;
    }
}
