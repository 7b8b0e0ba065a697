package com.bea.jcom;

import java.io.IOException;

/**
 * A JVM that serves COM clients over DCOM. Jvm.register(name) starts the OXID resolver on
 * JCOM_DCOM_PORT and the object exporter on the next port, and exports the Jvm object that the
 * objref: moniker of GetJvmMoniker names; its get(className) gives clients new Java objects.
 */
public class Jvm implements IjCOMJvm2 {
  /** The OID of the Jvm object, the same in every JVM so that a moniker made anywhere reaches it. */
  static final long jvmId = 1L;

  /**
   * Set once by start; every later call returns at once, keeping the first name.
   */
  private static Jvm instance;
  private final String name;

  private Jvm(String name) {
    this.name = name;
  }

  /** Registers this JVM under name and serves COM clients; it runs the licence check first. */
  public static void register(String name) throws IOException {
    Dispatch.checkLicense();
    start(name);
  }

  static synchronized void start(String name) throws IOException {
    if (instance != null) {
      return;
    }
    LocalHostInfo.startDefault();
    try {
      // Class.forName initialises the class, running its static code; a missing class is reported
      // to register's caller as an IOException.
      Class.forName(IjCOMJvm2Proxy.class.getName());
      // loading the class starts the ping checker, once per JVM
      Class.forName(PingChecker.class.getName());
    } catch (ClassNotFoundException e) {
      throw new IOException(e.toString());
    }
    // Set only after both classes load, so a failed start leaves instance null and a later call
    // tries again.
    instance = new Jvm(name);
    ComObjectProxy cop = new ComObjectProxy(instance, jvmId);
    cop.registerInterface(InterfaceIds.ACTIVATOR_IPID, new Uuid(IjCOMJvm2.IID));
    // A reference no client holds keeps the Jvm object exported for the life of the JVM.
    cop.addReferences(1);
  }

  /** Hears of each incoming connection, and refuses it by returning false. */
  public static void addConnectionListener(ConnectionListener listener) {
    ComConnectionHandler.addListener(listener);
  }

  /** Hears of each exported object that no client references any more. */
  public static void addUnreferencedListener(Unreferenced listener) {
    ReferenceTable.addListener(listener);
  }

  /** A new instance of the Java class. */
  public Object get(String javaClass) throws AutomationException {
    // Null and empty names get their own message rather than failing in Class.forName.
    if (javaClass == null || javaClass.length() == 0) {
      throw new AutomationException(AutomationException.DISP_E_EXCEPTION, getClass().getName(),
          JcomMessages.JAVA_CLASS_NOT_SPECIFIED);
    }
    try {
      // The class needs a no-argument constructor accessible from here; any failure, LinkageError
      // from loading or initialising included, becomes DISP_E_EXCEPTION.
      return Class.forName(javaClass).getDeclaredConstructor().newInstance();
    } catch (Exception | LinkageError e) {
      throw new AutomationException(AutomationException.DISP_E_EXCEPTION, getClass().getName(),
          JcomMessages.translate(JcomMessages.CREATE_INSTANCE_FAILED, javaClass, e));
    }
  }

  public Object newInstance(String jvmId, String javaClass) throws AutomationException {
    checkName(jvmId, javaClass);
    return get(javaClass);
  }

  /**
   * Only the JVM name is checked; the caller gets this same Jvm object back.
   */
  public IjCOMJvm2 getRef(String jvmId, String dllPath, String versionStr, int dllHandle) throws AutomationException {
    checkName(jvmId, dllPath);
    return this;
  }

  private void checkName(String jvmId, String what) throws AutomationException {
    // Called on name, so a null jvmId is refused like any other wrong name.
    if (!name.equals(jvmId)) {
      throw new AutomationException(AutomationException.DISP_E_EXCEPTION, getClass().getName(),
          JcomMessages.translate(JcomMessages.INSTANCIATE_CLASS_IN_UNREGISTERED_JVM, what, jvmId));
    }
  }

  public String toString() {
    return "Jvm " + name;
  }
}
