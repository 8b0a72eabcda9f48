// Stand-in for Google Play services' Api: the client libraries that define APIs only talk to the
// Google Play services app, which no device here has. Names an API added to a GoogleApiClient;
// O is the type of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
