// A plain stand-in for the Facebook SDK's GraphUser, which can't be had here (a sign-in
// service): the profile fields of the signed-in account.
package com.facebook.model;

import java.util.Map;

public interface GraphUser {

	Map<String, Object> asMap();
}
