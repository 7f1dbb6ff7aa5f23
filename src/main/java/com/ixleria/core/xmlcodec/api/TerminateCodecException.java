package com.ixleria.core.xmlcodec.api;

/**
 * This exception when thrown in a codec implementation will terminate further
 * recursive encoding/decoding of the object to the XML tree.
 * 
 */
public class TerminateCodecException extends RuntimeException {

  /**
   * Unchecked, so a codec can throw it from toXml, which declares no checked exceptions, to stop
   * further recursion.
   */
  public TerminateCodecException() {}

  public TerminateCodecException(String message) {
    super(message);
  }

  public TerminateCodecException(String message, Throwable cause) {
    super(message, cause);
  }

  public TerminateCodecException(Throwable cause) {
    super(cause);
  }

}
