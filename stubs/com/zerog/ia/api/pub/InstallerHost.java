/*
 * Stand-in for the installer host program, which runs custom-code actions: it makes the action
 * named on the command line, calls install with an InstallerProxy and prints the variables set.
 */
package com.zerog.ia.api.pub;

public class InstallerHost {
  public static void main(String[] args) throws Exception {
    CustomCodeAction action =
        (CustomCodeAction) Class.forName(args[0]).getDeclaredConstructor().newInstance();
    InstallerProxy proxy = new InstallerProxy();
    System.out.println(action.getInstallStatusMessage());
    action.install(proxy);
    for (int i = 1; i < args.length; i++) {
      System.out.println(args[i] + "=" + proxy.getVariable(args[i]));
    }
  }
}
