/*
 * Declares a configurable module that collects help documents and returns, by help id, the
 * document or its URL. OID and the socket id are fixed strings naming this interface and its add
 * method.
 */
package com.ixleria.workspace.help.api;

import com.ixleria.core.module.api.IConfigurableModule;

public interface IHelpManager extends IConfigurableModule {
	public static final String OID = "com.ixleria.workspace.help.api.IHelpManager";

	public static final String ADD_HELP_DOCUMENT_SOCKET_ID = "com.ixleria.workspace.help.api.IHelpManager.addHelpDocument";

	public void addHelpDocument(HelpDocument help);

	public HelpDocument getHelpDocument(String helpId);

	public String getHelpUrl(String helpId);
}
