package com.bea.jcom;

/** Implemented by the application to hear when COM clients hold no more references to an object. */
public interface Unreferenced {
  /**
   * Receives the object whose COM references have all been released.
   */
  void objectUnreferenced(Object obj);
}
