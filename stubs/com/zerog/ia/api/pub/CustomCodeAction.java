/*
 * Stand-in for the installer host's custom-code API (com.zerog.ia.api.pub), which no registry
 * serves: only the members InstallDir uses. The host calls install or uninstall on an action.
 */
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction {
  public abstract void install(InstallerProxy ip);

  public abstract void uninstall(UninstallerProxy up);

  public abstract String getInstallStatusMessage();

  public abstract String getUninstallStatusMessage();
}
