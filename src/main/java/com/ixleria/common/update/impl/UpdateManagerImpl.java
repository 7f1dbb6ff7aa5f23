package com.ixleria.common.update.impl;

import com.ixleria.SimpleURLClassLoader;
import com.ixleria.Update;
import com.ixleria.common.update.api.BasicRetriever;
import com.ixleria.common.update.api.IUpdateListener;
import com.ixleria.common.update.api.IUpdateManager;
import com.ixleria.common.update.api.UpdateSite;
import com.ixleria.core.application.api.NotificationSupport;
import com.ixleria.core.application.api.Notifier;
import com.ixleria.core.module.api.DefaultModule;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * The update manager module. It keeps the update sites and the check frequency in its
 * properties, reads the updates the sites list (checkForUpdates, at startup when the frequency
 * says so) and runs an update through its retriever class, which downloads and unpacks it for
 * the UpdateInstaller of the next start.
 * <p>
 * The site list may also be given as a comma separated list of site urls under
 * UPDATE_SITE_LIST_KEY, in System properties or settings.properties.
 */
public class UpdateManagerImpl extends DefaultModule implements IUpdateManager {

	public static String OID = IUpdateManager.OID;

	protected static final long WEEK = 7L * 24 * 60 * 60 * 1000;

	protected List updateListeners = new ArrayList();

	protected List availableUpdates = new ArrayList();

	/**
	 * Checks for updates in the background when the check frequency asks for it.
	 */
	public boolean startup() {
		boolean started = super.startup();
		Date last = getLastUpdateCheckTime();
		if (started && !getUpdateSites().isEmpty() && (checkAlways()
				|| (checkWeekly() && (last == null || System.currentTimeMillis() - last.getTime() > WEEK)))) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					checkForUpdates();
				}
			}, OID + ".checkForUpdates");
			thread.setDaemon(true);
			thread.start();
		}
		return started;
	}

	public void addUpdateListener(IUpdateListener l) {
		synchronized (updateListeners) {
			if (!updateListeners.contains(l)) {
				updateListeners.add(l);
			}
		}
	}

	public void removeUpdateListener(IUpdateListener l) {
		synchronized (updateListeners) {
			updateListeners.remove(l);
		}
	}

	/**
	 * Returns a copy of the update sites.
	 */
	public List getUpdateSites() {
		Object sites = getProperties().get(UPDATE_SITE_LIST_KEY);
		List list = new ArrayList();
		if (sites instanceof List) {
			list.addAll((List) sites);
		} else if (sites instanceof String) {
			String[] urls = ((String) sites).split(",");
			for (int i = 0; i < urls.length; i++) {
				if (urls[i].trim().length() > 0) {
					list.add(new UpdateSite(null, urls[i].trim()));
				}
			}
		}
		return list;
	}

	public void setUpdateSites(List updateSites) {
		setProperty(UPDATE_SITE_LIST_KEY, new ArrayList(updateSites));
	}

	public void addUpdateSite(UpdateSite site) {
		List sites = getUpdateSites();
		if (!sites.contains(site)) {
			sites.add(site);
			setUpdateSites(sites);
		}
	}

	public void removeUpdateSite(UpdateSite site) {
		List sites = getUpdateSites();
		if (sites.remove(site)) {
			setUpdateSites(sites);
		}
	}

	/**
	 * Returns when updates were last checked for, or null if never.
	 */
	public Date getLastUpdateCheckTime() {
		Object time = getProperties().get(LAST_UPDATE_CHECK_KEY);
		if (time instanceof Date) {
			return (Date) time;
		} else if (time != null) {
			try {
				return new Date(Long.parseLong(time.toString()));
			} catch (NumberFormatException e) {
				log.debug("bad " + LAST_UPDATE_CHECK_KEY + ": " + time);
			}
		}
		return null;
	}

	public void setCheckWeekly() {
		setProperty(UPDATE_CHECK_FREQUENCY_KEY, UPDATE_CHECK_WEEKLY);
	}

	public void setCheckAlways() {
		setProperty(UPDATE_CHECK_FREQUENCY_KEY, UPDATE_CHECK_ALWAYS);
	}

	public void setCheckNever() {
		setProperty(UPDATE_CHECK_FREQUENCY_KEY, UPDATE_CHECK_NEVER);
	}

	/**
	 * Weekly is the frequency until another is set.
	 */
	protected String getCheckFrequency() {
		Object frequency = getProperties().get(UPDATE_CHECK_FREQUENCY_KEY);
		return frequency == null ? UPDATE_CHECK_WEEKLY : frequency.toString();
	}

	public boolean checkWeekly() {
		return UPDATE_CHECK_WEEKLY.equals(getCheckFrequency());
	}

	public boolean checkAlways() {
		return UPDATE_CHECK_ALWAYS.equals(getCheckFrequency());
	}

	public boolean checkNever() {
		return UPDATE_CHECK_NEVER.equals(getCheckFrequency());
	}

	public boolean updatesAvailable() {
		return !availableUpdates.isEmpty();
	}

	/**
	 * Reads the updates listed by every update site. A site or update that cannot be read is
	 * reported as an update message and skipped.
	 */
	public void checkForUpdates() {
		List updates = new ArrayList();
		List sites = getUpdateSites();
		for (int i = 0; i < sites.size(); i++) {
			UpdateSite site = (UpdateSite) sites.get(i);
			try {
				URL siteURL = new URL(site.getUrl());
				BufferedReader reader = new BufferedReader(new InputStreamReader(siteURL.openStream(), "UTF-8"));
				try {
					String line = null;
					while ((line = reader.readLine()) != null) {
						line = line.trim();
						if (line.length() > 0 && !line.startsWith("#")) {
							try {
								updates.add(readUpdate(new URL(siteURL, line)));
							} catch (Exception e) {
								log.warn("Unable to read update " + line + " of site " + site, e);
								fireUpdateMessage("Unable to read update " + line + " of site " + site + ": " + e.getMessage());
							}
						}
					}
				} finally {
					reader.close();
				}
			} catch (Exception e) {
				log.warn("Unable to read update site " + site, e);
				fireUpdateMessage("Unable to read update site " + site + ": " + e.getMessage());
			}
		}
		availableUpdates = updates;
		setProperty(LAST_UPDATE_CHECK_KEY, Long.valueOf(System.currentTimeMillis()));
	}

	protected Update readUpdate(URL url) throws Exception {
		Properties properties = new Properties();
		InputStream in = url.openStream();
		try {
			properties.load(in);
		} finally {
			in.close();
		}
		return new Update(properties);
	}

	/**
	 * Returns a copy of the updates found by the last check.
	 */
	public List getAvailableUpdates() {
		return new ArrayList(availableUpdates);
	}

	/**
	 * Creates the update's retriever (retrieverClassName, BasicRetriever by default, loaded with
	 * the retrieverClasspath) with the update and starts it. Failures are logged and reported as
	 * an update message.
	 */
	public void runUpdate(final Update update) {
		notifyUpdateListeners(0, update);
		try {
			ClassLoader loader = new SimpleURLClassLoader(update.getRetrieverClasspath(), getClass().getClassLoader());
			String className = update.getRetrieverClassName();
			if (className == null) {
				className = BasicRetriever.class.getName();
			}
			Object retriever = loader.loadClass(className).getConstructor(new Class[] { Update.class }).newInstance(new Object[] { update });
			notifyUpdateListeners(1, update);
			retriever.getClass().getMethod("start", new Class[0]).invoke(retriever, new Object[0]);
		} catch (Exception e) {
			Throwable cause = e.getCause() != null ? e.getCause() : e;
			log.error("Update " + update.getUpdateId() + " failed", cause);
			fireUpdateMessage("Update " + update.getName() + " failed: " + cause.getMessage());
		} finally {
			notifyUpdateListeners(2, update);
		}
	}

	/**
	 * Passes a message, such as retriever progress, to the update listeners.
	 */
	public void fireUpdateMessage(final Object message) {
		notifyUpdateListeners(3, message);
	}

	/**
	 * Notifies the update listeners: 0 updateWillBeStarted, 1 updatedHasBeenStarted,
	 * 2 updateHasStopped, 3 updateMessage.
	 */
	protected void notifyUpdateListeners(final int event, final Object arg) {
		List listeners;
		synchronized (updateListeners) {
			listeners = new ArrayList(updateListeners);
		}
		NotificationSupport.notifyListeners(new Notifier() {
			public void notify(Object listener) throws Exception {
				IUpdateListener l = (IUpdateListener) listener;
				switch (event) {
				case 0: l.updateWillBeStarted((Update) arg); break;
				case 1: l.updatedHasBeenStarted((Update) arg); break;
				case 2: l.updateHasStopped((Update) arg); break;
				default: l.updateMessage(arg);
				}
			}
		}, listeners);
	}
}
