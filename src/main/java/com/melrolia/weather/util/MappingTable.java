package com.melrolia.weather.util;

/**
 * Turns provider condition codes into resource ids. getConditionMapIndex returns -1 for codes it
 * cannot map, and the other methods must accept that -1 and fall back.
 */
public interface MappingTable {
	
	/**
	 * Get conditon mapping local image table index from weather info
	 * 
	 * @condition weather info number
	 * @return condition mapping local image table index
	 */
	public int getConditionMapIndex(String condition);
	
	/**
	 * Get weather description string
	 * 
	 * @condition weather info number
	 * @return weather description string resource id
	 */
	public int getWeatherText(int condition);
		
	/**
	 * Get 4x2 widget weather flat icon index from weather flat icon array
	 * 
	 * @condition weather info number
	 * @return weather flat icon resource id
	 */
	public int getFlatWidget4x2Icon(int condition);
	
	/**
	 * Get 4x3 widget weather flat icon index from weather flat icon array
	 * 
	 * @condition weather info number
	 * @return weather flat icon resource id
	 */
	public int getFlatWidget4x3Icon(int condition);

	/**
	 * Get main view weather big flat icon from weather flat icon array
	 * 
	 * @condition weather flat icon array index
	 * @return weather flat icon resource id
	 */
	public int getFlatAppLargeIcon(int condition);
	
	/**
	 * Get main view weather small flat icon from weather flat icon array
	 * 
	 * @condition weather flat icon array index
	 * @return weather flat icon resource id
	 */
	public int getFlatAppSmallIcon(int condition);
}
