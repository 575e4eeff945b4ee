// Stand-in for the BidMachine SDK's ad formats named in network configs.
package io.bidmachine;

public enum AdsFormat {
    Banner_320x50, Banner_728x90, InterstitialStatic, InterstitialVideo
}
