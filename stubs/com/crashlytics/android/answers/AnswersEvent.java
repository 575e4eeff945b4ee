// Stand-in for the Answers SDK's event base: holds the attributes put on an event, in order.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnswersEvent {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    public AnswersEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    public AnswersEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + attributes;
    }
}
