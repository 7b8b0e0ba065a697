/*
 * Keeps the proxies built around incoming object references for one connection point. createProxy
 * wraps a StdObjRef in the proxy class, hands the proxy to the receiver through the reflective
 * register method and files it under a fresh numeric id. release removes a proxy and passes it to
 * the release method. enumerateNext pages through the stored ids for a remote caller, keeping one
 * Enumeration per caller id until forgetEnumerator drops it.
 */
package com.bea.jcom;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

final class ConnectionPointProxy {

  /**
   * Static, so ids are unique across all instances rather than per connection point; the first id
   * handed out is 1.
   */
  static long nextId = 1;
  Uuid uuid;
  Object receiver;
  Method registerMethod;
  Method releaseMethod;
  Hashtable objects    = new Hashtable(); // of proxy objects, keyed on Long.
  Hashtable enumerators = new Hashtable(); // Enumeration objects, keyed on the enumerator id.
  Constructor proxyConstructor;
  Object target;

  Object getTarget() {
    return target;
  }

  Uuid getUuid() {
    return uuid;
  }

  ConnectionPointProxy(Object receiver,
                       Method registerMethod,
                       Method releaseMethod,
                       String proxyClassName,
                       Object target, Uuid theUuid)
    throws ClassNotFoundException, NoSuchMethodException
  {
    // The name "Foo" loads class "FooProxy".
    this(receiver, registerMethod, releaseMethod,
         Class.forName(proxyClassName+"Proxy"), target, theUuid);
  }

  ConnectionPointProxy(Object receiver,
                       Method registerMethod,
                       Method releaseMethod,
                       Class proxyClass,
                       Object target, Uuid theUuid)
    throws NoSuchMethodException
  {
    this.receiver = receiver;
    this.registerMethod = registerMethod;
    this.releaseMethod = releaseMethod;
    this.target = target;
    uuid = theUuid;

    // The proxy class needs a public constructor taking one Object; if it lacks one, the failure
    // comes here rather than at the first createProxy.
    proxyConstructor = proxyClass.getConstructor(
	new Class[] { Object.class });
  }

  long createProxy(StdObjRef stdRef) throws InstantiationException,
    IllegalAccessException, InvocationTargetException
  {
    //Create a proxy object around the object reference.
    Object[] args = new Object[] {stdRef};
    Object rproxy = proxyConstructor.newInstance(args);
    // The one-element array is reused: it carried the reference into the constructor and now
    // carries the proxy into the register method.
    args[0] = rproxy;

    //Hand the proxy to the receiver.
    Log.log(3, "Invoking: "+registerMethod);
    // If registration throws, the proxy is never stored and no id is used up.
    registerMethod.invoke(receiver, args);

    //Remember the proxy under a new id.
    long id = nextId++;

    objects.put(new Long(id), rproxy);

    return id;
  }

  Dispatch release(long id)
    throws IllegalAccessException, InvocationTargetException
  {
    // An unknown id yields null, which is still passed to the release method and returned.
    Dispatch rproxy = (Dispatch)objects.remove(new Long(id));
    Object[] args   = new Object[] {rproxy};
    releaseMethod.invoke(receiver, args);
    return rproxy;
  }

  int enumerateNext(Object remotedConnectPointStubId, long[] stdRefIds,
    StdObjRef[] refs)
    throws IOException
  {
    Log.log(3, "enumerateNext with ID: " + remotedConnectPointStubId);
    Enumeration sweep = (Enumeration) enumerators.get(remotedConnectPointStubId);


    // The walk is cached per caller id, so each call resumes where the last stopped; with three
    // proxies and arrays of length 2, successive calls return 2, 1, then 0.
    if (sweep == null) {
      sweep = objects.keys();
      enumerators.put(remotedConnectPointStubId, sweep);
    }

    for (int idNum = 0; idNum < stdRefIds.length; idNum++) {
      if (!sweep.hasMoreElements()) {
        return idNum;
      }

      final Long id = (Long) sweep.nextElement();

      stdRefIds[idNum] = id.longValue();

      // refs must be at least as long as stdRefIds.
      refs[idNum] = ((Dispatch) objects.get(id)).getObjRef().withAuth((AuthInfo) null);
    }

    return stdRefIds.length;
  }

  void forgetEnumerator(Uuid remotedConnectPointStubId) {
    enumerators.remove(remotedConnectPointStubId);
  }

}
