// Stand-in for the Answers SDK's sign-up event.
package com.crashlytics.android.answers;

public class SignUpEvent extends AnswersEvent<SignUpEvent> {

    public SignUpEvent putMethod(String value) {
        attributes.put("method", value);
        return this;
    }

    public SignUpEvent putSuccess(boolean value) {
        attributes.put("success", value);
        return this;
    }
}
