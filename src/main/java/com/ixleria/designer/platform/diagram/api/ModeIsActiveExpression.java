/*
 * An expression whose value tracks a mode flag. The first evaluation subscribes to Globals
 * property changes and caches modeIsActive(); each later change event recomputes it through
 * update, which fires a modeIsActive property change only when the value flips.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.core.plugin.api.ConfigurableExpression;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Expression base class that is "true" while a mode is active; subclasses decide this in modeIsActive().
 **/
public class ModeIsActiveExpression extends ConfigurableExpression {
  protected boolean started = false;
  protected String modeClassName = null;
  protected boolean modeIsActive = false;
  protected String figClassName = null;
  protected Log log = LogFactory.getLog(getClass().getName());

  public ModeIsActiveExpression() {
    super();
  }

  /**
   * Later calls return the cached flag without recomputing. started is set before anything can
   * fail, so an exception on the first call yields false and is not retried.
   */
  public boolean doEvaluate(Object obj) {
    try {
      if (!started) {
        started = true;
        Globals.addPropertyChangeListener(new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent evt) {
            update();
          }
        });
        modeIsActive = modeIsActive();
      }
      return modeIsActive;
    } catch (Exception ex) {
      return false;
    }
  }

  /**
   * The base always answers false, so without an override the expression never becomes true.
   */
  protected boolean modeIsActive() {
    return false;
  }

  public void update() {
    boolean previousValue = modeIsActive;
    modeIsActive = modeIsActive();
    if (modeIsActive != previousValue) {
      firePropertyChange("modeIsActive", new Boolean(previousValue), new Boolean(modeIsActive));
    }
  }

  public String getModeClassName() {
    return modeClassName;
  }

  public void setModeClassName(String newValue) {
    modeClassName = newValue;
  }

  public String getFigClassName() {
    return figClassName;
  }

  public void setFigClassName(String newValue) {
    figClassName = newValue;
  }
}
