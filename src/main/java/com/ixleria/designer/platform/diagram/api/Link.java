/*
 * A diagram edge that is also a model element. Its two ends are stored as relationships under the
 * source and destination property keys, while the matching ports are kept in fields. Setting an
 * end to a NodeElement also takes that element's port 0, and setting a port whose parent is a
 * NodeElement goes through the element setter instead. connect checks both ports, records them,
 * registers this edge on each and notifies both; dispose undoes the registration when both ends
 * are set.
 */
package com.ixleria.designer.platform.diagram.api;

import com.ixleria.designer.platform.diagram.api.graph.IEdge;
import com.ixleria.designer.platform.diagram.api.graph.IGraphModel;
import com.ixleria.designer.platform.diagram.api.graph.IPort;
import com.ixleria.designer.platform.model.api.IModelEntity;
import com.ixleria.designer.platform.model.api.ModelElement;

import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;

/**
 * A link
 **/
public class Link extends ModelElement implements IEdge {
  /**
   * The uid of the object type
   */
  public static final String TYPE_ID = Link.class.getName();

  public static final String SOURCE_ELEMENT_PROPERTY = Link.TYPE_ID + ".sourceElement";
  public static final String DESTINATION_ELEMENT_PROPERTY = Link.TYPE_ID + ".destinationElement";

  /**
   * Both ports start null, so an unconnected link reports null ends from the port getters,
   * otherEnd and getPorts.
   */
  protected IPort sourcePort = null;
  protected IPort destPort = null;
  protected List ports = null;

  /**
   * Source ends match when both oids are equal or when both ends are null; one null and one set
   * fails. The destination ends are checked the same way and ANDed into the result.
   */
  public boolean isSoftMatch(IModelEntity anObject) {
    boolean result = false;
    if (!(anObject instanceof Link)) return result;
    Link testObj = (Link) anObject;
    result = true;
    IModelEntity thisSrcElement = getSourceElement();
    IModelEntity testSrcElement = testObj.getSourceElement();

    if (thisSrcElement != null && testSrcElement != null) {
      result = thisSrcElement.getOid().equals(testSrcElement.getOid());
    } else {
      result = thisSrcElement == testSrcElement;
    }

    IModelEntity thisDstElement = getDestinationElement();
    IModelEntity testDstElement = testObj.getDestinationElement();

    if (thisDstElement != null && testDstElement != null) {
      result = result && thisDstElement.getOid().equals(testDstElement.getOid());
    } else {
      result = result && thisDstElement == testDstElement;
    }
    return super.matches(entity) && result;
  }

  public void setSourceElement(IModelEntity newValue) throws PropertyVetoException {
    setRelationship(SOURCE_ELEMENT_PROPERTY, newValue);
    // Values that are not a NodeElement still become the relationship but leave sourcePort
    // unchanged.
    if (newValue instanceof NodeElement) {
      sourcePort = ((NodeElement)newValue).getPort(0);
    }
  }

  public IModelEntity getSourceElement() {
    return (ModelElement) getRelationship(SOURCE_ELEMENT_PROPERTY);
  }

  public void setDestinationElement(IModelEntity newValue) throws PropertyVetoException {
    setRelationship(DESTINATION_ELEMENT_PROPERTY, newValue);
     if (newValue instanceof NodeElement) {
      destPort = ((NodeElement)newValue).getPort(0);
     }
  }

  public IModelEntity getDestinationElement() {
    try {
      return (ModelElement) getRelationship(DESTINATION_ELEMENT_PROPERTY);
    } catch (ClassCastException ex) {
      getRelationship(DESTINATION_ELEMENT_PROPERTY);
      throw ex;
    }
  }

  public void setSourcePort(IPort sourcePort) {
    // A port owned by a NodeElement is not stored directly: setSourceElement replaces it with that
    // element's port 0, so passing port 2 of a node records port 0. A veto is swallowed, and
    // sourcePort is then not updated.
    if (sourcePort.getParent() instanceof NodeElement) {
      try {
        setSourceElement((NodeElement) sourcePort.getParent());
      } catch (PropertyVetoException ignored) { }
    } else {
      this.sourcePort = sourcePort;
    }
  }
  public IPort getSourcePort() {
    return sourcePort;
  }

  /**
   * Same rule as setSourcePort, applied to the destination end.
   */
  public void setDestPort(IPort destPort) {
    if (destPort.getParent() instanceof NodeElement) {
      try {
        setDestinationElement((NodeElement) destPort.getParent());
      } catch (PropertyVetoException ignored) { }
    } else {
      this.destPort = destPort;
    }
  }

  public IPort getDestPort() {
    return destPort;
  }
  /**
   * Only the source is tested by identity: if myEnd is the source, the destination is returned;
   * otherwise the source is, even for a port that belongs to neither end.
   */
  public IPort otherEnd(IPort myEnd) {
    IPort src = getSourcePort();
    if (src == myEnd) {
      return getDestPort();
    }
    else {
      return src;
    }
  }

  /**
   * The same list instance is cleared and refilled on every call with two entries, source then
   * destination, either of which may be null. A list kept from an earlier call changes along with
   * it.
   */
  public List getPorts() {
    if (ports == null) ports = new ArrayList();
    ports.clear();
    ports.add(sourcePort);
    ports.add(destPort);
    return ports;
  }

  public void setPorts(List newPorts) {
    throw new UnsupportedOperationException("setPorts is not used on Link");
  }

  /*
    * @see com.ixleria.designer.platform.diagram.api.graph.IEdge#connect(com.ixleria.designer.platform.diagram.api.graph.IGraphModel, com.ixleria.designer.platform.diagram.api.graph.IPort, com.ixleria.designer.platform.diagram.api.graph.IPort)
    */
   public boolean connect(IGraphModel gm, IPort newSourcePort, IPort newDestPort) {
     // Both ports are asked before any field changes, so a refusal from either returns false and
     // leaves the link untouched.
     if (!newSourcePort.canConnectTo(gm, newDestPort)) return false;
     if (!newDestPort.canConnectTo(gm, newSourcePort)) return false;
     setSourcePort(newSourcePort);
     setDestPort(newDestPort);
     newSourcePort.addEdge(this);
     newDestPort.addEdge(this);
     newSourcePort.postConnect(gm, newDestPort);
     newDestPort.postConnect(gm, newSourcePort);
     return true;
   }

  public void dispose() {
     // a semi-connected link has nothing to detach
     if (getSourcePort() != null && getDestPort() != null) {
       // The edge is removed from both ports before either is notified, and null is passed where
       // connect passed the graph model.
       getSourcePort().removeEdge(this);
       getDestPort().removeEdge(this);
       getSourcePort().postDisconnect(null, getDestPort());
       getDestPort().postDisconnect(null, getSourcePort());
     }
  }
}
