// Stand-in for BidMachine's MoPub adapter settings: carries the fetched bid params to a rewarded video load.
package com.mopub.mobileads;

import com.mopub.common.MediationSettings;

import java.util.Map;

public class BidMachineMediationSettings implements MediationSettings {
    private final Map<String, String> params;

    public BidMachineMediationSettings(Map<String, String> params) {
        this.params = params;
    }

    @Override
    public String toString() {
        return "BidMachineMediationSettings" + params;
    }
}
