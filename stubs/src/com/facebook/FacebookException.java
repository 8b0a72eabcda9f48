// Stand-in for the Facebook SDK's FacebookException: the SDK is not used here; the unchecked error
// a FacebookCallback receives when a login result cannot be read.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
