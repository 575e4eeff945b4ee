// Stand-in for the Answers analytics SDK: each logged event becomes one Log line (tag "Answers").
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static Answers instance;

    public static Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    private void log(String method, AnswersEvent<?> event) {
        Log.i("Answers", method + ": " + event);
    }

    public void logContentView(ContentViewEvent event) { log("logContentView", event); }
    public void logPurchase(PurchaseEvent event) { log("logPurchase", event); }
    public void logAddToCart(AddToCartEvent event) { log("logAddToCart", event); }
    public void logStartCheckout(StartCheckoutEvent event) { log("logStartCheckout", event); }
    public void logShare(ShareEvent event) { log("logShare", event); }
    public void logRating(RatingEvent event) { log("logRating", event); }
    public void logSignUp(SignUpEvent event) { log("logSignUp", event); }
    public void logLogin(LoginEvent event) { log("logLogin", event); }
    public void logInvite(InviteEvent event) { log("logInvite", event); }
    public void logLevelStart(LevelStartEvent event) { log("logLevelStart", event); }
    public void logLevelEnd(LevelEndEvent event) { log("logLevelEnd", event); }
    public void logCustom(CustomEvent event) { log("logCustom", event); }
}
