package com.bea.jcom;

import java.io.Serializable;

/**
 * A proxy for an object which is located in a different COM instance.
 */
public interface RemoteObjRef extends Serializable {
  /**
   * Returns the RemoteObjRef as a Dispatch interface.
   *
   * @return the remote interface as a Dispatch
   */
  Dispatch getJCOMDispatch();

  /**
   * Releases the connections associated with this remote object.
   */
  void release();
}
