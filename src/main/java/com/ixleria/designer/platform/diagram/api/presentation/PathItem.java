/*
 * Pairs a Fig with a PathConv in a plain mutable holder; the no-argument constructor leaves both
 * fields null until the setters fill them.
 */
package com.ixleria.designer.platform.diagram.api.presentation;

import com.ixleria.designer.platform.diagram.api.util.PathConv;

public class PathItem {

  Fig fig;

  PathConv path;

  public PathItem() {

  }

  public PathItem(Fig fig, PathConv path) {

    this.fig = fig;
    this.path = path;
  }

  public PathConv getPath() {

    return this.path;
  }

  public void setPath(PathConv path) {

    this.path = path;
  }

  public Fig getFig() {

    return this.fig;
  }

  public void setFig(Fig fig) {

    this.fig = fig;
  }

}
