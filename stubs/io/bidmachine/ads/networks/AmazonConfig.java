// Stand-in for BidMachine's Amazon network config: an app key and a slot id per ad format.
package io.bidmachine.ads.networks;

import io.bidmachine.AdsFormat;

import java.util.EnumMap;
import java.util.Map;

public class AmazonConfig {
    private final String appKey;
    private final Map<AdsFormat, String> slots = new EnumMap<>(AdsFormat.class);

    public AmazonConfig(String appKey) {
        this.appKey = appKey;
    }

    public AmazonConfig withMediationConfig(AdsFormat format, String slotUuid) {
        slots.put(format, slotUuid);
        return this;
    }

    @Override
    public String toString() {
        return "Amazon(" + appKey + ", " + slots + ")";
    }
}
