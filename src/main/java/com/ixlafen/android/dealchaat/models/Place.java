/*
 * Target type for JSON parsed by the Google API client library, which fills each @Key field from
 * the JSON member of the same name. The nested Geometry and Location classes mirror the
 * geometry.location lat and lng members. toString joins address, id and coordinates with " - ".
 */
package com.ixlafen.android.dealchaat.models;

import com.google.api.client.util.Key;

public class Place {


    @Key public String formatted_address;

    @Key public String id;

    @Key public String reference;
    
    @Key public String lat;
 
    
    @Key public Geometry geometry;
    
    @Override
    public String toString() {
    	return formatted_address + " - " + id + " - " + geometry;
    }
    
    
    public static class Geometry{
    	@Key public Location location;
    	@Override
    	public String toString() {
    		return location.toString();
    	}
    	
    	public static class Location{
    		@Key public Double lat;
    		@Key public Double lng;
    		
    		@Override
        	public String toString() {
        		return lat + " - " + lng;
        	}
    	}
    }
}
