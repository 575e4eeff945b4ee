// Stand-in for the Crashlytics native-crash kit: only handed to Fabric.with; there is no native code here.
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
