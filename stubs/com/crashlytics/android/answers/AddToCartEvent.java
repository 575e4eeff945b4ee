// Stand-in for the Answers SDK's add-to-cart event.
package com.crashlytics.android.answers;

import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {

    public AddToCartEvent putCurrency(Currency value) {
        attributes.put("currency", value);
        return this;
    }
}
