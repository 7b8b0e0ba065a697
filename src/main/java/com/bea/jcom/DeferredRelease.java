/*
 * Runnable that lowers an exporter's local counts for one ipid and oid, then queues the same count
 * for that exporter's next batched RemRelease.
 */
package com.bea.jcom;

class DeferredRelease implements Runnable {

	private OxidEntry exporter;
	private Uuid ipid = null;
	private long oid;
	private int refs;
	
	/**
	 * Static, so once set, every task for any exporter returns without touching counts.
	 */
	static volatile boolean cancelled = false;
	
	DeferredRelease(OxidEntry exporter, Uuid ipid, long oid, int refs) {
		this.exporter = exporter;
		this.ipid = ipid;
		this.oid = oid;
		this.refs = refs;
	}
	
	static void setCancelled(boolean c) {
		cancelled = c;
	}
	
	public void run() {
		try {
			synchronized (DeferredRelease.class) {
				if (cancelled)
					return;

				exporter.releaseRefs(ipid, oid, refs);
				// Queue the release; it is sent by flushBatchedReleases()
				exporter.batchRelease(ipid, oid, refs);
			}
		} catch (Exception e) {
			Log.warn(JcomMessages.translate(JcomMessages.RELEASER_GOT_EXCEPTION,e,ipid));
		}
	}
}
