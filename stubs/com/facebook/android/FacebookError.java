// A plain stand-in for the Facebook SDK's FacebookError, which can't be had here (a sign-in
// service): only the type is used.
package com.facebook.android;

public class FacebookError extends RuntimeException {
}
