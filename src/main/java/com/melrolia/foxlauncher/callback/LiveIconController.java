package com.melrolia.foxlauncher.callback;

/**
 * Implementations start, stop, or immediately run live icon updates on request.
 */
public interface LiveIconController {
	
	/**
	 * Start Update Live Icon
	 */
	public void startUpdate();

	/**
	 * Stop Update Live Icon
	 */
	public void stopUpdate();
	
	public void immediateUpdate();
}
