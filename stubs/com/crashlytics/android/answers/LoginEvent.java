// Stand-in for the Answers SDK's login event.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putMethod(String value) {
        attributes.put("method", value);
        return this;
    }

    public LoginEvent putSuccess(boolean value) {
        attributes.put("success", value);
        return this;
    }
}
