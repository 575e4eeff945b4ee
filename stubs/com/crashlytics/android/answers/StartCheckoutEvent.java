// Stand-in for the Answers SDK's start-checkout event.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {

    public StartCheckoutEvent putTotalPrice(BigDecimal value) {
        attributes.put("totalPrice", value);
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency value) {
        attributes.put("currency", value);
        return this;
    }

    public StartCheckoutEvent putItemCount(int value) {
        attributes.put("itemCount", value);
        return this;
    }
}
