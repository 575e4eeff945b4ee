// Stand-in for the MoPub SDK's privacy manager: GDPR does not apply (there is no consent server here) unless a test says so; consent data is the vendor list it was given.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean gdprApplies = false;
    private final ConsentData consentData = new ConsentData();

    /** For tests: make GDPR apply, with the IAB vendor list the user consented to. */
    public void setGdprApplies(boolean applies, String consentedVendorListIabFormat) {
        gdprApplies = applies;
        consentData.consentedVendorListIabFormat = consentedVendorListIabFormat;
    }

    public Boolean gdprApplies() {
        return gdprApplies;
    }

    public ConsentData getConsentData() {
        return consentData;
    }
}
