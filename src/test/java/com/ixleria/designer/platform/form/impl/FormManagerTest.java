/*
 * Starts the program, gets the form service through Lookup and opens a form whose view and
 * controller are the nested View and Controller. The test expects a bean value to show in the text
 * field and an edited value to reach the bean once the field's input verifier runs. It also
 * expects a button click to call the controller method named by the button's action command.
 * Disposing then removes the form from getAllForms, and repeated or null disposal is expected to
 * be harmless.
 */
package com.ixleria.designer.platform.form.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixleria.workspace.DesignerStart;
import com.ixleria.beans.ReflectiveBean;
import com.ixleria.core.application.api.AM;
import com.ixleria.core.directory.Lookup;
import com.ixleria.designer.platform.form.api.BaseFormView;
import com.ixleria.designer.platform.form.api.BeanFormController;
import com.ixleria.designer.platform.form.api.IForm;
import com.ixleria.designer.platform.form.api.IFormManager;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A form of the started program binding a bean; the form, view and controller types come from the
 * test module in src/test/resources/modules.
 */
public class FormManagerTest {

	/** A view with a field "name" and a button "press". */
	public static class View extends BaseFormView {
		protected void prepareRootComponent() {
			JPanel panel = new JPanel();
			JTextField name = new JTextField(10);
			name.setName("name");
			JButton press = new JButton("Press");
			press.setName("press");
			// The action command "press" matches Controller.press, which the test expects the
			// click to call.
			press.setActionCommand("press");
			panel.add(name);
			panel.add(press);
			// The names set above are the keys the test later passes to form.getComponent.
			rootComponent = panel;
		}
	}

	/** Counts the presses of the button. */
	public static class Controller extends BeanFormController {
		/**
		 * Static because the test holds no reference to the controller instance, so it reads the
		 * count through the class; it is never reset, so a second press in any test would change
		 * the expected 1.
		 */
		static int pressed;

		public void press(ActionEvent event) {
			pressed++;
		}
	}

	static IFormManager fm;

	@BeforeClass
	public static void start() throws Exception {
		DesignerStart.start("form-test", "form");
		fm = (IFormManager) Lookup.get(IFormManager.OID);
	}

	@AfterClass
	public static void stop() {
		AM.AM.exit();
	}

	@Test
	public void formBindsBeanAndRunsControllerMethod() throws Exception {
		ReflectiveBean bean = new ReflectiveBean();
		bean.setProperty("name", "Ada");
		IForm form = fm.getForm("test.form", new Object[] { bean });
		assertTrue(form.startup());
		// An empty runnable run with invokeAndWait returns only after events already queued on the
		// event thread are handled, so the field is read after them.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});

		final JTextField name = (JTextField) form.getComponent("name");
		assertEquals("Ada", name.getText());

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				name.setText("Bob");
				// The verifier is called directly because the test causes no focus change, and the
				// assertion below expects the typed "Bob" in the bean afterwards.
				name.getInputVerifier().verify(name);
				((JButton) form.getComponent("press")).doClick();
			}
		});
		assertEquals("Bob", bean.getProperty("name"));
		assertEquals(1, Controller.pressed);

		assertTrue(fm.getAllForms().contains(form));
		fm.dispose(form);
		fm.dispose(form);
		fm.dispose((IForm) null);
		assertFalse(fm.getAllForms().contains(form));
	}
}
