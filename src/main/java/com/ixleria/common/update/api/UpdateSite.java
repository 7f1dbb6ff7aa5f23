package com.ixleria.common.update.api;

/**
 * A place that lists updates. Its url names a text file with one line per update: the URL,
 * absolute or relative to the site's url, of that update's properties (the update.* keys that
 * an Update wraps, as BasicRetriever saves them in update.properties). Empty lines and lines
 * starting with # are skipped.
 */
public class UpdateSite {

	protected String name = null;

	protected String url = null;

	public UpdateSite(){
	}

	public UpdateSite(String name, String url){
		this.name = name;
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Sites are the same when their urls are, so a site restored from the settings can be removed.
	 */
	public boolean equals(Object o){
		return (o instanceof UpdateSite) && (url == null ? ((UpdateSite)o).url == null : url.equals(((UpdateSite)o).url));
	}

	public int hashCode(){
		return url == null ? 0 : url.hashCode();
	}

	public String toString(){
		return (name == null ? "" : name + " ") + url;
	}
}
