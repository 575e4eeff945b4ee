// Stand-in for the Answers SDK's level end event.
package com.crashlytics.android.answers;

public class LevelEndEvent extends AnswersEvent<LevelEndEvent> {

    public LevelEndEvent putLevelName(String value) {
        attributes.put("levelName", value);
        return this;
    }

    public LevelEndEvent putScore(int value) {
        attributes.put("score", value);
        return this;
    }

    public LevelEndEvent putSuccess(boolean value) {
        attributes.put("success", value);
        return this;
    }
}
