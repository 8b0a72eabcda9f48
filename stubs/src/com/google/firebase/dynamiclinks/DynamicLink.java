// Stand-in for Firebase Dynamic Links' DynamicLink (its Builder): Firebase is not served and no
// link shortener is rebuilt. buildShortDynamicLink completes at once with the long link given to
// setLongLink as both the short and the preview link (it fails with IllegalStateException when no
// long link was set); listeners run on the main thread, as with any Task.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class DynamicLink {
    private DynamicLink() {
    }

    public static final class Builder {
        private Uri longLink;

        Builder() {
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<ShortDynamicLink>();
            if (longLink == null) {
                source.setException(new IllegalStateException("no long link set"));
            } else {
                source.setResult(new ShortDynamicLink(longLink, longLink));
            }
            return source.getTask();
        }
    }
}
