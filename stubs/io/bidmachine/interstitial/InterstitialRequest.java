// Stand-in for the BidMachine SDK's interstitial request and its builder.
package io.bidmachine.interstitial;

import io.bidmachine.AdRequest;

public class InterstitialRequest extends AdRequest<InterstitialRequest> {

    public static class Builder {
        private final InterstitialRequest request = new InterstitialRequest();

        public Builder setListener(AdRequestListener<InterstitialRequest> listener) {
            request.listener = listener;
            return this;
        }

        public InterstitialRequest build() {
            return request;
        }
    }
}
