package com.bea.installer.isv.utils;

/**
 * <p>Description: Used as a tuple for creating a map that needs a String for
 * the data to be moved. </p>
 */
public class IUInputData {

  /**
   * Holds one replacement pair; both fields stay null until set.
   */
  private String origString; // original string
  private String newString;  // string to be replaced with

  public IUInputData() {
  }

  public void setOrigString(String str) {
    origString = str;
  }

  public void setNewString(String str) {
    newString = str;
  }

  public String getOrigString() {
    return origString;
  }

  public String getNewString() {
    return newString;
  }
}
