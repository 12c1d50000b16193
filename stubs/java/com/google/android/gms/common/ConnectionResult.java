// Stand-in for the Play Services ConnectionResult.
package com.google.android.gms.common;

public class ConnectionResult {
}
