/*
 * Stand-in for the installer host's uninstaller proxy (com.zerog.ia.api.pub), which no registry
 * serves; InstallDir's uninstall takes it and uses no member of it.
 */
package com.zerog.ia.api.pub;

public class UninstallerProxy {
}
