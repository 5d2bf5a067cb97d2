// Stand-in for Google Play services' Result (Play services are not here).
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
