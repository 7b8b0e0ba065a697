/*
 * Exports a local object that no client ever pings and runs its ping-timeout check with a clock
 * far ahead, expecting the object dropped from both registry lookups and announced to Unreferenced
 * listeners.
 */
package com.bea.jcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

/** An exported object no client pings any more is released, and the Unreferenced listeners hear. */
public class ExportLifetimeTest {
  @Test
  public void objectNotPingedForSixMinutesIsReleased() throws Exception {
    BlockingQueue<Object> heard = new ArrayBlockingQueue<Object>(10);
    Jvm.addUnreferencedListener(heard::add);
    Object target = new StringBuffer("exported");
    StdObjRef ref = ObjectRegistry.marshalObject(target, null, null);
    ComObjectProxy cop = ObjectRegistry.getProxy(target);
    assertEquals(StdObjRef.PUBLIC_REFS, cop.refCount);

    // The time passed is seven minutes past now, beyond the six the test name gives, so the check
    // treats the object as no longer pinged.
    cop.checkPingTimeout(System.currentTimeMillis() + 7 * 60 * 1000);
    assertSame(target, heard.poll(5, TimeUnit.SECONDS));
    assertNull(ObjectRegistry.getProxy(target));
    assertNull(ObjectRegistry.getByIpid(ref.getIpid()));
  }
}
