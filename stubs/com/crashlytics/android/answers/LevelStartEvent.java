// Stand-in for the Answers SDK's level start event.
package com.crashlytics.android.answers;

public class LevelStartEvent extends AnswersEvent<LevelStartEvent> {

    public LevelStartEvent putLevelName(String value) {
        attributes.put("levelName", value);
        return this;
    }
}
