// Stand-in for the BidMachine SDK's ad request: request() reports success on the main looper with an auction result (price settable by a test through AuctionResult.setNextPrice), or the outcome a test set.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public abstract class AdRequest<SelfType extends AdRequest<SelfType>> {

    public interface AdRequestListener<T> {
        void onRequestSuccess(T request, AuctionResult auctionResult);
        void onRequestFailed(T request, BMError error);
        void onRequestExpired(T request);
    }

    protected AdRequestListener<SelfType> listener;
    AuctionResult auctionResult;
    private static String nextOutcome = "success";

    /** For tests: how the next requests end: "success", "empty" (won, but nothing to fetch), "fail" or "expired". */
    public static void setNextOutcome(String outcome) {
        nextOutcome = outcome;
    }

    @SuppressWarnings("unchecked")
    public void request(Context context) {
        final String outcome = nextOutcome;
        new Handler(Looper.getMainLooper()).post(() -> {
            AuctionResult result = new AuctionResult();
            if (outcome.equals("success")) auctionResult = result;
            if (listener == null) return;
            if (outcome.equals("fail")) listener.onRequestFailed((SelfType) this, new BMError("no bid"));
            else if (outcome.equals("expired")) listener.onRequestExpired((SelfType) this);
            else listener.onRequestSuccess((SelfType) this, result);
        });
    }
}
