// Stand-in for the Answers SDK's content view event.
package com.crashlytics.android.answers;

public class ContentViewEvent extends AnswersEvent<ContentViewEvent> {

    public ContentViewEvent putContentName(String value) {
        attributes.put("contentName", value);
        return this;
    }
}
