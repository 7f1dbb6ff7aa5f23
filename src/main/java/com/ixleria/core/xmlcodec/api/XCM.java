package com.ixleria.core.xmlcodec.api;

// Global access to the XML codec manager; null until it is set.
public class XCM {

  /**
   * Static and reassignable, so every caller sees whichever manager was last stored.
   */
  public static IXmlCodecManager XCM = null;

}
