/*
 * Static logging hooks that the other components call with a class name, a method name and a
 * message; logInfo has an empty body.
 */
package com.ixlafen.android.dealchaat.components;

public class ErrorLogger 
{
	public static void logInfo(String className, String methodName, String info)
	{
	}
	
	public static void logError(String className, String methodName, String errorMsg)
	{
		String tag = "Class: " + className + " | ";
		
		tag = tag + "Method: " + methodName + " | ";
		
		tag = tag + "Error: " + errorMsg;
	}
}
