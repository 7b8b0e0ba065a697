package com.bea.spi;

/**
 * Interface for JCOM license
 * 
 */
public interface License {
  /**
   * 
   * @param launch boolean
   * @param reason StringBuffer
   * @param prompt StringBuffer
   * @return boolean
   */
  public boolean check(boolean launch, StringBuffer reason, StringBuffer prompt);
}
