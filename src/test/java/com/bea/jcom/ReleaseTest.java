/*
 * Runs with JCOM_ASYNC_RELEASE set and releases a remote vector, then shows the server has not
 * heard of the release a second later, until the OXID entry's batched releases are flushed. It
 * then checks that Cleaner.releaseAll blocks all later calls and refuses to run twice.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import org.junit.Test;

/** With the async-release setting releases wait for the pinger's flush; releaseAll ends all use. */
public class ReleaseTest {
  static {
    // Set in a static initialiser so the property exists before any test method runs; its value is
    // empty.
    System.setProperty("JCOM_ASYNC_RELEASE", "");
  }

  @Test
  public void batchedReleasesGoOutOnTheFlushAndReleaseAllEndsAllUse() throws Exception {
    try (ServerProcess server = new ServerProcess(Collections.<String>emptyList(), "com.bea.jcom.ServerMain", "t")) {
      Dispatch jvm = JvmServerTest.bind(server.port);
      Dispatch vector = (Dispatch) JvmServerTest.call(jvm, "get", "java.util.Vector");
      JvmServerTest.call(vector, "add", "batched");
      Cleaner.release(vector);
      // One second with no unreferenced line is taken as evidence that the release is being held
      // back.
      Thread.sleep(1000);
      assertFalse(server.output(), server.output().contains("unreferenced [batched]"));
      StdObjRef ref = vector.getObjRef();
      RemOxidResolver.forBinding(ref.getBinding(), null).findEntry(ref.oxid).flushBatchedReleases();
      assertTrue(server.output(), server.waitFor("unreferenced [batched]", 10000));

      Cleaner.releaseAll();
      try {
        JvmServerTest.call(jvm, "get", "java.util.Vector");
        fail();
      } catch (RuntimeException e) {
        assertEquals(JcomMessages.translate(JcomMessages.CANNOT_USE_COM_OBJS, "com.bea.jcom.Cleaner.releaseAll()"),
            e.getMessage());
      }
      try {
        Cleaner.releaseAll();
        fail();
      } catch (IllegalStateException e) {
        assertEquals(JcomMessages.ATTEMPT_TO_RELEASE_ALL_TWICE, e.getMessage());
      }
    }
  }
}
