// Stand-in for the Answers SDK's event base: holds the attributes put on an event, in order.
// Typed by the event class, so a chain of puts keeps the event's own setters.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class AnswersEvent<T extends AnswersEvent<T>> {

    final Map<String, Object> attributes = new LinkedHashMap<>();

    /**
     * The key and value are stored without any check, while Answers validates custom attributes
     * first and drops the ones it rejects, such as null keys or values.
     */
    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return (T) this;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + attributes;
    }
}
