// Stand-in for Google Play services maps' RuntimeRemoteException: no Google Play services app here
// to fail a remote call; kept as the unchecked exception the app catches around place results.
package com.google.android.gms.maps.model;

public final class RuntimeRemoteException extends RuntimeException {
    public RuntimeRemoteException(String message) {
        super(message);
    }
}
