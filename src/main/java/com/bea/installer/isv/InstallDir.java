/*
 * Installer custom action that picks the default jCOM install directory. It walks the BEA homes
 * listed by GetBeaHomes and takes the first one holding an installed WebLogic Server 6.1,
 * appending jcom to that product's install directory. The result is stored in the installer
 * variable $USER_INSTALL_DIR$.
 */
package com.bea.installer.isv;

import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.InstallerProxy;
import com.zerog.ia.api.pub.UninstallerProxy;

import java.io.File;
import java.util.StringTokenizer;

public class InstallDir extends CustomCodeAction {
   public void install( InstallerProxy ip){
   
   //set default value for installDir
   String installDir = "";
   String beaHomeList = "";
   String osname = System.getProperty("os.name");
   // Fallback when the list cannot be read or no home qualifies: C:\bea\wlserver6.1\jcom on
   // Windows, /home/bea/wlserver6.1/jcom elsewhere.
   String defaultInstallDir = File.separator + "bea" + File.separator + "wlserver6.1" + File.separator + "jcom";
	if (osname.indexOf("Win") != -1){
		 installDir="C:" + defaultInstallDir;
	}else{
		installDir = File.separator + "home" + defaultInstallDir;
	}
   String dir = "";
   
 try { 
  beaHomeList = GetBeaHomes.getBeaHomeList();   
  // Entries are separated by semicolons and trimmed before use.
  StringTokenizer beast = new StringTokenizer(beaHomeList,";");
  if ( beast.hasMoreTokens() ) {           
     while ( beast.hasMoreTokens() ) {
       dir = beast.nextToken().trim();
     
       try {
     	 // A service pack level of "0" accepts any installed level; a failed check throws, and the
     	 // loop moves on to the next home.
     	 installDir =  GetProdDir.checkWLSInstall(dir, "WebLogic Server", "6.1", "0");
     	installDir = installDir + File.separator +"jcom";
     			
		break;
     	 
       } catch(Throwable gb) {
		// not installed in this BEA home, try the next one
       }
     }  
   }
  } catch(Throwable efne){
  	// keep the default install directory
	}
  ip.setVariable( "$USER_INSTALL_DIR$", installDir );  
 }
   
   public void uninstall( UninstallerProxy up ){
   }
   public String getInstallStatusMessage() {
      return "Setting BEA Weblogic jCOM 6.1 Install Directory";
   }
   public String getUninstallStatusMessage() {
      return "";
   }
   
}
