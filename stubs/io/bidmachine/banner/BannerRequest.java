// Stand-in for the BidMachine SDK's banner request and its builder.
package io.bidmachine.banner;

import io.bidmachine.AdRequest;

public class BannerRequest extends AdRequest<BannerRequest> {

    /**
     * Only toString reads the size; the BidMachine SDK asks for a banner of it.
     */
    private BannerSize size;

    @Override
    public String toString() {
        return "BannerRequest(" + size + ")";
    }

    public static class Builder {
        private final BannerRequest request = new BannerRequest();

        public Builder setSize(BannerSize size) {
            request.size = size;
            return this;
        }

        public Builder setListener(AdRequestListener<BannerRequest> listener) {
            request.listener = listener;
            return this;
        }

        public BannerRequest build() {
            return request;
        }
    }
}
