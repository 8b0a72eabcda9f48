// Stand-in for Google Play services' App Indexing AppIndex: the library is not served and talks to
// the Google Play services app, which no device here has. Only the API name the app adds to its
// GoogleApiClient; nothing is indexed.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {
    public static final Api<Void> API = new Api<Void>("AppIndex.API");

    private AppIndex() {
    }
}
