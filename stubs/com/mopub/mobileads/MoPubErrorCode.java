// Stand-in for the MoPub SDK's error codes: the one reason the stand-in reports a failed load.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    MISSING_AD_UNIT_ID
}
