import com.bea.jcom.Jvm;

/**
 * Registers this JVM under a name so that COM clients reach it through the objref: moniker that
 * GetJvmMoniker prints for this host and JCOM_DCOM_PORT, then serves them until stopped.
 */
public class RegisterJvm {
  /**
   * Joining its own thread never returns, so main keeps the JVM serving until the process is
   * stopped.
   */
  public static void main(String[] args) throws Exception {
    // Without an argument the JVM registers as "myjvm".
    Jvm.register(args.length > 0 ? args[0] : "myjvm");
    System.out.println("Registered; serving COM clients until stopped.");
    Thread.currentThread().join();
  }
}
