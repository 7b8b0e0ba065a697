package com.bea.ocxhost;

import com.bea.jcom.AuthInfo;
import com.bea.jcom.AutomationException;
import com.bea.jcom.Dispatch;
import com.bea.jcom.InterfaceDesc;
import com.bea.jcom.Log;
import com.bea.jcom.MemberDesc;
import com.bea.jcom.Param;
import com.bea.jcom.Variant;

import java.io.IOException;
import java.io.Serializable;
import java.net.UnknownHostException;

/**
 * Automation wrapper for the interface 2ffdaaad-13f1-11d3-b478-204c4f4f5020
**/
public class IContainerProxy extends Dispatch  implements IContainer, Serializable {
  static { JCOMInit.init(); }

 /**
  * Target Class that implements the interface.
  */
  public static final Class targetClass = IContainer.class;

  protected String getJCOMVersion() { return "1.4.1"; }

  //use when choice of domain (host)
  public IContainerProxy(String GUID, String host, AuthInfo auth) throws UnknownHostException, IOException {
    super(GUID, "2ffdaaad-13f1-11d3-b478-204c4f4f5020", host, auth);
  }

  public IContainerProxy() {}

 /**
  * Constructor creates a new object wrapping the Dispatch object
  * passed in from another wrapper.
  *
  * @param obj Object Automation object from another wrapper
  */

  public IContainerProxy(Object obj) throws IOException {
    super(obj, "2ffdaaad-13f1-11d3-b478-204c4f4f5020");
  }

 /**
  * Constructor creates a new object using the object's IID.
  *
  * @param obj Object Automation object from another wrapper
  * @param iid String Interface ID (IID)
  */

  protected IContainerProxy(Object obj, String iid) throws IOException {
    super(obj, iid);
  }

  //use for hard coded host
  public IContainerProxy(String GUID, String host, boolean flag) throws UnknownHostException, IOException {
    super(GUID, "2ffdaaad-13f1-11d3-b478-204c4f4f5020", host, null);
  }

  //use if external container - allows iid to be set explicitly
  protected IContainerProxy(String GUID, String iid, String host, AuthInfo auth) throws IOException {
    super(GUID, iid, host, auth);
  }

 /**
   * Adds an event listener to this connectable object.
   * @param id Event id.
   * @param obj Container for event sink.
   * @param source covariant source type
   */

  public void addListener(String id, Object obj, Object source)
      throws IOException {

    super.addListener(id, obj, source);
  }

  /**
   * Removes an event listener from this connectable object.
   * @param id Event id.
   * @param obj Container for event sink.
   */

  public void removeListener(String id, Object obj)
      throws IOException {

    super.removeListener(id, obj);
  }

//=====================================

  /*
  * Props & Methods
  */


  /**
  * Get the name of the property. Can take a Visual Basic default property as value.
  * @NoSuchFieldException Exception thrown if the property is not found.
  */

  public Object getPropertyByName(String propertyName) throws NoSuchFieldException, IOException, AutomationException {
    Variant[] params = new Variant[0];
    int memberID = super.getDispatchIdOfName(propertyName);

    // Dispatch flag 2 requests a property get; an empty array means no arguments.
    return super.invoke(propertyName, memberID, 2L, params).getVARIANT();
  }
  public Object getPropertyByName(String propertyName, Object aRHS) throws NoSuchFieldException, IOException, AutomationException {
    Variant[] params = new Variant[1];

    if (aRHS == null) {
      // A null argument is sent as type 10 with this fixed code in place of a value, since a null
      // cannot be wrapped as type 12.
      params[0] = new Variant("rhs", 10, 2147614724L);
    } else {
      params[0] = new Variant("rhs", 12, aRHS);
    }
    int memberID = super.getDispatchIdOfName(propertyName);

    return super.invoke(propertyName, memberID, 2L, params).getVARIANT();
  }

  /*
   * @Exception NoSuchMethodException Exception thrown if the method is not found.
   */

  public Object invokeMethodByName(String methodName, Object[] paramObjects) throws NoSuchMethodException, IOException, AutomationException {
    // Each argument is named "p" plus its index, so the first is "p0"; a null paramObjects array
    // throws NullPointerException here.
    Variant[] params = new Variant[paramObjects.length];
    for (int i=0; i < paramObjects.length; i++) {
      if (paramObjects[i] == null) {
        params[i] = new Variant(("p" + i), 10, 2147614724L);
      }
      else {
        params[i] = new Variant(("p" + i), 12, paramObjects[i]);
      }
    }
    
    try {
      // Dispatch flag 1 requests a method call rather than a property get.
      return super.invoke(methodName,
                          super.getDispatchIdOfName(methodName),
                          1L,
                          params).getVARIANT();
    } catch(NoSuchFieldException nsfe) {
      // A name lookup failure surfaces as NoSuchFieldException and is rethrown as
      // NoSuchMethodException so callers see the declared method error; the original cause is
      // dropped.
      throw new NoSuchMethodException("There is no method called " + methodName);
    }
  }


  static final int ZERO = 0;

// ==============================================
// Interface 2ffdaaad-13f1-11d3-b478-204c4f4f5020
// ==============================================


  /*
  * Interface methods
  */


  /*------------------------------------------
  +
  +  Method create
  +
  +-------------------------------------------*/

  public Object create(String progID)
      throws IOException, AutomationException {

    // The flag is read before the call so the flip below is based on its value on entry.
    boolean local = logToggle;

    Object[] _cont = { null };
    // The first argument is the vtable slot; create, setVisible, move and newContainer use
    // consecutive slots 7 to 10, matching the order registered below.
    vtblInvoke("create", 0x7,
        new Object[] { progID , _cont });
    // The one-element holder array receives the out value written by the remote call.
    Object result  =   _cont[ZERO];

    if (com.bea.jcom.Log.r) {
      // Only flips while Log.r is set; the static flag is shared by every proxy and every thread
      // without synchronization.
      logToggle = !local;
    }

    return result;
  }

  /*------------------------------------------
  +
  +  Method setVisible
  +
  +-------------------------------------------*/

  public void setVisible(boolean v)
      throws IOException, AutomationException {

    Object[] _cont = { null };
    vtblInvoke("setVisible", 0x8, new Object[] { new Boolean (v) , _cont });
  }

  /*------------------------------------------
  +
  +  Method move
  +
  +-------------------------------------------*/

  public void move(int x, int y, int width, int height)
      throws IOException, AutomationException {

    boolean local = logToggle;

    Object[] _cont = { null };
    vtblInvoke("move", 0x9,
        new Object[] { new Integer (x) , new Integer (y) ,
             new Integer (width) , new Integer (height) , _cont });

    // Uses the flag as it was on entry, so a create running at the same time does not change this
    // decision.
    if (local) {
      com.bea.jcom.Log.r = !com.bea.jcom.Log.r;
    }

  }

  /*------------------------------------------
  +
  +  Method newContainer
  +
  +-------------------------------------------*/

  public IContainer newContainer()
      throws IOException, AutomationException {

    // The holder array is typed IContainer so the returned value can be stored in it.
    IContainer[] rv = { null };
    vtblInvoke("newContainer", 0xa,
        new Object[] { rv });

    return rv[ZERO];
  }
    /*
 * Flag flipped by create while Log.r is set; when it is set, move flips Log.r.
 */
  public static boolean logToggle = false;


 /* Register the interface description for this class  */

  static {
    // The registration lists members in vtable order starting at slot 7; reordering or inserting
    // members must keep it in step with the slot numbers in the methods above.
    InterfaceDesc.add("2ffdaaad-13f1-11d3-b478-204c4f4f5020",
        IContainerProxy.class,
        null, 7,
        new MemberDesc[] { new MemberDesc("create",
            new Class[] { String.class },
          new Param[] { new Param("progId", 0x8, 2, 8, null, null ), new Param("theControl", 0x9, 20, 8, null, null )}),
                 new MemberDesc("setVisible",
            new Class[] { Boolean.TYPE },
          new Param[] { new Param("v", 0xb, 2, 8, null, null ), new Param("", 0x18, 8, 0xcdcdcdcd, null, null )}),
                 new MemberDesc("move",
            new Class[] { Integer.TYPE, Integer.TYPE, Integer.TYPE,
        Integer.TYPE },
          new Param[] { new Param("x", 3, 2, 8, null, null ), new Param("y", 3, 2, 8, null, null ), new Param("width", 3, 2, 8, null, null ), new Param("height", 3, 2, 8, null, null ), new Param("", 0x18, 8, 0xcdcdcdcd, null, null )}),
                 new MemberDesc("newContainer",
            new Class[] {  },
          new Param[] { new Param("rv", 0x1d, 20, 4, "2ffdaaad-13f1-11d3-b478-204c4f4f5020",  IContainerProxy.class)})
      });
  }

}
