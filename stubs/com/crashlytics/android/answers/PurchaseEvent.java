// Stand-in for the Answers SDK's purchase event.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {

    public PurchaseEvent putItemPrice(BigDecimal value) {
        attributes.put("itemPrice", value);
        return this;
    }

    public PurchaseEvent putCurrency(Currency value) {
        attributes.put("currency", value);
        return this;
    }

    public PurchaseEvent putItemName(String value) {
        attributes.put("itemName", value);
        return this;
    }

    public PurchaseEvent putItemType(String value) {
        attributes.put("itemType", value);
        return this;
    }

    public PurchaseEvent putItemId(String value) {
        attributes.put("itemId", value);
        return this;
    }

    public PurchaseEvent putSuccess(boolean value) {
        attributes.put("success", value);
        return this;
    }
}
