// Stand-in for the Facebook SDK's FacebookCallback: the SDK is not used here; receives the outcome
// of a login (see LoginManager).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
