/*
 * Default controller that attaches its listeners (itself by default) and an input verifier to the
 * components under its views' root components at startup, then forwards each UI event to the
 * models that implement the matching listener type. Each public event method calls its do...
 * counterpart inside a try/catch that prints and swallows exceptions, so subclasses override the
 * do... methods. Verification asks every model that is an InputVerifier. An action command that
 * names a method is invoked reflectively on the controller, or failing that on the models. The
 * owning form sets models and views before startup(), which binds once until shutdown().
 */
package com.ixleria.designer.platform.form.api;

import com.ixleria.core.mpc.MethodSignature;
import com.ixleria.core.plugin.api.DefaultConfigurable;
import com.ixleria.ui.bindings.UIBindings;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.beanutils.MethodUtils;
import org.apache.commons.collections.ListUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * BaseFormController provides default behavior for many of the methods required
 * for interface com.ixleria.designer.platform.form.api.IFormController The best
 * practice for the Form Controller implementation author is to extend
 * BaseFormController. This base class assumes that the UI event handling methods
 * will in turn call the corresponding 'do...' methods defined byt this base
 * class. Controller authors may override any of the 'do...' method calls for
 * custom behaviors.
 */
public class BaseFormController extends DefaultConfigurable implements IFormController, ActionListener, KeyListener,
        FocusListener, ChangeListener {

    // local instance members ------------------------------------------------
    protected IForm             form      = null;
    protected String            typeId    = null;
    protected List              models    = null;
    protected List              views     = null;
    protected String            oid       = null;
    protected boolean           started   = false;
    protected Log               log       = LogFactory.getLog(this.getClass().getName());
    /**
     * The inherited toString() text with the first match of the class name removed; replaceFirst
     * reads the name as a regular expression, in which each dot matches any character.
     */
    protected String            memRef    = super.toString().replaceFirst(this.getClass().getName(), "");
    /**
     * Routes through callVerify() to verify() and doVerify(), so overriding doVerify() changes
     * what the bound verifier checks.
     */
    protected InputVerifier     inputVerifier     = new InputVerifier() {
                                     public boolean verify(JComponent comp) {
                                         return callVerify(comp);
                                     }
                                 };
    /**
     * The listener fields default to this controller; a setter can substitute another object, and
     * a null value makes the matching apply method bind nothing.
     */
    protected ActionListener    actionListener    = this;
    protected KeyListener            keyListener       = this;
    protected FocusListener          focusListener     = this;
    protected ChangeListener         changeListener    = this;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setForm(IForm form) {
        this.form = form;
    }

    public IForm getForm() {
        return this.form;
    }

    public void setModels(List models) {
        // Guarded because the message concatenates the whole model list, whose entries may print
        // at length.
        if (log.isTraceEnabled()) {
            log("setModels(" + models + ")");
        }
        // Copied so the form's list is not shared; a null argument yields an empty list, so models
        // is non-null after any call.
        this.models = models == null ? new ArrayList() : new ArrayList(models);
    }

    public List getModels() {
        return ListUtils.fixedSizeList(models);
    }

    public void setViews(List views) {
        // Unlike setModels(), null is not accepted: the ArrayList constructor fails on it.
        this.views = new ArrayList(views);
    }

    public List getViews() {
        return ListUtils.fixedSizeList(views);
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public Component getComponent(String oid) {
        int i, size;
        IFormView view = null;
        List views = this.views;

        size = views == null ? 0 : views.size();
        for (i = 0; i < size; i++) {
            view = (IFormView) views.get(i);
            // The instanceof test rejects both a missing entry and a non-Component value; the
            // first view holding a Component under the oid wins.
            if (view.getComponents().get(oid) instanceof Component)
                return (Component) view.getComponents().get(oid);
        }
        return null;
    }

    protected ActionListener getActionListener() {
        return actionListener;
    }

    protected InputVerifier getInputVerifier() {
        return this.inputVerifier;
    }

    protected void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    /**
     * A replaced verifier only affects bindings made by a later startup().
     */
    protected void setInputVerifier(InputVerifier verifier) {
        inputVerifier = verifier;
    }

    public KeyListener getKeyListener() {
        return keyListener;
    }

    public void setKeyListener(KeyListener keyListener) {
        this.keyListener = keyListener;
    }

    public FocusListener getFocusListener() {
        return focusListener;
    }

    public void setFocusListener(FocusListener focusListener) {
        this.focusListener = focusListener;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Overrides com.ixleria.beans.ILifecycle method... Controller Decorator
     * delegates to "do..." method calls; put specific behavior there to avoid
     * breaking this base behavior.
     */
    public boolean init() {
        return doInit();
    }
    public boolean doInit() {
        return true;
    }

    /**
     * Overrides com.ixleria.beans.ILifecycle method... Controller Decorator
     * delegates to "do..." method calls; put specific behavior there to avoid
     * breaking this base behavior. The default doStartup() applies the
     * listeners and verifier to the view's components...
     */
    public boolean startup() {
        // Listeners are bound at most once per start; repeated calls return true without rebinding
        // until shutdown() clears started.
        if (!started) {
            started = true;
            return doStartup();
        }
        return true;
    }
    /**
     * Each apply method reads views, so they must be set first; with no views nothing is bound and
     * startup still reports success.
     */
    public boolean doStartup() {
        applyActionListener();
        applyInputVerifier();
        applyKeyListener();
        applyFocusListener();
        applyChangeListener();
        return true;
    }

    /**
     * Overrides com.ixleria.beans.ILifecycle method... Controller Decorator
     * delegates to "do..." method calls; put specific behavior there to avoid
     * breaking this base behavior.
     */
    public boolean shutdown() {
        // Clears started so the next startup() binds the listeners again; nothing is unbound here.
        started = false;
        return this.doShutdown();
    }
    public boolean doShutdown() {
        return true;
    }

    protected void applyActionListener() {
        int i;
        IFormView view;
        // The getter, not the field, is consulted, so a subclass overriding getActionListener()
        // changes what is bound; each view's root component is handed to UIBindings with the
        // listener and its type.
        if (getActionListener() != null) {
            ActionListener listener = getActionListener();
            if (views != null)
                for (i = 0; i < views.size(); i++) {
                    view = (IFormView) views.get(i);
                    UIBindings.bindListener(view.getRootComponent(), listener, ActionListener.class);
                }
        }
    }

    protected void applyInputVerifier() {
        int i;
        IFormView view;

        if (getInputVerifier() != null) {
            InputVerifier verifier = getInputVerifier();
            if (views != null)
                for (i = 0; i < views.size(); i++) {
                    view = (IFormView) views.get(i);
                    UIBindings.bindListener(view.getRootComponent(), verifier, InputVerifier.class);
                }
        }
    }

    protected void applyKeyListener() {
        int i;
        IFormView view = null;
        if (getKeyListener() != null) {
            KeyListener listener = getKeyListener();
            if (views != null)
                for (i = 0; i < views.size(); i++) {
                    view = (IFormView) views.get(i);
                    UIBindings.bindListener(view.getRootComponent(), listener, KeyListener.class);
                }
        }
    }

    protected void applyFocusListener() {
        int i;
        IFormView view = null;
        if (getFocusListener() != null) {
            FocusListener listener = getFocusListener();
            if (views != null)
                for (i = 0; i < views.size(); i++) {
                    view = (IFormView) views.get(i);
                    UIBindings.bindListener(view.getRootComponent(), listener, FocusListener.class);
                }
        }
    }

    protected void applyChangeListener() {
        int i;
        IFormView view = null;
        if (getChangeListener() != null) {
            ChangeListener listener = getChangeListener();
            if (views != null)
                for (i = 0; i < views.size(); i++) {
                    view = (IFormView) views.get(i);
                    UIBindings.bindListener(view.getRootComponent(), listener, ChangeListener.class);
                }
        }
    }

    /**
     * Delegates to doVerify(); override doVerify() for custom verification.
     * Any Exception thrown during verification is printed and the component
     * is reported as invalid.
     */
    public boolean verify(JComponent component) {
        // An exception from doVerify() is treated as a failed verification.
        try {
            return doVerify(component);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
            return false;
        }
    }

    /**
     * Baseline verification behavior is to call each model's verify method ;
     * override to provide any other verification strategy.
     */
    public boolean doVerify(JComponent component) {

        // Every verifier model is asked, with no short cut, and the results are ANDed: answers
        // true, false, true give false; no verifier models gives true.
        boolean valid = true;

        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof InputVerifier) {
                    valid &= ((InputVerifier) models.get(mIndex)).verify(component);
                }
            }
        }

        return valid;
    }

    // UI interaction event capture methods
    public void actionPerformed(ActionEvent actionEvent) {
        log("actionPerformed(" + actionEvent + ")");

        try {
            doActionPerformed(actionEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doActionPerformed(ActionEvent actionEvent) {
        Component src;
        String actionMethName;
        boolean isAction = true;

        // Get event src and method that called this action
        src = ((Component) actionEvent.getSource());

        // Radio buttons and check boxes skip model notification and method dispatch: if
        // verification fails, the selection is flipped back to undo the click. A source that is
        // not a Component fails the cast above and is caught by actionPerformed().
        if (src instanceof JRadioButton || src instanceof JCheckBox) {
            // Pass back to verify and reset if needed
            if (log.isTraceEnabled()) {
                log.trace("    - passing JToggleButton to verify()");
            }
            JToggleButton button = (JToggleButton) src;
            if (!verify(button))
                button.setSelected(!button.isSelected());
        }

        else {
            // notify every model that listens for actions...
            if (models != null) {
                // Listening models are notified before method dispatch, so a model that is an
                // ActionListener and also has the named method can receive the event twice.
                for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                    if (models.get(mIndex) instanceof ActionListener) {
                        ((ActionListener) models.get(mIndex)).actionPerformed(actionEvent);
                    }
                }
            }

            // try interpret actionMethName string as a method;
            // if not found on this controller, then search models next...
            actionMethName = actionEvent.getActionCommand();
            // Without an action command the source component's name is used, e.g. a button named
            // saveForm dispatches to a public method saveForm that takes the event.
            if ((actionMethName == null) && (src != null))
                actionMethName = src.getName();

            // Only strings that MethodSignature.isMethodName accepts are dispatched; other
            // commands end after model notification.
            isAction = (actionMethName != null && MethodSignature.isMethodName(actionMethName));
            if (log.isTraceEnabled()) {
                log.trace("  doActionPerformed(" + actionEvent + ")");
                log.trace("    - callMethod = " + isAction);
                log.trace("    - methName   = " + actionMethName);
            }

            if (isAction) {
                try {
                    // try this controller
                    MethodUtils.invokeMethod(this, actionMethName, actionEvent);
                }
                catch (NoSuchMethodException anExc) {
                    // The controller lacks the method, so the models are tried in list order and
                    // every model that has it is invoked, not just the first; since the form
                    // appends itself to the models, its methods are reachable too.
                    if (log.isTraceEnabled()) {
                        log.trace("    - method \"" + actionMethName + "\" can not be found on this controller");
                    }
                    if (models != null) {
                        for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                            try {
                                // try each model, in turn
                                MethodUtils.invokeMethod(models.get(mIndex), actionMethName, actionEvent);
                            }
                            catch (NoSuchMethodException anExcB) {
                                if (log.isTraceEnabled()) {
                                    log.trace("    - method \"" + actionMethName
                                            + "\" can not be found on model[" + mIndex + "]:" + models.get(mIndex));
                                }

                            }
                            catch (Exception anExcC) {
                                // A failure inside one model's method is printed and the remaining
                                // models are still tried.
                                anExcC.printStackTrace();
                            }
                        }
                    }
                }
                catch (Exception anExcD) {
                    // Any other failure, including an exception thrown by the controller's own
                    // method, is printed and the models are not tried.
                    anExcD.printStackTrace();
                }
            }
        }
    }

    public void keyPressed(KeyEvent keyEvent) {
        log("keyPressed(" + keyEvent + ")");
        try {
            doKeyPressed(keyEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doKeyPressed(KeyEvent keyEvent) {
        if (models != null) {
            // Models are notified in list order; those that do not implement KeyListener are
            // skipped.
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof KeyListener) {
                    ((KeyListener) models.get(mIndex)).keyPressed(keyEvent);
                }
            }
        }
    }

    public void keyReleased(KeyEvent keyEvent) {
        log("keyReleased(" + keyEvent + ")");

        try {
            doKeyReleased(keyEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doKeyReleased(KeyEvent keyEvent) {
        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof KeyListener) {
                    ((KeyListener) models.get(mIndex)).keyReleased(keyEvent);
                }
            }
        }

        // Runs after the models see the release; the result is ignored, so this only lets verifier
        // models react to each keystroke.
        if (keyEvent.getSource() instanceof JComponent) {
            verify((JComponent) keyEvent.getSource());
        }
    }

    public void keyTyped(KeyEvent keyEvent) {
        log("keyTyped(" + keyEvent + ")");

        try {
            doKeyTyped(keyEvent);
        }

        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doKeyTyped(KeyEvent keyEvent) {
        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof KeyListener) {
                    ((KeyListener) models.get(mIndex)).keyTyped(keyEvent);
                }
            }
        }
    }

    public void focusGained(FocusEvent focusEvent) {
        try {
            doFocusGained(focusEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doFocusGained(FocusEvent focusEvent) {
        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof FocusListener) {
                    ((FocusListener) models.get(mIndex)).focusGained(focusEvent);
                }
            }
        }

        // a focused button becomes the default button of its root pane
        if ((focusEvent.getSource() instanceof JButton)
                && (((JButton) focusEvent.getSource()).getRootPane() != null))
            ((JButton) focusEvent.getSource()).getRootPane().setDefaultButton((JButton) focusEvent.getSource());
    }

    public void focusLost(FocusEvent focusEvent) {
        try {
            doFocusLost(focusEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doFocusLost(FocusEvent focusEvent) {
        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof FocusListener) {
                    ((FocusListener) models.get(mIndex)).focusLost(focusEvent);
                }
            }
        }
    }

    public void stateChanged(ChangeEvent changeEvent) {
        try {
            doStateChanged(changeEvent);
        }
        catch (Exception anExc) {
            anExc.printStackTrace();
        }
    }

    public void doStateChanged(ChangeEvent changeEvent) {
        // Like the other forwarders, a model that is not a ChangeListener is skipped and a null
        // model list forwards nothing.
        if (models != null) {
            for (int mIndex = 0; mIndex < models.size(); mIndex++) {
                if (models.get(mIndex) instanceof ChangeListener) {
                    ((ChangeListener) models.get(mIndex)).stateChanged(changeEvent);
                }
            }
        }
    }

    /*
     * *********************** Protected(undocumented) methods ...............................................
     */

    /** Called by the default input verifier. */
    protected boolean callVerify(JComponent component) {
        // Lets the default verifier field, an anonymous class, reach the overridable verify().
        return verify(component);
    }

    /** Provides tracewriting convenience... */
    public void log(Object msg) {
        // Writes at trace level only, on the logger named after the runtime class, so messages
        // appear only when that logger has trace enabled.
        log.trace(msg);
    }

    public String getMacroScope() {

        // The owning form's oid is preferred; the controller's own oid is used only while no form
        // is set.
        if (form != null) {
            return form.getOid();
        } else {
            return oid;
        }
    }
}
