/*
 * Registry of COM interface descriptors that maps interface ids and Java target classes to proxy
 * wrapper classes and to their member lists by opnum. Wrappers call add from their static
 * initializers, and findByIid can force that by loading a wrapper class by name. A descriptor
 * resolves lazily on first lookup: it reads the wrapper's public static targetClass field,
 * resolves each member against it and links the base interface. After that, getMember walks the
 * base chain and wrapWith builds wrapper instances.
 */
package com.bea.jcom;

import java.lang.reflect.Constructor;
import java.util.Hashtable;

public class InterfaceDesc {

    Uuid iid;
    Class wrapperClass;
    String wrapperClassName;
    Class targetClass;
    InterfaceDesc base;
    Uuid baseIid;
    /**
     * Opnum of the first entry in members; zero means the interface has no members of its own and
     * every opnum goes to base.
     */
    int opnumOffset;
    MemberDesc[] members;
    boolean isEvent;

    public String toString() {
    	String membersDesc = "";
    	if (members != null) {
    		for (int i=0; i<members.length; i++)
    			membersDesc += "{" + i + " (" + (i + opnumOffset) + ")=" + members[i] + "}";
    	}
        return ("InterfaceDesc { iid=" + iid + "\n"
                + "wrapperClass=" + wrapperClass + "\n"
                + "wrapperClassName=" + wrapperClassName + "\n"
                + "targetClass=" + targetClass + "\n"
                + "base=" + base + "\n"
                + "baseIID=" + baseIid + "\n"
                + "opnumOffset=" + opnumOffset + "\n"
                + "isEvent=" + isEvent + "\n"
                + "resolved=" + resolved + "\n"
                + "members=" + membersDesc);
    }

    /**
     * Set once resolve has started; it is never reset, so a failed resolve is not retried.
     */
    boolean resolved = false;

    /**
     * Creates a new descriptor and registers it by iid and by target class.
     */
    public static void add(String iidString, Class wrapperClass, String baseIidString, int opnumOffset, MemberDesc[] members) {
        Uuid iid = new Uuid(iidString);
        InterfaceDesc desc = new InterfaceDesc(iid, wrapperClass, baseIidString, opnumOffset, members);
        descriptorsByIid.put(iid, desc);
        try {
            // A descriptor also becomes findable by target class only when its wrapper exposes a
            // readable, non-null static targetClass field; any reflection failure is ignored and
            // leaves the iid entry in place.
            Object targetClassObject = wrapperClass.getField("targetClass").get(null);
            if (targetClassObject != null) descriptorsByTargetClass.put(targetClassObject, desc);
        } catch (Throwable t) {}

    }

    InterfaceDesc(Uuid iid, Class wrapperClass, String baseIidString, int opnumOffset, MemberDesc[] members) {
        this.iid = iid;
        this.wrapperClass = wrapperClass;
        this.baseIid = baseIidString == null ? null : new Uuid(baseIidString);
        this.opnumOffset = opnumOffset;
        this.members = members;
    }

    static Hashtable descriptorsByIid = new Hashtable();

    static Hashtable descriptorsByTargetClass = new Hashtable();

    static InterfaceDesc findByTargetClass(Class targetClass) {
        InterfaceDesc rv = (InterfaceDesc) (descriptorsByTargetClass.get(targetClass));
        if (rv == null) return null;
        rv.resolve();
        return rv;
    }

    /**
     * Looks up the descriptor for an iid, loading the wrapper class
     * first if it has not registered itself yet.
     */
    static InterfaceDesc findByIid(Uuid iid) {
        InterfaceDesc rv = (InterfaceDesc) (descriptorsByIid.get(iid));
        if (rv == null) {
            try {
                // Loading the wrapper class runs its static initializer, which is expected to call
                // add, so the table is checked again afterwards; any load failure just yields
                // null.
                Class.forName(ObjectProxy.proxyPackagePrefix + ObjectProxy.iidToFieldName(iid) + "Wrapper");
                rv = (InterfaceDesc) (descriptorsByIid.get(iid));
            } catch (Throwable t) {}
            if (rv == null) return null;
        }
        rv.resolve();
        return rv;
    }

    /**
     * Get member desc given iid and opnum.
     */
    static MemberDesc getMemberByIid(Uuid iid, int opnum) {
        InterfaceDesc intf = findByIid(iid);
        return intf.getMember(opnum);
    }

    MemberDesc getMember(int opnum) {
        // Opnums below the offset belong to the base interface. With offset 7, as in
        // IjCOMJvm2Proxy, opnum 8 gives index 1, the second member, while opnum 3 goes to base or
        // yields null when there is none.
        if (opnum < opnumOffset || opnumOffset == 0) {
            if (base == null) return null;
            return base.getMember(opnum);
        }
        int index = opnum - opnumOffset;
        // An opnum past the last member throws instead of returning null.
        if (index >= members.length || (index < 0)) {
            throw new RuntimeException(JcomMessages.translate(JcomMessages.INTERFACE_DESC_INTERNAL_ERROR,Integer.toString(opnum),this));
        }
        return members[index];
    }

    static Object wrapForClass(StdObjRef objref, Class targetClass) {
        InterfaceDesc desc = findByTargetClass(targetClass);
        return wrapWith(objref, desc, targetClass.toString());
    }

    /**
     * Wraps an objref for a given iid.
     */
    static Object wrapForIid(StdObjRef objref, Uuid iid) {
	    // A null iid, IDispatch or IUnknown needs no typed wrapper, so the reference is returned
	    // unchanged.
	    if (iid == null || iid.equals(InterfaceIds.IID_IDISPATCH) || iid.equals(InterfaceIds.IID_IUNKNOWN)) {
	    
	        // no iid, or plain IDispatch/IUnknown: no proxy wrapper needed
	        return objref;
	    }
        InterfaceDesc desc = findByIid(iid);
        String name;
        name = iid.toString();
        return wrapWith(objref, desc, name);
    }

    static Object wrapWith(StdObjRef objref, InterfaceDesc desc, String name) {
        if (desc == null)  {
            Log.log(3, "Can't wrap " + name);
            return objref;
        }
        desc.resolve();
        if (desc.wrapperClass == null) {
            // no wrapper class, return objref as is
            return objref;
        }

        try {
            // The wrapper class must have a public constructor that takes a single Object.
            Constructor constructor = desc.wrapperClass.getConstructor(new Class[]{Object.class});
            return constructor.newInstance(new Object[]{objref});
        } catch (Exception e) {
            Object[] insertions = {
                e,
                desc.wrapperClass,
                objref
            };
            String s = JcomMessages.translate(JcomMessages.INTERFACE_DESC_EXCEPTION, insertions);
            Log.logError(s);
        }
        // When a wrapper cannot be built, the failure is logged and the caller gets the unwrapped
        // reference.
        return objref;
    }

    /**
     * Looks up target classes of wrapper classes, and resolves IID
     * to InterfaceDesc mappings.
     */
    synchronized private void resolve() {
        if (resolved) return;
        // Set before any work, so a recursive resolve through the base chain returns at once and a
        // failed resolve is not retried.
        resolved = true;
        try {
            if (wrapperClass == null) {
                wrapperClass = Class.forName(wrapperClassName);
            }

            targetClass = (Class) (wrapperClass.getField("targetClass").get(null));
            // A target interface that extends EventListener marks this descriptor as an event
            // interface, and the flag is passed to each member's resolve.
            isEvent = java.util.EventListener.class.isAssignableFrom(targetClass);

            if (members != null) {
                for (int i = 0; i < members.length; i++) {
                    try {
                    	if (members[i] != null) 
                    		members[i].resolve(targetClass, isEvent);
                    } catch (NoSuchMethodException e) {
                        Object[] insertions = {
                            targetClass,
                            members[i],
                            e
                        };
                        String s = JcomMessages.translate(JcomMessages.INTERFACE_DESC_ERROR_RESOLVING_TARGET_CLASS, insertions);
                        Log.logError(s);
                        throw new RuntimeException(s);
                    }
                }
            }

            // Looking up the base also resolves it, so the whole chain is ready before getMember
            // walks it.
            if (baseIid != null) base = findByIid(baseIid);
        } catch (Exception e) {
            // Runtime exceptions, including those from member resolution, pass through untouched;
            // checked ones are reported together with the class path to help locate a class that
            // failed to load.
            if (e instanceof RuntimeException) throw (RuntimeException) e;

            String cp;
            try {
                cp = "'" + System.getProperty("java.class.path") + "'";
            } catch (Throwable t) {
                cp = "unknown";
            }
            Object[] insertions = {
                wrapperClass,
                e,
                cp
            };
            String s = JcomMessages.translate(JcomMessages.INTERFACE_DESC_ERROR_RESOLVING_WRAPPER_CLASS, insertions);
            Log.logError(s);
            throw new RuntimeException(s);
        }
    }

}
