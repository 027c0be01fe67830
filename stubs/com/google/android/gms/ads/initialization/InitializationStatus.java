// Plain stand-in for the ad SDK (com.google.android.gms.ads), which is not served: no ad ever loads.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
