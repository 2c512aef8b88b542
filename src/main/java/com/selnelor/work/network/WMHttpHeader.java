/*
 * Holds one public static header key string, KEY_UUID.
 */
package com.selnelor.work.network;

public class WMHttpHeader {
	
    public static String KEY_UUID = "wmhheader";
    
}
