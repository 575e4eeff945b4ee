// Stand-in for Google Mobile Ads' banner view: only used as a field type; no Google ads are shown here.
package com.google.android.gms.ads;

public class AdView {
}
