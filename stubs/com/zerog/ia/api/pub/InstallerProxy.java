/*
 * Stand-in for the installer host's proxy (com.zerog.ia.api.pub), which no registry serves: it
 * keeps the variables an action sets so that the run can read them back.
 */
package com.zerog.ia.api.pub;

import java.util.HashMap;
import java.util.Map;

public class InstallerProxy {
  private final Map<String, Object> variables = new HashMap<>();

  public void setVariable(String name, Object value) {
    variables.put(name, value);
  }

  public Object getVariable(String name) {
    return variables.get(name);
  }
}
