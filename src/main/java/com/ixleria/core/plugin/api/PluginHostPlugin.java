package com.ixleria.core.plugin.api;

import com.ixleria.core.directory.Lookup;

import java.util.ArrayList;
import java.util.List;

public class PluginHostPlugin{

protected String hostOid=null;
protected String hostClassName=null;
protected Object host=null;
protected List socketIds=new ArrayList();

public PluginHostPlugin(){
	}

/**
 * Resolution order: the cached host, then Lookup by hostOid, then a new hostClassName instance.
 * Whatever results, even null, is put back under hostOid. Exceptions are printed, and the current
 * host is returned.
 */
public Object getHost(){
	try{
		if (host!=null) return host;
		if (hostOid!=null) host= Lookup.get(hostOid);
		if (host==null && hostClassName!=null) host =Class.forName(hostClassName).newInstance();
		if (hostOid!=null) Lookup.put(hostOid,host);
		}catch(Exception e){e.printStackTrace();}
	return host;
	}

public void setHost(Object host){
	this.host=host;
	}

public java.lang.String getHostClassName(){
	return hostClassName;
	}

public void setHostClassName(java.lang.String hostClassName){
	this.hostClassName=hostClassName;
	}

public java.lang.String getHostOid(){
	return hostOid;
	}

public void setHostOid(java.lang.String hostOid){
	this.hostOid=hostOid;
	}

/**
 * Returns the live list, so callers that change it change this object's list.
 */
public List getSocketIds(){
	return socketIds;
	}

public void setSocketIds(List socketIds){
	this.socketIds=socketIds;
	}

public void addSocketId(String socketId){
	socketIds.add(socketId);
	}

public void removeSocketId(String socketId){
	socketIds.remove(socketId);
	}
}
