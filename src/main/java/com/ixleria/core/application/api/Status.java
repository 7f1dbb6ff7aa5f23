/*
 * Broadcasts one status text to every registered label, holding each label only through a weak
 * reference so that registering it does not keep it alive; setText also prunes entries whose
 * labels have been collected.
 */
package com.ixleria.core.application.api;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;

public class Status
{
	protected static List statusBars = new ArrayList();
	
	
	public static void addStatusBar(JLabel statusBar)
	{
		statusBars.add(new WeakReference(statusBar));
	}
	
	public static void removeStatusBar(JLabel statusBar)
	{
		for (int i = 0; i < statusBars.size(); i ++) {
			if (statusBar.equals(((WeakReference) statusBars.get(i)).get())) {
				statusBars.remove(i);
				break;
			}
		}
	}
	
	public static void setText(String statusText)
	{
		WeakReference reference = null;
		
		for (int i = 0; i < statusBars.size(); i ++) {
			JLabel statusBar = (JLabel) ((WeakReference) statusBars.get(i)).get();
			if (statusBar == null) {
				statusBars.remove(i);
				// Removing shifts the next entry into slot i, so stepping back keeps that entry
				// from being skipped.
				i --;
			} else {
				statusBar.setText(statusText);
			}
		}
	}
}
