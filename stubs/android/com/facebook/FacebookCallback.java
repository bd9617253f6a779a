// Stand-in for the Facebook SDK FacebookCallback, written for this app: the Facebook SDK and its
// sign-in service cannot be had here.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
