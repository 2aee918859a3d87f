// A plain stand-in for Play services' Api that lets the app's code run: names an API a
// GoogleApiClient is built with.
package com.google.android.gms.common.api;

public class Api {
}
