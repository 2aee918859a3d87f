package com.ixlafen.android.dealchaat.components;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import com.ixlafen.android.dealchaat.models.Category;

/**
 * 
 * @Description:  Wrapper Class to get/save the default application settings.
 *          
 * 
 */
public class UserPreferences extends PreferenceActivity { 
	 
    @Override 
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
    } 
    
    /**
     * To Read a setting from the application preference file
     * @param context
     * @param preference
     * @param defaultValue
     * @return
     */
    public static String Read(Context context, String preference, String defaultValue) 
    { 
    	// All Read/Write helpers go through the default shared preferences of the given context,
    	// so every key below lives in one file shared with the preference screen.
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getString(preference, defaultValue);
    } 
    
    /**
     * To write setting into the application preference file
     * @param context
     * @param preference
     * @param value
     */
    public static void Write(Context context, String preference, String value) 
    { 
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putString(preference, value); 
        // commit() writes synchronously and blocks until the value is on disk, so a read right
        // after this call sees the new value.
        editor.commit(); 
    }
    
    
    /**
     * To read a boolean setting from the application preference file
     * @param context
     * @param preference
     * @param defaultValue
     */
    public static boolean ReadBoolean(Context context, String preference, boolean defaultValue) 
    { 
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
        return settings.getBoolean(preference,defaultValue);
    }
    

    
    /**
     * To write setting into the application preference file
     * @param context
     * @param preference
     * @param value
     */
    public static void WriteBoolean(Context context, String preference, boolean value) 
    { 
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putBoolean(preference, value); 
        editor.commit(); 
    }
    
    
    /**
     * To Read a setting from the application preference file
     * @param context
     * @param preference
     * @param defaultValue
     * @return
     */
    public static float ReadFloat(Context context, String preference, Float defaultValue) 
    { 
    	// A key stored with another type (for example by Write as a String) makes getFloat throw
    	// ClassCastException instead of returning the default.
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
        return settings.getFloat(preference,defaultValue);
    } 
    
    
    /**
     * To write float settings into the application preference file
     * @param context
     * @param preference
     * @param value
     */
    public static void WriteFloat(Context context, String preference, Float value) 
    { 
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context); 
        SharedPreferences.Editor editor = settings.edit(); 
        editor.putFloat(preference, value); 
        editor.commit(); 
    }

    /**
	 * @param sessionId the sessionId to set
	 */
	public static void setSessionId(Context applicationContext, int sessionId) {
		// Stored as an int, so every id reads back exactly.
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(applicationContext).edit();
		editor.putInt("SESSION_ID", sessionId);
		editor.commit();
	}

	/**
	 * @return the sessionId
	 */
	public static int getSessionId(Context applicationContext) {
		// With no stored session the default 0 is returned, so callers see 0 as "no session".
		// An id that an earlier version stored as a float is still read as a number.
		Object sessionId = PreferenceManager.getDefaultSharedPreferences(applicationContext).getAll().get("SESSION_ID");
		return sessionId instanceof Number ? ((Number)sessionId).intValue() : 0;
	}
	
	/**
	 * To set the preferred location type
	 */
	public static void setPreferedLocationType(Context appcontext, String locationType) {
		Write(appcontext, "locationType", locationType);
	}
	
	/**
	 * To setprefered location of user 
	 * @param applicationContext
	 * @param location
	 */
	public static void setLocation(Context applicationContext, Location location){
		// Coordinates are narrowed to float, which keeps about 7 significant digits; 28.6139391
		// may come back as 28.613939.
		WriteFloat(applicationContext, "latitude", (float)location.getLatitude());
		WriteFloat(applicationContext, "longitude", (float)location.getLongitude());
		WriteFloat(applicationContext, "LOCATION_ACCURACY", location.getAccuracy());
		// The flag is written last, so a reader that sees it true also finds latitude, longitude
		// and accuracy already committed.
		WriteBoolean(applicationContext, "IS_PREFERRED_LOCATION_SET", true);
		
	}
	
	/**
	 * To set Location Null 
	 * @param applicationContext
	 */
	public static void clearLocationPreferences(Context applicationContext){
		// Only the flag and address are reset; the stored coordinates stay, so getLocation still
		// returns the old point after this call.
		WriteBoolean(applicationContext, "IS_PREFERRED_LOCATION_SET", false);
		Write(applicationContext, "locationAddress", "Waiting for location");
	}
	
	/**
	 * @param addressText the location's address
	 */
	public static void setLocationAddress(Context applicationContext, String addressText){
		Write(applicationContext, "locationAddress", addressText);
	}
	
	/**
	 * To fetch the address of the preferred location
	 * @param applicationContext
	 */
	public static String getLocationAddress(Context applicationContext){
		return Read(applicationContext, "locationAddress","");
	}
	
	/**
	 * To check whether a preferred location is set
	 * @param applicationContext
	 */
	public static boolean isPreferredLocationAvailable(Context applicationContext){
		return ReadBoolean(applicationContext, "IS_PREFERRED_LOCATION_SET",false);
	}
	
	
	
	
	/**
	 * To fetch preferred location user 
	 * @param applicationContext
	 */
	public static Location getLocation(Context applicationContext) throws Exception{
		try {
			Float latitude =  UserPreferences.ReadFloat(applicationContext, "latitude", (float)0.0);
			Float longitude = UserPreferences.ReadFloat(applicationContext, "longitude", (float)0.0);
			Float accuracy = UserPreferences.ReadFloat(applicationContext, "LOCATION_ACCURACY", (float)0.0);
			Location location=null;
			// A point with latitude or longitude exactly 0 (equator or prime meridian) is treated
			// as unset and gives null.
			if((latitude!= 0)&& (longitude!=0)){
				// The provider name is only a label; the coordinates come from preferences, not
				// from GPS.
				location  = new Location(LocationManager.GPS_PROVIDER);
				location.setLatitude(latitude);
				location.setLongitude(longitude);
				location.setAccuracy(accuracy);
			}
			return location;
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * To set Radius of search
	 * @param applicationContext
	 * @param radius
	 */
	public static void setRadius(Context applicationContext, float radius ) throws Exception{
		try {
			WriteFloat(applicationContext, "radius", radius);
		} catch (Exception e) {
			throw e;
		}
	}
	
	/**
	 * to fetch radius for search
	 * @param applicationContext
	 * @param defaultValue
	 * @return
	 */
	public static float getRadius(Context applicationContext, float defaultValue) throws Exception{
		try {
			return ReadFloat(applicationContext, "radius", defaultValue);
		} catch (Exception e) {
			throw e;
		}
	}

     public static void setCategory(Context applicationContext, Category category){
		// The category id is stored as a float, so ids above 16777216 (2^24) lose precision.
		WriteFloat(applicationContext, "CATEGORY_ID", (float)category.getCategoryId());
		Write(applicationContext, "CATEGORY_TITLE",category.getCategoryName());
	}
    
    public static Category getCategory(Context applicationContext){
	    Category category =new Category();
	    // With nothing stored, the id is 0 and the title is "All", meaning no category filter.
	    int catId =  (int)ReadFloat(applicationContext, "CATEGORY_ID",(float) 0);
	    String title=Read(applicationContext,"CATEGORY_TITLE","All");
	    category.setCategoryID(catId);
	    category.setCategoryName(title);
	    return category;
    }
    
    public static void setSubCategory(Context applicationContext, Category category){
		WriteFloat(applicationContext, "SUB_CATEGORY_ID", (float)category.getCategoryId());
		Write(applicationContext, "SUB_CATEGORY_TITLE",category.getCategoryName());
	}
    
    public static Category getSubCategory(Context applicationContext){
	    Category category =new Category();
	    int catId =  (int)ReadFloat(applicationContext, "SUB_CATEGORY_ID",(float) 0);
	    String title=Read(applicationContext,"SUB_CATEGORY_TITLE","All");
	    category.setCategoryID(catId);
	    category.setCategoryName(title);
	    return category;
    }
    
    public static void setDeviceRegistered(Context applicationContext, boolean isRegistered){
    	WriteBoolean(applicationContext, "IS_DEVICE_REGISTERED", isRegistered);
    }
        
    /**
     * Reads the same key that setInstallationInfoSent writes; false until that call succeeds.
     */
    public static boolean isInstallationInfoToServer(Context applicationContext){
    	return ReadBoolean(applicationContext, "IS_INSTALLATION_INFO_SENT", false);
    }
    
    public static void setInstallationInfoSent(Context applicationContext, boolean isSent){
    	WriteBoolean(applicationContext, "IS_INSTALLATION_INFO_SENT", isSent);
    }
	
    public static boolean isTermsAccepted(Context applicationContext){
    	return ReadBoolean(applicationContext, "IS_TERMS_ACCEPTED", false);
    }
    
    public static void setTermsAccepted(Context applicationContext, boolean isAccepted){
    	WriteBoolean(applicationContext, "IS_TERMS_ACCEPTED", isAccepted);
    }
    
    public static boolean isLocationUpdated(Context applicationContext){
    	return ReadBoolean(applicationContext, "IS_LOCATION_UPDATED", false);
    }
    
    public static void setLocationUpdated(Context applicationContext, boolean isUpdated){
    	WriteBoolean(applicationContext, "IS_LOCATION_UPDATED", isUpdated);
    }
    
    /**
     * To Set search key word 
     * @param applicationContext
     * @param key
     */
    public static void setSearchKeyWord(Context applicationContext, String key){
    	Write(applicationContext, "searchKey", key);
    }
    
    /**
     * To fetch search key word for search deal purpose 
     * @param applicationContext
     */
    public static String getSearchKeyword(Context applicationContext){
    	return Read(applicationContext, "searchKey", "");
    } 
  
    /**
     * To set the version of the application
     * @param applicationContext
     * @param versionName
     */
    public static void setAppVersion(Context applicationContext, String versionName){
    	Write(applicationContext, "appVersion", versionName);
    }
    
    /**
     * To set user email address
     * @param applicationContext
     * @param emailAddress
     */
    public static void setEmailAddress(Context applicationContext, String emailAddress){
    	Write(applicationContext, "emailAddress", emailAddress);
    } 
    
    /**
     * To read user email address
     * @param applicationContext
     * @return
     */
    public static String getEmailAddress(Context applicationContext){
    	return Read(applicationContext, "emailAddress","");
    }
    
    
    
    /**
     * To read Tracking is enabled or not
     * @param applicationContext
     * @return
     */
    public static boolean isTrackingEnabled(Context applicationContext){
    	return ReadBoolean(applicationContext, "isTrackingEnabled",false);
    }
    
    
    public static void setTrackingEnabled(Context applicationContext, boolean isEnabled){
        WriteBoolean(applicationContext, "isTrackingEnabled",isEnabled);
    }

    public static void setGCMRegistrationID(Context applicationContext, String GCMRegistrationID){
        Write(applicationContext, "GCM_REGISTRATION_ID",GCMRegistrationID);
    }
    
	
    public static String getGCMRegistrationID(Context applicationContext){
        return Read(applicationContext, "GCM_REGISTRATION_ID", "");
    }
    

}
