// Stand-in for the MoPub SDK's consent data: the IAB vendor list the user consented to (none here).
package com.mopub.common.privacy;

public class ConsentData {
    private final String consentedVendorListIabFormat = "";

    public String getConsentedVendorListIabFormat() {
        return consentedVendorListIabFormat;
    }
}
