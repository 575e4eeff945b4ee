// Stand-in for the MoPub SDK's privacy manager: GDPR does not apply (there is no consent server here), so no vendor has consent.
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private final ConsentData consentData = new ConsentData();

    public Boolean gdprApplies() {
        return false;
    }

    public ConsentData getConsentData() {
        return consentData;
    }
}
