package com.bea.installer.isv;

import com.bea.installer.isv.registry.Registry;
import com.bea.installer.isv.registry.ReleaseEntry;

/**
 * This class is used to check for an installed product's location
 *   by checking a given BEA Home directory passed in as a string. 
 * It checks if the product and its required Service Pack level are 
 * already installed; if not installed it throws an exception so the caller can go to the next BEA Home in the list.
*/

public class GetProdDir  {
    String productName;
    String productVersion;
    String productSP;
    String installDir;
    String servicePackLevel;
    String infoDir;
    /**
     * Returns the product's InstallDir when its registry status is "installed" and its service
     * pack level is at least spLevel; otherwise throws a Throwable carrying msg so the caller
     * moves on to the next home.
     */
    public static String checkWLSInstall(String prodLocation, String prodName, String minversion,String spLevel) throws Throwable {
      /* 
         product is not installed or installed with a lower service pack level: exception up the chain, caller goes to the next BEA Home in the list
      */

      Float currspLevel;
      
      //Create message
      String msg = "" + prodName + " not installed " + "in this, " + prodLocation + ", BEA Home." ;

      try 
      {  
         // check registry
         Registry beaHomeRegF = new Registry(prodLocation, false);
         // The registry is set statically before the entry is built, so the ReleaseEntry below
         // reads from this home.
         ReleaseEntry.setRegistry(beaHomeRegF);
         ReleaseEntry wlsProd = new ReleaseEntry(prodName,minversion);
         String prodStatus = wlsProd.getAttribute("Status");
 
         if (!prodStatus.equals("installed"))
         {
            throw (new Throwable(msg));
         }
         else 
         {
            //Check service pack level
            currspLevel = new Float(0);
            // A missing or unparsable ServicePackLevel leaves the level at 0, so it passes only
            // when spLevel is 0 or lower.
            try 
            {
               currspLevel = new Float(wlsProd.getAttribute("ServicePackLevel"));
            }
            catch(Throwable t) 
            {
               //No Service Pack found
            }
            Float wantedspLevel = new Float(spLevel);

            // Compared as floats, so "2" and "2.0" count as equal.
            if(currspLevel.floatValue() < wantedspLevel.floatValue()) {
               throw (new Throwable(msg));
            }
         }

         return wlsProd.getAttribute("InstallDir");
       }
       catch (Throwable t)
       {
            t.printStackTrace();
          throw new Throwable (msg);
       }
       
    }
    
   /**
    * Same check without a service pack requirement, and the stack trace is not printed.
    */
   public static String checkWLSInstall(String prodLocation, String prodName, String minversion) throws Throwable {
      /* 
         product is not installed: exception up the chain, caller goes to the next BEA Home in the list
      */

      
      //Create message
      String msg = "" + prodName + " not installed " + "in this, " + prodLocation + ", BEA Home." ;

      try 
      {  
         // check registry
         Registry beaHomeRegF = new Registry(prodLocation, false);
         ReleaseEntry.setRegistry(beaHomeRegF);
         ReleaseEntry wlsProd = new ReleaseEntry(prodName,minversion);
         String prodStatus = wlsProd.getAttribute("Status");
 
         if (!prodStatus.equals("installed"))
         {
            throw (new Throwable(msg));
         }
          return wlsProd.getAttribute("InstallDir");
       }
       catch (Throwable t)
       {
          throw new Throwable (msg);
       }
       
    }
   
}
