// Stand-in for the MoPub SDK's rewarded video manager: only its request parameters (the keywords of a load).
package com.mopub.mobileads;

public class MoPubRewardedVideoManager {

    public static class RequestParameters {
        public final String mKeywords;

        public RequestParameters(String keywords) {
            mKeywords = keywords;
        }
    }
}
