// Stand-in for the Facebook SDK FacebookException, written for this app: the Facebook SDK and its
// sign-in service cannot be had here.
package com.facebook;

public class FacebookException extends RuntimeException {
}
