/*
 * Declares the update manager module's contract: update listeners, a list of update sites, a
 * weekly, always or never check setting with the last check time, and checking for, listing and
 * running updates.
 */
package com.ixleria.common.update.api;

import com.ixleria.Update;
import com.ixleria.core.module.api.IConfigurableModule;

import java.util.Date;
import java.util.List;

public interface IUpdateManager extends IConfigurableModule{
	/**
	 * Each key below is this class name with its suffix appended directly, with no separator.
	 */
	String OID = IUpdateManager.class.getName();

	/**
	 * These three name stored settings.
	 */
	String UPDATE_SITE_LIST_KEY = OID+"updateSiteList";
	String UPDATE_CHECK_FREQUENCY_KEY = OID+"updateCheckFrequence";
	String LAST_UPDATE_CHECK_KEY = OID+"lastUpdateCheck";

	
	String UPDATE_CHECK_WEEKLY = OID+"checkWeekly";//this will check for updates once per week
	String UPDATE_CHECK_ALWAYS = OID+"checkAlways";//this will check for updates at every startup
	String UPDATE_CHECK_NEVER = OID+"checkNever";//never check for updates
	

	void addUpdateListener(IUpdateListener l);
	void removeUpdateListener(IUpdateListener l);
	
	List getUpdateSites();
	void setUpdateSites(List updateSites);
	
	void addUpdateSite(UpdateSite site);
	void removeUpdateSite(UpdateSite site);
	
	Date getLastUpdateCheckTime();
	
	
	void setCheckWeekly();
	void setCheckAlways();
	void setCheckNever();

	boolean checkWeekly();
	boolean checkAlways();
	boolean checkNever();

	
	boolean updatesAvailable();
	void checkForUpdates();
	
	List getAvailableUpdates();
	
	void runUpdate(Update update);	
}
