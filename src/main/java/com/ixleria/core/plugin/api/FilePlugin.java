/*
 * Bean holding one file path string, with plain accessors; setting the value also logs it at trace
 * level.
 */
package com.ixleria.core.plugin.api;

import com.ixleria.logging.LogUtils;

public class FilePlugin{

protected String file=null;

public FilePlugin(){
	}

public void setFile(String file){
	LogUtils.trace("setFile("+file+")");
	this.file=file;
	}

public String getFile(){
	return file;
	}
}
