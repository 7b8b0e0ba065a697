/*
 * The connection code builds each request and passes it to enqueue, and a handler thread later
 * calls run. run dispatches the call, collects the out-parameters in a separate writer, then
 * writes the fault part and the body to out and sends them as fragments. The static queues and
 * counters are shared by all threads and are guarded by the monitors of queue and queuesByCid.
 */
package com.bea.jcom;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An ORPC request to the object exporter, served on a request-handler thread: IRemUnknown calls
 * go to the exporter, others to the proxy of the object the IPID names. The reply is the ORPCTHAT
 * (with the error extension when the call failed) and the out-parameters, or a fault PDU.
 * At most JCOM_MAX_REQUEST_HANDLERS threads serve the queue; with JCOM_MATCH_THREADS the requests
 * of one causality id are served by one thread of their own.
 */
final class QueuedRequest implements Runnable {
  /**
   * The HRESULT returned when a request carries no IPID or names one that is not registered.
   */
  private static final long RPC_E_INVALID_OBJECT = 0x80010114L;
  private static final Vector queue = new Vector();
  private static final Hashtable queuesByCid = new Hashtable();
  /**
   * handlers counts threads started for the shared queue, and idleHandlers counts those blocked in
   * queue.wait. Both are changed only while holding queue's monitor.
   */
  private static int handlers;
  private static int idleHandlers;

  private final ObjectRegistry registry;
  private final NdrReader in;
  private final NdrWriter out;
  private final int opnum;
  private final long callId;
  private final int ctxId;
  private final Uuid ipid;
  private final Uuid causalityId;
  private final int authLength;

  QueuedRequest(ObjectRegistry registry, NdrReader in, NdrWriter out, int opnum, long callId, int ctxId,
      Uuid ipid, Uuid causalityId, int authLength, AuthInfo auth) {
    this.registry = registry;
    this.in = in;
    this.out = out;
    this.opnum = opnum;
    this.callId = callId;
    this.ctxId = ctxId;
    this.ipid = ipid;
    this.causalityId = causalityId;
    this.authLength = authLength;
  }

  static void enqueue(QueuedRequest request) {
    // The first request of a causality id creates that id's queue and its thread. Later requests
    // only append while the queue still exists.
    if (Settings.isMatchThreads() && request.causalityId != null) {
      synchronized (queuesByCid) {
        Vector cidQueue = (Vector) queuesByCid.get(request.causalityId);
        // This check and CidHandler's removal both hold queuesByCid. A request therefore never
        // lands in a queue whose thread has already decided to exit.
        if (cidQueue != null) {
          cidQueue.addElement(request);
          return;
        }
        cidQueue = new Vector();
        cidQueue.addElement(request);
        queuesByCid.put(request.causalityId, cidQueue);
        Log.log(3, JcomMessages.translate(JcomMessages.REQUEST_HANDLER_THREAD_CREATED_FOR_CID, request.causalityId));
        Dispatch.getThreadManager().start(new CidHandler(request.causalityId, cidQueue),
            JcomMessages.translate(JcomMessages.CID_RH_THREAD_DESC, "", request.causalityId), true);
      }
      return;
    }
    synchronized (queue) {
      queue.addElement(request);
      // A thread is started only when none is idle and the cap allows it; otherwise one waiting
      // handler is woken. For example, with a cap of 3 and three busy handlers, the request stays
      // queued until one of them loops back.
      if (idleHandlers == 0 && handlers < Settings.getMaxRequestHandlers()) {
        handlers++;
        Dispatch.getThreadManager().start(new Handler(),
            JcomMessages.translate(JcomMessages.RH_THREAD_DESC, "", Integer.valueOf(handlers)), true);
      } else {
        queue.notify();
      }
    }
  }

  /** Serves the shared queue for the life of the JVM. */
  private static final class Handler implements Runnable {
    public void run() {
      while (true) {
        QueuedRequest request;
        synchronized (queue) {
          // The loop re-checks after waking, because another handler may have taken the element
          // first. The finally block undoes the idle count even when the wait is interrupted.
          while (queue.isEmpty()) {
            idleHandlers++;
            try {
              queue.wait();
            } catch (InterruptedException e) {
              return;
            } finally {
              idleHandlers--;
            }
          }
          // The request is taken under the lock but run outside it, so other handlers can pick up
          // requests in the meantime.
          request = (QueuedRequest) queue.remove(0);
        }
        request.run();
      }
    }
  }

  /** Serves the requests of one causality id until none is waiting. */
  private static final class CidHandler implements Runnable {
    private final Uuid cid;
    private final Vector cidQueue;

    CidHandler(Uuid cid, Vector cidQueue) {
      this.cid = cid;
      this.cidQueue = cidQueue;
    }

    public void run() {
      while (true) {
        QueuedRequest request;
        synchronized (queuesByCid) {
          // Emptiness is checked and the queue removed in one locked step, so a later request of
          // this id starts a fresh thread.
          if (cidQueue.isEmpty()) {
            queuesByCid.remove(cid);
            return;
          }
          request = (QueuedRequest) cidQueue.remove(0);
        }
        // Requests of one causality id run one after another on this thread, in arrival order.
        request.run();
      }
    }
  }

  public void run() {
    // The thread takes on the request's causality id, and the finally block clears it so a reused
    // thread does not carry it into the next request.
    if (causalityId != null) {
      CausalityManager.setCausalityId(causalityId);
    }
    try {
      if (ipid == null) {
        Log.logError(JcomMessages.RECEIVED_A_REQUEST_WITH_NO_IPID);
        throw new ComErrorException(RPC_E_INVALID_OBJECT);
      }
      // The body is written first into a separate writer, because the fault part that precedes it
      // depends on the exception the handler returns.
      NdrWriter body = out.derive(false);
      AutomationException ae = null;
      if (ipid.equals(ObjectRegistry.getRemUnknownIpid())) {
        // Only opnums 3, 4 and 5 are served on the IRemUnknown IPID; any other opnum is answered
        // with an error PDU.
        switch (opnum) {
        case 3:
          registry.handleQueryInterface(in, body);
          break;
        case 4:
          registry.handleAddRef(in, body);
          break;
        case 5:
          registry.handleRelease(in, body);
          break;
        default:
          throw new ComErrorException(0x6d1);
        }
      } else {
        ComObjectProxy cop = ObjectRegistry.getByIpid(ipid);
        if (cop == null) {
          Log.logError(JcomMessages.translate(JcomMessages.RECEIVED_ORPC_REQUEST_ON_UNKNOWN_IPID, ipid,
              Integer.toString(opnum)));
          throw new ComErrorException(RPC_E_INVALID_OBJECT);
        }
        ae = cop.handleRequest(in, body, ipid, opnum);
      }
      // ae is null on the IRemUnknown path and whenever the object's call succeeded.
      registry.writeFault(out, ae);
      byte[] bytes = body.toByteArray();
      out.writeBytes(bytes, 0, bytes.length, null);
      registry.sendFragments(out, callId, ctxId, authLength);
    } catch (ComErrorException e) {
      // A ComErrorException becomes a fault PDU carrying its own code. Other failures are logged
      // and answered with one fixed code.
      registry.sendPdu(e, callId, ctxId);
    } catch (IOException | RuntimeException e) {
      Log.logError(JcomMessages.translate(e instanceof IOException
          ? JcomMessages.UNEXPECTED_IO_EXCEPTION_WHILE_HANDLING_A_REQUEST : JcomMessages.UNEXPECTED, e));
      registry.sendPdu(new ComErrorException(0x8001ffffL), callId, ctxId);
    } finally {
      CausalityManager.clearCausalityId();
    }
  }
}
