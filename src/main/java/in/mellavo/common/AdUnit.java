/*
 * An immutable value holding one ad placement's name, ad unit id and psAdType, with a toString for
 * logs.
 */
package in.mellavo.common;

/**
 * One MoPub placement: its name, its MoPub ad unit id and its psAdType (0 to 3; 3 is a rewarded
 * interstitial).
 */
public class AdUnit {

    private final String name;
    private final String adUnitId;
    private final int psAdType;

    public AdUnit(String name, String adUnitId, int psAdType) {
        this.name = name;
        this.adUnitId = adUnitId;
        this.psAdType = psAdType;
    }

    public String getName() {
        return name;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getPsAdType() {
        return psAdType;
    }

    @Override
    public String toString() {
        // Name banner, id abc and type 0 print as banner(abc, 0).
        return name + "(" + adUnitId + ", " + psAdType + ")";
    }
}
