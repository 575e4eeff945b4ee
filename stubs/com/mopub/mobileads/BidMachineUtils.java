// Stand-in for BidMachine's MoPub adapter utilities: joins bid params into MoPub keywords ("key:value,key:value").
package com.mopub.mobileads;

import java.util.Map;

public class BidMachineUtils {

    public static String toMoPubKeywords(Map<String, String> params) {
        StringBuilder keywords = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (keywords.length() > 0) keywords.append(',');
            keywords.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return keywords.toString();
    }
}
