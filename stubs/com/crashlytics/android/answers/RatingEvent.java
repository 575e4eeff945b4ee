// Stand-in for the Answers SDK's rating event.
package com.crashlytics.android.answers;

public class RatingEvent extends AnswersEvent<RatingEvent> {

    public RatingEvent putRating(int value) {
        attributes.put("rating", value);
        return this;
    }

    public RatingEvent putContentName(String value) {
        attributes.put("contentName", value);
        return this;
    }
}
