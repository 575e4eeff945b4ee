// Stand-in for the Answers SDK's custom event: a named event with custom attributes.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent {

    private final String name;

    public CustomEvent(String name) {
        this.name = name;
    }

    @Override
    public CustomEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public CustomEvent putCustomAttribute(String key, Number value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "CustomEvent " + name + " " + attributes;
    }
}
