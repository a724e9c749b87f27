package com.melrolia.weather.util;

import com.melrolia.weather.database.WeatherInfo;

/**
 * Implemented by each weather source's fetcher and parser.
 */
public interface ParseWeatherAble {
	
	/**
	 * 10000, i.e. 10 seconds when read as milliseconds; separate from the ConstantValues timeouts.
	 */
	public static final int CONN_NETWORK_TIME_OUT = 10000;
	
	/**
     * parse weather info for web
     * @param cityID- weather city id
     */
	WeatherInfo parserApi(String cityID);
    
    /**
     * query whether the city exists
     * @param cityID
     * @return query result
     */
    ConstantValues.QueryReturnType queryForZip(String cityID);
        
    /**
     * get weather cloud service api address
     * @return api address
     */
    String getWeatherAPI();

}
