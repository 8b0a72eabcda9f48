// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks: Firebase is not served and its link
// service is not rebuilt. A dynamic link opens the app with the link as the Intent's data
// (e.g. https://x.example/?link=<encoded deep link>&apn=...); getDynamicLink completes at once with
// the deep link in that data's "link" query parameter, or with null when the Intent has no data,
// the data is not hierarchical or has no "link" parameter. Listeners run on the main thread, as
// with any Task. createDynamicLink: see DynamicLink.Builder.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        TaskCompletionSource<PendingDynamicLinkData> source = new TaskCompletionSource<PendingDynamicLinkData>();
        Uri data = intent == null ? null : intent.getData();
        String link = data != null && data.isHierarchical() ? data.getQueryParameter("link") : null;
        source.setResult(link == null ? null : new PendingDynamicLinkData(Uri.parse(link)));
        return source.getTask();
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
