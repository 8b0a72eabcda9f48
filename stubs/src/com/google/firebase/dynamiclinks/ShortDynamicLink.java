// Stand-in for Firebase Dynamic Links' ShortDynamicLink: Firebase is not served and no link
// shortener is rebuilt; the "short" link is the long link itself (see DynamicLink.Builder).
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public final class ShortDynamicLink {
    private final Uri shortLink;
    private final Uri previewLink;

    ShortDynamicLink(Uri shortLink, Uri previewLink) {
        this.shortLink = shortLink;
        this.previewLink = previewLink;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public Uri getPreviewLink() {
        return previewLink;
    }
}
