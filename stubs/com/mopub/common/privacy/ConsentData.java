// Stand-in for the MoPub SDK's consent data: the IAB vendor list the user consented to.
package com.mopub.common.privacy;

public class ConsentData {
    String consentedVendorListIabFormat = "";

    public String getConsentedVendorListIabFormat() {
        return consentedVendorListIabFormat;
    }
}
