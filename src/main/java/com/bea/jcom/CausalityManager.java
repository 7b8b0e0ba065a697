package com.bea.jcom;

import java.util.Hashtable;
import java.util.Vector;

/*
 * A JCOM specifc class used for tracking and propagating
 * causality IDs between threads making and receiving
 * calls.
 */
final class CausalityManager {

	// Hashtable containing Uuids, keyed by current thread.
	private static Hashtable cidsByThread = new Hashtable();
	// Hashtable of vectors of OXIDs, keyed by Uuid.
	// This allows us to keep a count of the number of current
	// OXIDs associated with each Uuid, and to throw away a
	// Uuid when it has no more.
	private static Hashtable cidVectorsByUuid = new Hashtable();

	/*
	 * Finds out which CID to use for outbound messages.
	 * The CID returned is as follows:
	 * <P>If the OXID is zero, always create a new CID.
	 * <P>Otherwise return the current thread's CID, if any,
	 * or create a new one. The OXID is recorded against the CID.
	 */
	static synchronized Uuid acquireCausalityId(long oxid, String parameter) {
		// An OXID of zero is not tracked
		if (oxid == 0) {
			// A zero OXID gets a fresh CID on every call and nothing is recorded, which is why
			// releaseCausalityId ignores zero as well.
			return new Uuid();
		}
		// Okay, we need to return either the current causality
		// id for the thread (if there is one), or a new one.
		Object thr = Dispatch.getThreadManager().currentThread();
		// Only setCausalityId puts entries in this map, so a CID created below is not stored for
		// the thread, and a later call on the same thread without a set creates yet another CID.
		Uuid cid = (Uuid) cidsByThread.get(thr);
		// No existing CID - create one
		if (cid == null) {
			cid = new Uuid();
			// The OXID vector works as a use count: each acquire adds one entry and each release
			// removes one.
			Vector vec = new Vector();
			vec.addElement(new Long(oxid));
			cidVectorsByUuid.put(cid, vec);
			Log.log(
				3,
				"Using new cid:"
					+ cid
					+ " for thread "
					+ thr
					+ ", oxid: "
					+ oxid
					+ ", method: "
					+ parameter);
		} else {
			// Check to see if we're already using this CID.
			Vector vec = (Vector) cidVectorsByUuid.get(cid);
			// The vector is absent when the thread's CID came from setCausalityId and has no OXIDs
			// yet, or when its last OXID was already released.
			if (vec == null) {
				vec = new Vector();
				cidVectorsByUuid.put(cid, vec);
			}
			// Duplicates are kept, so the same OXID acquired twice needs two releases.
			vec.addElement(new Long(oxid));
			Log.log(
				3,
				"Using existing cid:"
					+ cid
					+ " for thread "
					+ thr
					+ ", oxid: "
					+ oxid
					+ ". Total: "
					+ vec.size()
					+ ", method: "
					+ parameter);
		}
		return cid;
	}

	/*
	 * Determines whether the CID should be cleared, and if so, does
	 * this.  Note that we don't clear the CID here, but rather
	 * when the current thread gets a new CID set.
	 */
	static synchronized void releaseCausalityId(long oxid, String parameter, Uuid outCausalityId) {
		// An OXID of zero is not tracked
		if (oxid == 0) {
			return;
		}
		// Remove this OXID from the list of OXIDs for this Uuid,
		// and if it was the last one, remove the Uuid's entry.
		Vector vec = (Vector) cidVectorsByUuid.get(outCausalityId);
		if (vec == null) {
			Log.logError(JcomMessages.translate(JcomMessages.CLEAR_CAUSALITY_ID_AFTER_OUTBOUND_REQUEST_TO, Long.toString(oxid), parameter));
			return;
		} else {
			// removeElement drops only the first equal Long, so one release undoes exactly one
			// acquire.
			vec.removeElement(new Long(oxid));
			// Dropping empty vectors stops the map from keeping one entry per finished CID.
			if (vec.size() == 0) {
				cidVectorsByUuid.remove(outCausalityId);
			}
		}
		Log.log(
			3,
			"Clearing cid:"
				+ outCausalityId
				+ " for thread "
				+ Dispatch.getThreadManager().currentThread()
				+ ", oxid: "
				+ oxid
				+ ". Total: "
				+ vec.size()
				+ ", method: "
				+ parameter);
	}

	/*
	 * Do we have a causality id associated with the given OXID for the
	 * current thread?
	 */
	static synchronized boolean containsOxid(Long oxid) {
		Uuid cid = (Uuid) cidsByThread.get(Dispatch.getThreadManager().currentThread());
		if (cid == null) {
			return false;
		}
		Vector vec = (Vector) cidVectorsByUuid.get(cid);
		return vec != null && vec.contains(oxid);
	}

	/*
	 * Sets the cid for the current thread to an existing
	 * Uuid.
	 */
	static synchronized void setCausalityId(Uuid causalityId) {
		// This replaces any earlier CID for the thread; the OXID vector of the replaced CID is
		// left as it is.
		cidsByThread.put(Dispatch.getThreadManager().currentThread(), causalityId);
		Log.log(
			3,
			"Setting causalityId " + causalityId + " for thread " + Dispatch.getThreadManager().currentThread());
	}

	/*
	 * Clears the causality Id associated with the current thread.
	 */
	static synchronized void clearCausalityId() {
		// Only the thread mapping goes; OXID vectors are removed by releaseCausalityId alone.
		cidsByThread.remove(Dispatch.getThreadManager().currentThread());
		Log.log(
			3,
			"Clearing causalityId for thread " + Dispatch.getThreadManager().currentThread());
	}
}
