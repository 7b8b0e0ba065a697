package com.bea.spi;

/**
 * Thread Manager
 */
public interface ThreadManager {
  /**
   * Starts a new thread with the specified Runnable
   * @param run Runnable
   * @return Object
   */
  Object start(Runnable run);
  
  /**
   * Starts a new thread with the specified Runnable, name, and daemon state
   * @param run Runnable
   * @param name String
   * @param daemon boolean
   * @return Object
   */
  Object start(Runnable run, String name, boolean daemon);

  /**
   * Returns the current thread. The return type is Object to hide the
   * concrete implementation
   * @return Object
   */
  Object currentThread();
  
  /** 
   * @return boolean
   */
  boolean threadingAvailable();
}
