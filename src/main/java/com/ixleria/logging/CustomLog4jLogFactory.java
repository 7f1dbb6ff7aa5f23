package com.ixleria.logging;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogConfigurationException;
import org.apache.commons.logging.impl.LogFactoryImpl;

/**
 * The commons-logging factory of the application (named by the System property
 * org.apache.commons.logging.LogFactory): every Log it hands out is a CustomLog4jLogger, one per
 * name.
 */
public class CustomLog4jLogFactory extends LogFactoryImpl {

	/**
	 * Creates the logger for a name the factory has not seen yet.
	 */
	protected Log newInstance(String name) throws LogConfigurationException {
		return new CustomLog4jLogger(name);
	}

}
