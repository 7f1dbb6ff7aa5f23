package com.ixleria.io;

/**
 * Told about the progress of a stream copy.
 */
public interface IStreamListener {

	/**
	 * Called after each chunk with the number of bytes copied so far.
	 */
	public void updateTotal(int bytesLoadedTotal);

}
