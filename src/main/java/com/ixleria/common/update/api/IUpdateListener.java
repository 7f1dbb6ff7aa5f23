package com.ixleria.common.update.api;

import com.ixleria.Update;

public interface IUpdateListener {

	/**
	 * Called before starting the update
	 */
	void updateWillBeStarted(Update update);
	
	/**
	 * called after the update is saved and before its run
	 */
	void updatedHasBeenStarted(Update update);
	
	/**
	 * called after the update has stopped running and before the last bit of cleanup if any.
	 */
	void updateHasStopped(Update update);
	
	void updateMessage(Object message);
}
