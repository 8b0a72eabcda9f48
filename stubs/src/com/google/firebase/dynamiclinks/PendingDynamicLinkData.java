// Stand-in for Firebase Dynamic Links' PendingDynamicLinkData: Firebase is not served and its link
// service is not rebuilt. The deep link that an opening Intent carried (see FirebaseDynamicLinks).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class PendingDynamicLinkData {
    private final Uri link;

    PendingDynamicLinkData(Uri link) {
        this.link = link;
    }

    public Uri getLink() {
        return link;
    }
}
