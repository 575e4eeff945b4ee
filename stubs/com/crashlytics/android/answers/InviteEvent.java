// Stand-in for the Answers SDK's invite event.
package com.crashlytics.android.answers;

public class InviteEvent extends AnswersEvent<InviteEvent> {

    public InviteEvent putMethod(String value) {
        attributes.put("method", value);
        return this;
    }
}
