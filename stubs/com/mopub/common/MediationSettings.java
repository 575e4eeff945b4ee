// Stand-in for the MoPub SDK's mediation settings marker type.
package com.mopub.common;

public interface MediationSettings {
}
