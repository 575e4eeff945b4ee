// Stand-in for the BidMachine SDK's rewarded request and its builder.
package io.bidmachine.rewarded;

import io.bidmachine.AdRequest;

public class RewardedRequest extends AdRequest<RewardedRequest> {

    public static class Builder {
        private final RewardedRequest request = new RewardedRequest();

        public Builder setListener(AdRequestListener<RewardedRequest> listener) {
            request.listener = listener;
            return this;
        }

        public RewardedRequest build() {
            return request;
        }
    }
}
