package com.bea.jcom;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An <code>RemOxidResolver</code> object is the client-side representation of
 * the <code>IOxidResolver</code>/<code>IRemoteActivation</code> service at one
 * binding. There is one resolver per binding. Each resolver holds the OXID
 * entries (keyed by OXID) registered through it and the set of OIDs that are
 * currently included in its ping set.
 * <p>
 * The static <code>threadPingEnabled</code> data member determines whether a separate
 * thread is started for each resolver to periodically ping the remote machine.
 * <p>
 * Not publicly instantiable -- only methods in <code>RemOxidResolver</code>
 * itself create objects of this type.
 */
final class RemOxidResolver implements Runnable {

    /**
     * Pinger wake-up period; entries get flushBatchedReleases on each wake, while pings only go out once
     * PING_PERIOD_MS has elapsed.
     */
    private static final int SLEEP_INTERVAL_MS = 10000;

    /**
     * The address/port of the resolver.
     */
    private DualStringArray binding;

    /**
     * Indicates whether a separate thread is enabled to periodically ping all entries.
     */
    static boolean threadPingEnabled = Dispatch.pingThreadEnabled();

    /**
     * Static hashtable of resolvers by binding; ensures one remote per binding.
     */
    private static Hashtable resolvers = new Hashtable();

    /**
     * Lock object (not used by this class).
     */
    private Object lock = new Object();

    /**
     * Table of OXID entrys, keyed by OXID long.
     */
    private Hashtable entries = new Hashtable();

    /**
     * Version that will be used for the current binding. See
     * <code>activate(...)</code> in this class for where minorVersion might
     * be downgraded.
     */
    int majorVersion = 5;
    /**
     * May only be lowered, by activate(), when a server replies with an older minor version; it is
     * never raised again.
     */
    int minorVersion = 4;

    /**
     * Indicates whether the Pinger is shutting down.
     */
    private static boolean shuttingDown = false;

    /**
     * Period between successive pings of live entries
     */
    private static final long PING_PERIOD_MS = (120 * 1000); // 2 min

    /**
     * List of <code>Long</code> OIDs that have been included in the ping set.
     */
    private Vector pingedOids;

    /**
     * ID of ping set (pingSetID in DCOM) -- initially 0;
     */
    private long pingSetId = 0;

    /**
     * Returns the binding this object references.
     */
    DualStringArray getBinding() {
        return binding;
    }

    /**
     * Returns a String containing a human-readable representation of this
     * object.
     */
    public String toString() {
        return JcomMessages.translate(JcomMessages.REM_OXID_RESOLVER_TO_STRING, binding);
    }

    /**
     * Creates a new RemOxidResolver object at the server identified by the
     * supplied binding.
     *
     * @param   b   the network binding for this OXID resolver.
     */
    private RemOxidResolver(DualStringArray b) {
        Log.log(3, "New RemOxidResolver initialised for " + b);
        binding = b;
    }

    /**
     * Returns new or existing resolver for the given binding.
     *
     * @param b    The binding for this oxid resolver.
     */
    static synchronized RemOxidResolver forBinding(DualStringArray b,
                                                   AuthInfo auth) throws java.io.IOException {
        // Lookup relies on DualStringArray equality and hashing, so equal bindings share one
        // resolver and one pinger thread.
        RemOxidResolver resolver = (RemOxidResolver) resolvers.get(b);
        if (resolver == null) {
            resolver = new RemOxidResolver(b);
            // START: pinger thread
            if (threadPingEnabled)
                Dispatch.getThreadManager().start(resolver, JcomMessages.translate(JcomMessages.REM_OR_TS, b.toString()), true);
            // END: pinger thread
            resolvers.put(b, resolver);
        }
        return resolver;
    }

    /**
     * Returns new or existing resolver for the given binding.
     *
     * @param addr    The address for this oxid resolver.
     */
    static synchronized RemOxidResolver forAddress(String addr) throws java.io.IOException {

        if (addr.indexOf("[") == -1) {
            //
            // Resolve the host name to an IP address and append the default
            // endpoint port.
            //
            try {
                // If name resolution fails for any reason, the unresolved name is kept and used as
                // is.
                addr = InetAddress.getByName(addr).getHostAddress();
            } catch (Throwable t) {
            }
            addr = addr + "[135]";
        }

        DualStringArray b = new DualStringArray();
        // Builds a single string binding with tower id 7 for the address.
        b.addStringBinding(DualStringArray.TOWER_ID_TCP, addr);

        // Same lookup-or-create path as forBinding, so an address-built binding and an equal
        // binding share one resolver.
        RemOxidResolver resolver = (RemOxidResolver) resolvers.get(b);
        if (resolver == null) {
            resolver = new RemOxidResolver(b);
            // START: pinger thread
            if (threadPingEnabled)
                Dispatch.getThreadManager().start(resolver, JcomMessages.translate(JcomMessages.REM_OR_TS, b.toString()), true);
            // END: pinger thread
            resolvers.put(b, resolver);
        }
        return resolver;
    }

    /**
     * Returns the entry identified by the supplied OXID, creating it if needed.
     * 
     * @param oxid the OXID.
     */
    synchronized OxidEntry findEntry(long oxid) throws java.io.IOException {

        // Check entry exists
        OxidEntry entry = (OxidEntry) entries.get(new Long(oxid));
        if (entry != null)
            return entry;

        // Entry is created unresolved here; resolveEntry or activate later fills in its
        // resolution.
        entry = new OxidEntry(oxid, this);

        // Add entry to list
        entries.put(new Long(oxid), entry);

        return entry;
    }

    /**
     * Resolves the OXID of the supplied entry at the remote resolver and
     * stores the result in the entry.
     */
    void resolveEntry(OxidEntry entry, AuthInfo auth) throws java.io.IOException {
        // Unlike findEntry and addEntry, this method is not synchronized, since it performs a
        // remote call.
        ResolveOxid2 q = new ResolveOxid2(entry.getOxid());

        q.invoke(
            BindContext.obtain(binding, InterfaceIds.IID_IOXID_RESOLVER, auth),
            null,
            0,
            InterfaceIds.IID_IOXID_RESOLVER);

        // Copy answers into entry
        entry.updateBinding(q.getIpidRemUnknown(), q.getBindings());
    }

    /**
     * Adds an entry to the entries table.
     *
     * @param oxid  The oxid.
     * @param oid   The oid.
     * @param a     The DualStringArray.
     */
    synchronized OxidEntry addEntry(long oxid, Uuid oid, DualStringArray a) {
        // Check entry exists
        OxidEntry entry = (OxidEntry) entries.get(new Long(oxid));
        // An existing entry is returned as is; the oid and bindings passed in are then ignored.
        if (entry != null)
            return entry;

        // Add entry to list
        entry = new OxidEntry(oxid, oid, a);
        // The entry reads its protocol version from this resolver.
        entry.resolver = this;
        entries.put(new Long(oxid), entry);

        return entry;
    }

    /**
     * Gets the major version.
     *
     * @return the major version.
     */
    int getMajorVersion() {
        return majorVersion;
    }

    /**
     * Gets the minor version.
     *
     * @return the minor version.
     */
    int getMinorVersion() {
        return minorVersion;
    }

    /**
     * Sends a RemoteActivation request and returns the OBJREF of the activated
     * object. The OXID entry of the resolver for the returned binding is
     * updated with the activation results.
     *
     * @param   clsid   the clsid to activate.
     * @param   iid     the iid to activate.
     * @return  the activated obj ref.
     */
    StdObjRef activate(Uuid clsid, Uuid iid, AuthInfo auth)
            throws java.io.IOException, com.bea.jcom.AutomationException {
        BindContext bc = BindContext.obtain(
                binding, InterfaceIds.IID_IOXID_RESOLVER, auth);

        Log.log(2,
                "Sending RemoteActivation request to " +
                        binding + " to activate cls/iid " + clsid + "/" + iid);
        RemoteActivation rar = new RemoteActivation(clsid, iid);
        // The request always asks for minor version 1, whatever minorVersion currently holds.
        rar.setVersion(majorVersion, 1);
        rar.invoke(bc, null, 0, InterfaceIds.IID_IREMOTE_ACTIVATION);
        // Downgrades to the server's minor version so later calls on this binding use a version
        // the server accepts.
        if (rar.minorVersion < minorVersion) {
            minorVersion = rar.minorVersion;
            Log.warn("Server has older minor version " + minorVersion);
        }

        /*
        Update object reference and look up corresponding ro.
        */
        DualStringArray newBinding = rar.getObjRef().getBinding();
        // Adjusts the returned binding using the binding this request was sent to, before it is
        // used as a lookup key.
        BindContext.adjustBinding(newBinding, binding);

        RemOxidResolver newOxidResolver = RemOxidResolver.forBinding(newBinding, auth);
        // Replaces the stored binding with the adjusted instance, and copies the possibly
        // downgraded version across.
        newOxidResolver.binding = newBinding;
        newOxidResolver.majorVersion = majorVersion;
        newOxidResolver.minorVersion = minorVersion;

        // The OXID entry belongs to the resolver for the object's binding, which may differ from
        // this one.
        OxidEntry oxidEntry = newOxidResolver.findEntry(rar.getOxid());
        oxidEntry.updateBinding(rar.getIpidRemUnknown(), rar.getProtocolBindings());
        return rar.getObjRef();
    }

    /**
     * Stops the pinger threads and releases the entries of all resolvers.
     */
    static void releaseAll() {
        Log.log(3, "ReleaseAll called");
        // The flag is static, so setting it stops the pinger threads of every resolver, not just
        // one.
        shuttingDown = true;

        // release All for all RemOxidResolver
        for (Enumeration e = resolvers.elements(); e.hasMoreElements();) {
            RemOxidResolver remOxidResolver = (RemOxidResolver) e.nextElement();
            remOxidResolver.releaseEntries();
        }
    }

    /**
     * Called to release all remote OIDs for this RemOxidResolver.
     */
    private void releaseEntries() {
        // Releasing one resolver also sets the static flag and so stops every pinger thread.
        shuttingDown = true;

        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            OxidEntry oxidEntry = (OxidEntry) e.nextElement();
            oxidEntry.releaseAll();
        }

    }

    /**
     * Periodically checks each registered {@link OxidEntry} and pings the
     * remote resolver. The thread exits once <code>shuttingDown</code> is set.
     */
    public void run() {

        try {

            // Pinging is scheduled from thread start; the first ping comes at least PING_PERIOD_MS
            // later.
            long lastPing = System.currentTimeMillis();

            for (; ;) {
                if (shuttingDown)
                    return;

                try {
                    Thread.sleep(SLEEP_INTERVAL_MS);
                } catch (InterruptedException ie) {
                    // An interrupt only restarts the wait; the loop ends only when shuttingDown is
                    // set.
                    continue;
                }

                if (shuttingDown) {
                    Log.log(2, "Pinger shutting down -- returning");
                    return;
                }

                // Iterates the live Hashtable enumeration without holding this object's lock,
                // while findEntry and addEntry may add entries concurrently.
                for (Enumeration e = entries.elements(); e.hasMoreElements();)
                    ((OxidEntry) e.nextElement()).flushBatchedReleases();

                //
                // If it's time to ping, do so.
                //
                if (PING_PERIOD_MS <= (System.currentTimeMillis() - lastPing)) {
                    // Advances by a fixed period rather than to now, so later pings stay on the
                    // original schedule even if an iteration runs late.
                    lastPing += PING_PERIOD_MS;
                    pingAll();
                }
            }

        }

        catch (Throwable t) {
            // Any unexpected error ends this resolver's pinger; it is not restarted.
            Log.warn(JcomMessages.translate(JcomMessages.TERMINATING_WITH_EXCEPTION, this, t));
        }
    }

    /**
     * For all registered OXIDs for this RemOxidResolver, compiles lists of all
     * OIDs that are newly added or newly deleted relative to those that have
     * been previously pinged, and sends an appropriate ping. The first call
     * sends a complex ping with a set id of 0 that adds all current OIDs; the
     * set id returned by the server is used from then on. Without adds or
     * deletes a simple ping is sent on the set. Errors are logged.
     */
    private void pingAll() {

        Vector add = new Vector();
        Vector del = new Vector();

        //
        // Create vector of all current OIDs ("currentOids")
        //
        Vector currentOids = new Vector();
        for (Enumeration e = entries.elements(); e.hasMoreElements();) {
            ((OxidEntry) e.nextElement()).addMissingOids(currentOids);
        }

        //
        // If this is the first time, just create and send complex ping with set ID of 0
        // that adds all current OIDs.
        //
        if (0 == pingSetId) {
            // With no OIDs nothing is sent and pingSetId stays 0, so the next call tries the
            // initial ping again.
            if (currentOids.size() == 0)
                return;
            ComplexPingRpc cpr = new ComplexPingRpc(currentOids, new Vector(), pingSetId);
            try {
                Log.log(2, this + " performing initial complex ping for OIDs: " + currentOids);
                cpr.invoke(
                        BindContext.obtain(binding, InterfaceIds.IID_IOXID_RESOLVER, null),
                        null, 0, InterfaceIds.IID_IOXID_RESOLVER);
                // A non-zero status leaves pingSetId at 0, so the initial complex ping is retried
                // next period.
                if (0 != cpr.hresult)
                    throw new AutomationException(cpr.hresult);
                /*
                 * use the current OIDs as the pinged set and save the
                 * set ID from the response
                 */
                pingedOids = currentOids;
                // The server-assigned set ID identifies this ping set in later simple and complex
                // pings.
                pingSetId = cpr.getSetId();
                Log.log(2, this + " created ping set ID:" + pingSetId);
            } catch (IOException x) {
                Log.warn(JcomMessages.translate(JcomMessages.ERROR_PERFORMING_INITIAL_COMPLEX_PING, this, x));
            }
            return;
        }

        //
        // Iterate over all elements in the current OIDs and add any elements that are in
        // the current list, but not in the previous list.
        //
        for (Enumeration e = currentOids.elements(); e.hasMoreElements();) {
            Object oid = e.nextElement();
            // Vector.contains compares with equals, so Long OIDs match by value; each check is
            // linear, making the diff quadratic in the OID count.
            if (!pingedOids.contains(oid))
                add.addElement(oid);
        }

        //
        // Iterate over all elements in the previous list and add any elements that are not in
        // the current list (i.e., objects that have been deleted since the last ping).
        //
        for (Enumeration e = pingedOids.elements(); e.hasMoreElements();) {
            Object oid = e.nextElement();
            if (!currentOids.contains(oid))
                del.addElement(oid);
        }

        if (add.size() == 0 && del.size() == 0) {
            // Nothing is sent when both the pinged set and the current set are empty.
            if (0 != pingedOids.size()) {
                //
                // No adds or deletes -- issue simple ping.
                //
                Rpc pingRpc = new SimplePing(pingSetId);
                try {
                    Log.log(2, this + " performing simple ping on set: " + pingSetId);
                    pingRpc.invoke(
                            BindContext.obtain(binding, InterfaceIds.IID_IOXID_RESOLVER, null),
                            null, 0, InterfaceIds.IID_IOXID_RESOLVER);
                } catch (IOException e) {
                    // Resetting to 0 makes the next period send a fresh complex ping that
                    // recreates the set from all current OIDs.
                    pingSetId = 0;
                    Log.warn(JcomMessages.translate(JcomMessages.ERROR_PERFORMING_SIMPLE_PING, this, e));
                }
            }

            //
            // Ping set is empty -- no need to ping.
            //

            return;

        } else {
            //
            // Update the pinged set with the adds and deletes, then send them
            // in a complex ping.
            //
            ComplexPingRpc cpr = new ComplexPingRpc(add, del, pingSetId);
            try {
                // The local pinged set is updated before the call; if the call fails, pingSetId is
                // reset to 0 so the next period rebuilds the whole set.
                for (Enumeration e = add.elements(); e.hasMoreElements();)
                    pingedOids.addElement(e.nextElement());

                for (Enumeration e = del.elements(); e.hasMoreElements();)
                    pingedOids.removeElement(e.nextElement());

                Log.log(2, this + " performing additional complex ping on set " + pingSetId +
                        " (adding: " + add + ", removing: " + del);
                cpr.invoke(
                        BindContext.obtain(binding, InterfaceIds.IID_IOXID_RESOLVER, null),
                        null, 0, InterfaceIds.IID_IOXID_RESOLVER);
                if (0 != cpr.hresult) {
                    // A status error also resets the set so the next period sends a fresh initial
                    // complex ping.
                    pingSetId = 0;
                    throw new AutomationException(cpr.hresult);
                }
            } catch (IOException e) {
                pingSetId = 0;
                Log.warn(JcomMessages.translate(JcomMessages.ERROR_PERFORMING_SUBSEQUENT_COMPLEX_PING, this, e));
            }
            return;
        }
    }
}
