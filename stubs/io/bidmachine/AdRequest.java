// Stand-in for the BidMachine SDK's ad request: request() reports success on the main looper with an auction result (price settable by a test through AuctionResult.setNextPrice).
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

    @SuppressWarnings("unchecked")
    public void request(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            auctionResult = new AuctionResult();
            if (listener != null) listener.onRequestSuccess((SelfType) this, auctionResult);
        });
    }
}
