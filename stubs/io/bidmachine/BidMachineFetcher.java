// Stand-in for the BidMachine SDK's fetcher: turns a won request into MoPub params, the price rounded down to the set step as "bm_pf".
package io.bidmachine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.Map;

public class BidMachineFetcher {

    private static double priceRounding = 0;

    public static void setPriceRounding(double rounding) {
        priceRounding = rounding;
    }

    /** null when the request has no auction result yet. A step of 0 or less leaves the price as is. */
    public static Map<String, String> fetch(AdRequest<?> request) {
        if (request.auctionResult == null) return null;
        BigDecimal price = BigDecimal.valueOf(request.auctionResult.getPrice());
        if (priceRounding > 0) {
            BigDecimal step = BigDecimal.valueOf(priceRounding);
            price = price.divide(step, 0, RoundingMode.FLOOR).multiply(step);
        }
        Map<String, String> params = new HashMap<>();
        params.put("bm_pf", price.toPlainString());
        return params;
    }
}
