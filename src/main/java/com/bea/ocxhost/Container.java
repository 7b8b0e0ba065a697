/*
 * Wraps an IContainerProxy built either from the class id with a host and optional auth, or from
 * an existing dispatch object, and forwards the container calls and by-name lookups to it. The
 * proxy field is set once in each constructor and shared by every forwarding method. Most
 * forwarders catch AutomationException, and the property lookups also catch NoSuchFieldException,
 * then refill the stack trace and rethrow. invokeMethodByName passes exceptions through unchanged.
 */
package com.bea.ocxhost;

import com.bea.jcom.AuthInfo;
import com.bea.jcom.AutomationException;
import com.bea.jcom.Cleaner;
import com.bea.jcom.Dispatch;
import com.bea.jcom.RemoteObjRef;

import java.io.IOException;
import java.net.UnknownHostException;

public class Container implements RemoteObjRef, IContainer {
  /**
   * Class id used both to find a running instance and to build a new proxy, so the two paths
   * target the same coclass.
   */
  private static final String CLSID = "2ffdaaae-13f1-11d3-b478-204c4f4f5020";
  private IContainerProxy proxy = null;

  protected String getJCOMVersion() { return "1.4.1"; }

  /**
   * Returns the proxy itself, not this wrapper, so calls made through the result skip the
   * stack-trace refill done here.
   */
  public IContainer getAsIContainer() { return proxy; }

  public boolean equals(Object obj) {
    // A wrapper whose proxy is unset equals nothing; otherwise the comparison is left to the
    // proxy.
    return (proxy == null) ? false : proxy.equals(obj);
  }

  static public Container getActiveObject() throws AutomationException, IOException {
    // The returned dispatch goes through the Object constructor, which wraps it in a fresh proxy.
    return new Container(Dispatch.getActiveObject(CLSID));
  }

  static public Container bindUsingMoniker(String name)
    throws AutomationException, IOException {

    return new Container(Dispatch.bindUsingMoniker(name));
  }

  public Dispatch getJCOMDispatch() { return proxy; }

  public Container() throws IOException, UnknownHostException  {
    // Defaults to host "localhost" and a null AuthInfo.
    this("localhost", null);
  }

  public Container(String host) throws IOException, UnknownHostException {
    this(host, null);
  }

  public Container(AuthInfo auth) throws IOException, UnknownHostException {
    this("localhost", auth);
  }

  public Container(String host, AuthInfo auth)
    throws IOException, UnknownHostException {

    // The constructor that creates a new proxy from the class id, host and auth.
    proxy = new IContainerProxy(CLSID, host, auth);
  }

 /**
  * Creates a Container using the Dispatch object. This is
  * called indirectly by getActiveObject and bindUsingMoniker.
  */

  public Container(Object dispatch) throws IOException {
    // Wraps the given object without the class id.
    proxy = new IContainerProxy(dispatch);
  }

////////////////////////////////////////////////////////////////
// Methods implemented by RemoteObjRef.
///////////////////////////////////////////////////////////////

 /**
  * Suggests that the Java VM free the resources used by this object
  * as soon as possible.
  */

  public void release() {
    // Hands the proxy to Cleaner.
    Cleaner.release(proxy);
  }

// End methods of RemoteObjRef

////////////////////////////////////////////////////////////////
//  Methods inherited by class from the CoClass. 
///////////////////////////////////////////////////////////////

  /**
   * Get the name of the property.
   * @NoSuchFieldException Exception thrown if the property is not found.
   */


  public Object getPropertyByName(String propertyName) throws NoSuchFieldException, IOException, AutomationException {
    try {
      return proxy.getPropertyByName(propertyName);
    } catch(AutomationException ae) {
      // fillInStackTrace resets the trace to this frame, so the rethrown exception appears to
      // start in the wrapper.
      ae.fillInStackTrace();
      throw ae;
    }
    catch(NoSuchFieldException nsfe) {
      nsfe.fillInStackTrace();
      throw nsfe;
    }
  }

  public Object getPropertyByName(String propertyName, Object aRHS) throws NoSuchFieldException, IOException, AutomationException {
    try {
      return proxy.getPropertyByName(propertyName, aRHS);
    } catch(AutomationException ae) {
      ae.fillInStackTrace();
      throw ae;
    }
    catch(NoSuchFieldException nsfe) {
      nsfe.fillInStackTrace();
      throw nsfe;
    }
  }

  public Object invokeMethodByName(String methodName, Object[] parameters) throws NoSuchMethodException, IOException, AutomationException {
    // Exceptions are not caught, so NoSuchMethodException and AutomationException keep their
    // original traces.
    return proxy.invokeMethodByName(methodName, parameters);
  }

//End of methods inherited by Class from CoClass.

////////////////////////////////////////////////////////////////
//  Local methods.
///////////////////////////////////////////////////////////////

  public Object create(String progID)
      throws IOException, AutomationException {
    try {
      return proxy.create(progID);
    }
    catch (AutomationException e) {
      e.fillInStackTrace();
      throw e;
    }
  }

  public void setVisible(boolean v)
      throws IOException, AutomationException {
    try {
      proxy.setVisible(v);
    }
    catch (AutomationException e) {
      e.fillInStackTrace();
      throw e;
    }
  }
  public void move(int x, int y, int width, int height)
      throws IOException, AutomationException {
    try {
      proxy.move(x, y, width, height);
    }
    catch (AutomationException e) {
      e.fillInStackTrace();
      throw e;
    }
  }

  public IContainer newContainer()
      throws IOException, AutomationException {
    try {
      return proxy.newContainer();
    }
    catch (AutomationException e) {
      e.fillInStackTrace();
      throw e;
    }
  }

//END Local Methods.

}
