// Stand-in for the MoPub SDK's reward of a completed rewarded video (the caller only passes it along).
package com.mopub.common;

public class MoPubReward {
}
