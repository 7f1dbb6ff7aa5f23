package com.ixleria.workspace.help.api;

import com.ixleria.core.directory.Lookup;
import com.ixleria.core.resource.api.IResourceManager;
import com.ixleria.io.FileUtils;
import com.ixleria.logging.LogUtils;
import com.ixleria.naming.IContextProvider;
import com.ixleria.naming.IContextual;

import java.io.File;

public class HelpDocument implements IContextual {
	protected IContextProvider contextProvider = null;
	protected String helpId = null;
	protected String url = null;

	public String getHelpId() {
		return helpId;
	}

	public String getUrl() {
		String resolvedUrl = ((IResourceManager) Lookup.get("com.ixleria.core.resource.api.IResourceManager"))
				.getString(url, new Object[0]);
		if (resolvedUrl != null && !resolvedUrl.startsWith("http:") && !resolvedUrl.startsWith("file:")) {
			String path = resolvedUrl;
			if (contextProvider != null) {
				String contextPath = contextProvider.getContextPath();
				// The context path must be non-empty here. A separator is added only when the path
				// lacks a trailing one, so "docs" and "docs/" both give "docs/a.html" where "/" is
				// the separator.
				if (contextPath.charAt(contextPath.length() - 1) == File.separatorChar) {
					path = contextPath + resolvedUrl;
				}
				else {
					path = contextPath + File.separator + resolvedUrl;
				}
			}

			File file = new File(path);
			try {
				resolvedUrl = "file://" + FileUtils.getCanonicalPath(file).replace('\\', '/');
			}
			catch (Exception e) {
				// If this fails, the method returns the unprefixed resolved text rather than a
				// file URL.
				LogUtils.error("Error creating help document url: " + url + ", " + file, e);
			}
		}
		return resolvedUrl;
	}

	public void setHelpId(String helpId) {
		this.helpId = helpId;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public IContextProvider getContextProvider() {
		return contextProvider;
	}

	public void setContextProvider(IContextProvider contextProvider) {
		this.contextProvider = contextProvider;
	}
}
