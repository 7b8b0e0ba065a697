/*
 * Maps COM IDispatch calls onto a single Java object. The constructor builds two tables, or takes
 * them from a class-wide cache: upper-cased member names to dispatch ids, and each id to its
 * members keyed by argument count. It uses an interface description when one exists, and
 * reflection over public methods and fields otherwise. getIdOfName answers name lookups from the
 * first table, while performIDispatchInvoke and invokeMember turn ids back into members, convert
 * COM values to Java types and invoke them reflectively; invokeOpnum dispatches through wrapper
 * classes instead. The remaining methods find wrapper, proxy and listener classes by naming
 * convention.
 */
package com.bea.jcom;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.EventListener;
import java.util.Hashtable;

/**
 * Exposes a Java object to COM: IDispatch member ids are mapped onto the
 * object's public methods and fields, which are then called through Java reflection.
 */
class ObjectProxy {

	/**
	 * Per-proxy map from an interface id to an object that invokeMember calls in place of target
	 * for members of that interface; filled by addIntermediary.
	 */
	private Hashtable intermediaries;
	
	/**
	 * Upper-cased member name to Integer dispatch id. Once a class is cached, this table and
	 * dispIdToOverloads are the very objects stored in classDescCache, so every later proxy of
	 * that class shares them.
	 */
	Hashtable nameToDispId = new Hashtable();
	/**
	 * Dispatch id to a Hashtable keyed by Integer argument count, whose value is the Method or
	 * Field to call; only one member is kept per count.
	 */
	Hashtable dispIdToOverloads = new Hashtable();
	/**
	 * Per-proxy memo from dispatch id to the Method found through a DISPID_n_NAME field, so that
	 * method scan runs once per id.
	 */
	Hashtable dispIdMemberCache = new Hashtable();
	Hashtable cachedWrappers = new Hashtable();
	Hashtable eventSinks = new Hashtable();
	Hashtable pendingFields = new Hashtable();

	Object target;
	/**
	 * Passed to event object constructors when COM calls deliver events; stays null until
	 * setEventSource is called.
	 */
	Object eventSource;
	
    /**
     * Class to a two-element array holding the nameToDispId and dispIdToOverloads tables built for
     * it.
     */
    static Hashtable classDescCache = new Hashtable();
    static Hashtable wrapperClassCache = new Hashtable();
    /**
     * Either empty or a package name ending in a dot; set by the static block at the end of the
     * class and put in front of wrapper class names.
     */
    static String proxyPackagePrefix;
	/**
	 * When true, a null result from performIDispatchInvoke goes back as an empty VT_DISPATCH
	 * variant instead of a VT_VARIANT holding null.
	 */
	private static boolean returnNullAsEmpty;
	
	// Dummy references to force the classes
	// to be loaded by the client's VM
	
	static {
		// Any Throwable, including a missing class, is swallowed, so initializing this class never
		// fails here.
		try {
			Class.forName("com.bea.jcom.EnumerationWrapper");
			Class.forName("com.bea.jcom._CollectionProxy");
		} catch (Throwable t) {			
		}
		try {
			Class.forName("IIDInit");
		} catch (Throwable t) {
		}
	}

	public String toString() {
		return (target == null)?null:target.toString();
	}

    /**
     * invokeMember looks up desc.iid here before falling back to target.
     */
    protected void addIntermediary(Uuid iid, Object ob) {
        intermediaries.put(iid, ob);
    }
	
	void setEventSource(Object source) {
		Log.log(3, "Setting event source to '" + source + "' for " + target);
		eventSource = source;
	}
	
	/**
	 * target must not be null, since its class is read at once. Tables come from one of three
	 * sources in order: the class cache, an interface description, or reflection.
	 */
	ObjectProxy(Object target)
	{
        intermediaries = new Hashtable();
		this.target = target;
		Class cls = target.getClass();
        
        // Cache the results of the method/field/dispid mapper
        
        Object []triplet = (Object [])classDescCache.get(cls);
        // A cache hit reuses the stored tables outright and skips all mapping work.
        if (triplet != null) {
            nameToDispId = (Hashtable)triplet[0];
            dispIdToOverloads = (Hashtable)triplet[1];
 
            return;
        }
        
        // See if the class has an interface description
        
        InterfaceDesc desc = InterfaceDesc.findByTargetClass(cls);
                
        if (desc != null) {
            Log.logDebug("Using interface desc to get dispid"); 
            // With a description, dispatch ids come from it rather than from the counter used by
            // reflection.
            mapDescMembers(desc);
            
            classDescCache.put(target.getClass(), new Object[] {nameToDispId, dispIdToOverloads});
            
            return;
        }
        
        // No interface description: find the methods/fields by introspection
        
		do {
			// Methods go before fields for each class, so a field whose upper-cased name matches a
			// method is skipped by addField. Walking superclasses matters when target's class is
			// not public: both register methods skip it, and its public ancestors supply the
			// members.
			registerMethods(cls);
			registerFields(cls);
		} while(cls != null && ((cls = cls.getSuperclass()) != null));

        // Ensure that the base interfaces are registered		

		Class [] interfaces = target.getClass().getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			registerMethods(interfaces[i]);		
        }
        
        // Cache the results of this run of the method/field/dispid mapper
        classDescCache.put(target.getClass(), new Object[] {nameToDispId, dispIdToOverloads});
	}

    /**
     * Description ids are used as given. Fields go through addField, and each method gets its
     * name, its id and a fresh overload table.
     */
    void mapDescMembers(InterfaceDesc desc) {
        for (int i = 0; i < desc.members.length; i++) {
            MemberDesc memDesc = desc.members[i];
            
            if (memDesc.isField) {
                addField((Field)memDesc.member, memDesc.dispId);
                continue;
            }
            
            Method meth = (Method)memDesc.member;
            
            String name = meth.getName().toUpperCase();
            
            Integer memId = new Integer(memDesc.dispId); 
    
            nameToDispId.put(name, memId);
            
            // A fresh table replaces any earlier one for this id, so if two methods of the
            // description share an id, only the last is kept under it.
            dispIdToOverloads.put(memId, new Hashtable());
            
            Log.logDebug("Adding mapping of " + memId + " to " + meth);
            
            Hashtable overloads = (Hashtable)dispIdToOverloads.get(memId);
            int numParms = meth.getParameterTypes().length;

            if (overloads.get(new Integer(numParms)) == null) {
                overloads.put(new Integer(numParms), meth);	
            }   
        }
    }

	/**
	 * Non-public classes are skipped; their public fields reach the table through a public
	 * superclass instead.
	 */
	void registerFields(Class cls) {
		if (!Modifier.isPublic(cls.getModifiers())) {
			return;
		}
		
		Field [] fields = cls.getFields();
		
		if (fields == null) {
			Log.logError(JcomMessages.translate(JcomMessages.ERROR_USING_INTROSPECTION_ON, cls));
			return;
		}
		
		for (int i = 0; i < fields.length; i++) {
			// Confirm that it is up in the hierarchy that interests us
			if (!(Modifier.isPublic(fields[i].getDeclaringClass().getModifiers()))) {
				continue;
			}

			// Ids count up from 2048 by the current table size: with five names already mapped,
			// this field gets 2053. Because the size only grows, each new name gets a larger id
			// than the one before.
			addField(fields[i], nameToDispId.size()+2048);
        }
	}
	
    /**
     * A name already mapped, to a method or to an earlier field, is left alone and dispId goes
     * unused.
     */
    void addField(Field fld, int dispId) {
        String name = fld.getName().toUpperCase();
        Integer numMethodsFound = (Integer)nameToDispId.get(name);

        if (numMethodsFound != null) return;
        
        Integer memId = new Integer(dispId);
            
        nameToDispId.put(name, memId);
        
        Hashtable h2 = new Hashtable();
        // The same Field is stored under counts 0 and 1, so a property get (no arguments) and a
        // put (one argument) both find it.
        h2.put(new Integer(0), fld);
        h2.put(new Integer(1), fld);
        						
        dispIdToOverloads.put(memId, h2);	
    }
    
	/**
	 * Uses the same visibility rule as registerFields. Methods sharing an upper-cased name,
	 * overloads and names differing only in case alike, share one id.
	 */
	void registerMethods(Class cls) {
		if (!Modifier.isPublic(cls.getModifiers())) {
			return;
		}
		
		Method [] methods = cls.getMethods();
		if (methods == null) {
			Log.logError(JcomMessages.translate(JcomMessages.ERROR_USING_INTROSPECTION_ON, cls));
			return;
		}
		
		for (int i = 0; i < methods.length; i++) {

			// Confirm that it is up in the hierarchy that interests us
			if (!(Modifier.isPublic(methods[i].getDeclaringClass().getModifiers()))) {
				continue;
			}
			
			String name = methods[i].getName().toUpperCase();
			Integer memId = (Integer)nameToDispId.get(name);
				
			if(memId == null) {	

				// toString is given id 0, the COM default member, so asking for the object's
				// default value calls toString.
				if (name.equals("TOSTRING")) {
					memId = new Integer(0);
				}
				else {
					memId = new Integer(nameToDispId.size()+2048);
				}
				
				nameToDispId.put(name, memId);
	
				dispIdToOverloads.put(memId, new Hashtable());
			}
	
			Hashtable overloads = (Hashtable)dispIdToOverloads.get(memId);
			int numParms = methods[i].getParameterTypes().length;

			// The first method seen for an argument count wins: foo(int) and foo(String) both have
			// count 1, so whichever getMethods lists first is the one COM can call.
			if (overloads.get(new Integer(numParms)) == null) {
				overloads.put(new Integer(numParms), methods[i]);	
			}
		}
	}

	/**
	 * Names are stored upper-cased, so lookup ignores case; an unknown name gives -1. str must not
	 * be null.
	 */
	public int getIdOfName(String str)
	{
        Log.log(3, "GetIDOfName for " + str.toUpperCase() + " on " + this);
        
		Integer memId = (Integer)nameToDispId.get(str.toUpperCase());
		if (memId == null) {
			return -1;
		} else {
			return memId.intValue();
		}
	}

	Object getTarget() {
		return target;
	}
	

	/**
	 * WrapperClass must have a public static field OPNUM_<opnum>_METHOD holding the Method to
	 * call. The last element of args is the return slot and is not passed, and the rest are
	 * unwrapped with getVARIANT: opnum 3 with four args reads OPNUM_3_METHOD and passes three
	 * values.
	 */
	void invokeOpnum(Class WrapperClass, int opnum, Variant [] args) throws AutomationException {
	
		try	{
			Field methField = WrapperClass.getField("OPNUM_" + opnum + "_METHOD");
			Method meth = (Method)methField.get(null);
			
			Object [] params = new Object [args.length - 1];
			for (int i = 0; i < (args.length - 1); i++) {
				params[i] = args[i].getVARIANT();
			}
			
			if (Log.isVerbose()) {
				Log.log(3, "IDispatch Invoking " + meth + " on " + target);
				for (int i = 0; i < params.length; i++) {
					logValue(params[i], "Before Invoke Parameter " + i);
				}
			}

			Object retVal = meth.invoke(target, params);
			
			// The return slot's value must be an array, and the result goes into its element 0. A
			// null result or a null slot leaves it untouched.
			if ((retVal != null) && (args[args.length - 1] != null)) {
				Object retArray = args[args.length - 1].getVARIANT();		
				if (retArray != null) {
					Array.set(retArray, 0, retVal);
				}				
			}
			
			if (Log.isVerbose()) {
				Log.log(3, "IDispatch Invoked " + meth + " on " + target);
				for (int i = 0; i < params.length; i++) {
					logValue(params[i], "After invoke Parameter " + i);

				}
			}
			
		} catch (Throwable t) {
            Log.log(2, "Error invoking method " + opnum + " in " + target + " using " +
                WrapperClass.getName() + ": " +  t);
            
         	// Any failure, including a missing field or a bad cast, becomes an
         	// AutomationException.
         	throw AutomationException.fromThrowable(t);
		}
	}
	
	/**
	 * Reads the static Param array OPNUM_<opnum>_PARAMS. Any failure is logged and yields null, so
	 * callers must check for it.
	 */
	Param [] getParamsForOpnum(Class WrapperClass,  int opnum)
	{
		try	{
			Field f = WrapperClass.getField("OPNUM_" + opnum + "_PARAMS");
			Param [] p = (Param [])f.get(null);
			
			return p;
		} catch (Throwable t) {
			Object [] subtArgs = new Object [] {Integer.toString(opnum),
								target, WrapperClass.getName(), t};

			Log.logError(JcomMessages.translate(JcomMessages.ERROR_GETTING_PARAMETERS, subtArgs));
			
			return null;
		}
	}
	
	/**
	 * Recurses into arrays so that nested elements are logged with paths such as "Return
	 * value[1][0]".
	 */
	private void logValue(Object value, String pre) {
        if (value == null) {
            Log.log(3, pre + " = 'null'");
		} else if (!value.getClass().isArray()) {
			Log.log(3, pre + " = '" + value + "'");
		} else {
			Log.log(3, pre + " is an array with " + Array.getLength(value) + " elements");
			for (int j = 0; j < Array.getLength(value); j++) {
				logValue(Array.get(value, j), pre + "[" + j + "]"); 
			}
		}
	}

	/**
	 * desc must contain memId. args is changed in place: char arguments are converted and then
	 * restored, and arrays may be replaced by coerced copies.
	 */
	Object invokeMember(InterfaceDesc desc, int memId, Object [] args)
								throws AutomationException {
        MemberDesc mDesc = desc.getMember(memId);
       		
        Member member = mDesc.member;
        

    	try {
			Object retVal = null;
			
			if (member instanceof Method) {
				Method meth = (Method)member;
				
				Class [] expTypes = meth.getParameterTypes();
				boolean shortCharStuffing = false;
				
				for (int i = 0; i < expTypes.length; i++) {
					
					// COM has no char type, so a char parameter arrives as a number: a Short 65
					// becomes the Character 'A'. Anything that is not a Number makes the cast
					// fail.
					if (expTypes[i] == char.class) {
						shortCharStuffing = true;
						args[i] = new Character((char)((Number)args[i]).shortValue());
					}
					
					Object tmpArg = args[i];
					
					// Runs only when both the parameter and the argument are arrays of different
					// types; Variant.coerceArray rebuilds the array with the parameter's component
					// type.
					if ((tmpArg != null) &&
						!(expTypes[i].isInstance(args[i])) &&
						expTypes[i].isArray() && args[i].getClass().isArray()) {
						
						args[i] = Variant.coerceArray(args[i], expTypes[i].getComponentType());
					}	
				}

				// An intermediary registered for this interface id receives the call in place of
				// target.
				Object targ = intermediaries.get(desc.iid);

				if (targ == null) {
                	targ = target;
                }

				Log.log(3, "Invoking Method " + meth + " on " + targ);

				// For event members the COM arguments are not passed to the member itself. A
				// listener is built from eventSource, filled by initMethod with the arguments, and
				// that one object is passed to the member.
				if (desc.isEvent) {
					Log.log(3, "Invoking event " + mDesc.member + " on " + targ);

					Object listener = mDesc.argConstructor.newInstance(eventSource);
					mDesc.initMethod.invoke(listener, args);

					retVal = ((Method)mDesc.member).invoke(targ, listener);
				}
				else {
					Log.log(3, "Invoking " + mDesc.member + " on " + targ + " with " + args.length + " parameters");

					try {
						retVal = ((Method)mDesc.member).invoke(targ, args);
					} catch (IllegalArgumentException e) {
						Object [] subArgs = new Object[] {mDesc.name, targ.getClass(),
										mDesc.member.getDeclaringClass()}; 
					
						Log.logError(JcomMessages.translate(JcomMessages.INVOKING_METHOD_ON_OBJECT_OF_TYPE, subArgs));
						
						throw e;
					}
				}	


				// Turns the converted chars back into Shorts, so the caller finds the same numeric
				// types it passed in.
				if (shortCharStuffing) {
					for (int i = 0; i < expTypes.length; i++) {
						if (expTypes[i] == char.class) {
							args[i] = new Short((short)((Character)args[i]).charValue());
						}
					}
				}
					
				// A char result goes back to COM as a Short, so 'A' returns 65.
				if (meth.getReturnType() == char.class) {
					retVal = new Short((short)((Character)retVal).charValue());
                }                    
				
			} else if (member instanceof Field) {
				// A field is read when no arguments are given and written when one is; it is
				// always accessed on target, never on an intermediary.
				Field field = (Field)member;
				
				if (args.length == 0) {
					Log.log(3, "Getting Field " + member + " on " + target);
					retVal = field.get(target);

					if (retVal instanceof Character) {
						retVal = new Short((short)((Character)retVal).charValue());
					}
				} else {
					if (field.getType() == char.class) {
						args[0] = new Character((char)((Number)args[0]).shortValue());
                    }

					Log.log(3, "Setting Field " + member + " on " + target);
					field.set(target, args[0]);
				}
			}

			if (Log.isVerbose()) {
				logValue(retVal, "Return value");			
			}
			return retVal;	
		} catch (Throwable t) {

            // Reflection wraps exceptions thrown by the called member, so they are unwrapped to
            // report the target's own exception. An AutomationException from the target is passed
            // on without a stack trace.
            if (t instanceof InvocationTargetException) {
                t = ((InvocationTargetException)t).getTargetException();

				if (!(t instanceof AutomationException)) {
					Log.log(1, JcomMessages.translate(JcomMessages.EXCEPTION_INVOKING_MEMBER, member, t));
					t.printStackTrace();
				}

            } else {
            	Log.log(1, JcomMessages.translate(JcomMessages.EXCEPTION_INVOKING_MEMBER, member, t));            
				t.printStackTrace();
			}           

			Log.log(2, "Error invoking method " + memId + " in " + target + " using " +
																desc + ": " +  t);
			
			// Each argument is logged with its value and class, to help match the call against the
			// member's signature.
			for (int i = 0; i < args.length; i++) {
				String dbg = "p" + i + " = " + args[i];
				if(args[i] != null) {
					dbg += args[i] == null ? "" : " " + args[i].getClass();
				}
			
				Log.log(3, dbg);
			}

    		throw AutomationException.fromThrowable(t);
   		}
	}
	
	
    /**
     * memid -4, DISPID_NEWENUM, asks for an enumerator. Otherwise the member comes from a
     * DISPID_<memid>_NAME field on target's class, or else from dispIdToOverloads by argument
     * count; arguments are then coerced, the member invoked and by-reference results copied back.
     * Any Throwable ends as an AutomationException.
     */
    public Variant performIDispatchInvoke(int memid, long dwFlags, Variant [] variantArgs)
    					throws AutomationException
   	{
	 	Log.log(3, "performIDispatchInvoke called.");
		Log.log(3, "memid = " + memid);
    	Log.log(3, "dwFlags = " + dwFlags);
    	Log.log(3, "variantArgs = " + variantArgs);
   	
    	// Look up the member ID and determine the return type
		
		Object ob = target;
		
try {
    	if (memid == -4) {
    		Variant retVal = _CollectionProxy.newEnum(ob);
    		
    		// If no enumerator can be made, a -4 call falls through to the normal member lookup.
    		if (retVal != null) {
    			Log.log(3, "Received sucessful _NewEnum call on " + this + 
    					   ". Returning " + retVal);
    			return retVal;
    		}

    		Log.log(2, "Received unsucessful _NewEnum call on " + this);
    	}
		// Use Java reflection to make the method call

		Field f = null;

		Member member = null;
		
		try
		{
			// Negative ids get a double underscore: memid 7 looks for DISPID_7_NAME, and memid -4
			// for DISPID__4_NAME.
			String dispName = "DISPID_" + (memid<0?("_"+Math.abs(memid)):(""+memid)) + "_NAME";

			Log.log(3, "Looking for field: " + dispName);
		
			f = ob.getClass().getField(dispName);
			// The method named by the field's string value is searched for in the class that
			// declares the field, not in target's class.
			Class dispIdField = f.getDeclaringClass();

			Log.log(3, "Got field: " +f);

			// The memo is checked only after the field is found, so the field lookup still runs on
			// every call.
			member = (Member)dispIdMemberCache.get(new Integer(memid));
			
			if (member == null) {
				String methodName = (String)f.get(null);
				
				Class dispIdClass = dispIdField;
				
				Method [] meths = dispIdClass.getMethods();
				
				for (int i = 0; i < meths.length; i++) {
					// The first public method with exactly that name is taken, whatever its
					// parameters.
					if (meths[i].getName().equals(methodName)) {
						member = meths[i];
						dispIdMemberCache.put(new Integer(memid), member);
						break;
					}
				}
			}
			
			// A failed name lookup is turned into an exception so that control passes to the
			// introspection fallback below.
			if (member == null) {
				throw new NoSuchMethodException();
			}
		}
		catch (Exception e)
		{
			// No name field for this member id: fall back to the
			// overloads found by introspection
			
			Hashtable overLoads = (Hashtable)dispIdToOverloads.get(new Integer(memid));
	
			if (overLoads == null) {
				Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_ATTEMPT_ON_INVALID_MEMID, Integer.toString(memid), this));
				throw new RuntimeException(
    								JcomMessages.translate(JcomMessages.CANNOT_MAP_MEMID_TO_MEMBER, memid));
			}
			
			// The argument count picks the overload, so three variants select the member
			// registered under count 3. For a field, 0 selects a get and 1 a put.
			member = (Member)overLoads.get(new Integer(variantArgs.length));
						
			if (member == null) {
				Object [] subtArgs = new Object [] {Integer.toString(memid),
										Integer.toString(variantArgs.length), this};
				
				Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_MEMBER_NOT_FOUND, subtArgs));
				throw new RuntimeException(
    				JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_NO_MEMBER_WITH_ID, Integer.toString(memid), Integer.toString(variantArgs.length)));
			}
		}

		Log.log(2, "IDispatch::Invoke request received for " + member + " on " + this);

		// Is this an event param?
		
		Member listenerMethod = member;
		Object targ = ob;
		// The call counts as an event delivery when target is a listener and the method takes
		// exactly one EventObject subtype; the COM arguments then build the event object instead
		// of being passed directly.
		boolean isEventParam = (member instanceof Method) && (targ instanceof EventListener) &&
					   (((Method)member).getParameterTypes().length == 1) && 
					   java.util.EventObject.class.isAssignableFrom(((Method)member).getParameterTypes()[0]);

		if (isEventParam) {
			Log.log(3, "Is an event");
				
			Class [] constructorParams = new Class [1];
	
			Class eventParamClass = ((Method)member).getParameterTypes()[0];

			constructorParams[0] = Object.class;

			// The event class needs a public constructor taking Object, which receives
			// eventSource; its declared init method then receives the coerced arguments.
			Constructor constructor = eventParamClass.getConstructor(constructorParams);

			Object [] consArgs = new Object [1];
			consArgs[0] = eventSource;
		
			targ = constructor.newInstance(consArgs);
			consArgs[0] = null;

			Method initMeth = null;

			Method [] superMethods = eventParamClass.getDeclaredMethods();

			for (int i = 0; i < superMethods.length; i++) {
				if (superMethods[i].getName().equals("init")) {
					initMeth = superMethods[i];
					break;
				}
			}

			// From here on, member is the init method, so coercion below uses init's parameter
			// types; listenerMethod keeps the original.
			member = initMeth;

			if (initMeth == null) {
				Log.logError(JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_FOR_AN_EVENT, eventParamClass.getName()));
				throw new RuntimeException(
				JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_FOR_AN_EVENT, eventParamClass.getName()));
			}
		}

		// Coerce all of the parameters to the expected types
		// (flag 2 is a property get, 4 and 8 are property puts)

		Class [] expTypes = null;

		// For a method the types come from its signature. For a field the flags decide: a get
		// takes no values, a put takes one of the field's type.
		if (member instanceof Method) {
			expTypes = ((Method)member).getParameterTypes();
		} else if ((dwFlags & 2L) != 0) {
			expTypes = new Class [0];
		} else if (((dwFlags & 4L) != 0) || 
				   ((dwFlags & 8L) != 0)) {
			expTypes = new Class [1];
			expTypes[0] = ((Field)member).getType();		
		}
		else {
			Log.log(1, JcomMessages.translate(JcomMessages.IDISPATCH_INVOKE_GOT_ATTEMPT_TO_INVOKE_MEMBER, member, this));
			throw new RuntimeException(JcomMessages.ATTEMPT_TO_INVOKE_METHOD_ON_PROPERTY);
		}

		Object javaParams[] = new Object[variantArgs.length];
		// Each variant is converted to the Java type at the same position.
		coerceArguments(variantArgs, variantArgs.length, javaParams, expTypes, member);

		Object retVal = null;		
		if (member instanceof Method) {
			// For an event, targ is the new event object and member is its init method.
			retVal = ((Method)member).invoke(targ, javaParams);
		} else if ((dwFlags & 2L) != 0) {
			retVal = ((Field)member).get(targ);
		}
		else {
			((Field)member).set(targ, javaParams[0]);
		}



		// Clear non-array parameters and copy single-element array
		// results back into by-reference variants

		if (!isEventParam) {
			// Each slot holding a non-array Java value is set to null in variantArgs, which is the
			// caller's own array.
			for (int i = 0; i < javaParams.length; i++) {
				if (javaParams[i] != null && !javaParams[i].getClass().isArray()) {
					variantArgs[i] = null;					
					continue;
				}
				
				// A one-element array passed for a VT_BYREF|VT_VARIANT argument carries an out
				// value: whatever the Java method left in element 0 is wrapped and stored in the
				// caller's referenced variant.
				if (javaParams[i] != null && javaParams[i].getClass().isArray() &&
					(Array.getLength(javaParams[i]) == 1) &&
					(variantArgs[i].getVT() == (Variant.VT_BYREF | Variant.VT_VARIANT))) {

					Variant retVar = new Variant("value", Variant.VT_VARIANT, Array.get(javaParams[i], 0));
					variantArgs[i].pvarVal[0] = retVar;

				}
			}					
		} else {
			Log.log(3, "Event parameter is " + targ);

			Object [] eventArgs = new Object[1];
			eventArgs[0] = targ;

			Log.log(3, "Invoking " + listenerMethod + " on " + this.target);

			// The listener method on target receives the filled event object, and its result
			// replaces the one from init.
			retVal = ((Method)listenerMethod).invoke(this.target, eventArgs);		
			Log.log(3, "Invoked");
		}
		
		if ((retVal == null) && returnNullAsEmpty) {
			return new Variant("Result", Variant.VT_DISPATCH);	
		} else {
			return new Variant("Result", Variant.VT_VARIANT, retVal);
		}
		
} catch(Throwable t) {
	// The full stack trace is logged at level 3 before the Throwable is converted.
	StringWriter sw = new StringWriter();
	t.printStackTrace(new PrintWriter(sw));
	Log.log(3, sw.toString());

	throw AutomationException.fromThrowable(t);


}
	}
	
    


	/**
	 * Converts the first size variants into javaParams by position. Non-dispatch variants convert
	 * themselves; a dispatch variant is passed as is, turned into a string, or wrapped in a class
	 * that has a public constructor taking Object.
	 */
	void coerceArguments(Variant [] variantArgs, int size, 
						Object [] javaParams, Class [] expTypes,
						Member member)
							throws ClassNotFoundException, IllegalAccessException,
									InstantiationException, NoSuchMethodException,
									InvocationTargetException {
		
			for (int i = 0; i < size; i++)
			{	
				Variant param = variantArgs[i];	
				
				Log.log(3, "IDispatch::Invoke coercing " + member.getName() + " parameter " + i + " from VT 0x" + Integer.toHexString(param.getVT()) + " to " + expTypes[i]);

				// Anything but an IDispatch (VT 9) is converted by the variant itself

				if (param.getVT() != Variant.VT_DISPATCH) {
					javaParams[i] = param.toObject(expTypes[i]);
					continue;
				}
						
				// A COM object cannot become a primitive, a Date or a BigDecimal, so each of these
				// raises IllegalArgumentException.
				if (expTypes[i].isPrimitive()) { 
					throw new IllegalArgumentException(
						JcomMessages.translate(JcomMessages.ATTEMPT_TO_CONVERT_DISPATCH_TO, expTypes[i]));
				}
	
				if (expTypes[i] == Object.class) {
					javaParams[i] = param.getDISPATCH();
					continue;	
				}
					
				if (expTypes[i] == String.class) {
					javaParams[i] = param.getDISPATCH() + "";
					continue;
	
				}
					
				if (expTypes[i] == java.util.Date.class) {
					throw new IllegalArgumentException(
					JcomMessages.CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_DATE);
				}
			
				if (expTypes[i] == java.math.BigDecimal.class) {
					throw new IllegalArgumentException(
					JcomMessages.CANNOT_CONVERT_FROM_COM_IDISPATCH_TO_JAVA_BIG_DEC);
				}
					
				// Loads the expected type again by name, through Class.forName.
				Class useClass = Class.forName(expTypes[i].getName());
					
				Object dispatch = param.getDISPATCH();
	
				// A null dispatch, or one already of the expected type, is passed through
				// unchanged.
				if (dispatch == null || useClass.isInstance(dispatch))
				{
					javaParams[i] = dispatch;
					continue;
				}
					
				// For an interface type, a class named <interface>Proxy is tried first, so
				// interface Shape leads to ShapeProxy. Without it the interface description's
				// wrapper class is used; with neither, the ClassNotFoundException propagates.
				if (useClass.isInterface())
				{
					try {
						useClass = Class.forName(expTypes[i].getName() + "Proxy");
					} catch (ClassNotFoundException e) {
						InterfaceDesc idesc = InterfaceDesc.findByTargetClass(useClass);
						if (idesc == null) {
							throw e;
						}	
						useClass = idesc.wrapperClass;
																						
					}
				}
				
				Log.log(3, "Attempting to construct an instance of " + useClass.getName());
			
				Class [] constructorParams = new Class [1];
				constructorParams[0] = Object.class;
					
				// Whichever class was chosen must have a public constructor taking Object, which
				// receives the dispatch object.
				Constructor c = useClass.getConstructor(constructorParams);
					
				Object [] consArgs = new Object [1];
				consArgs[0] = dispatch;

				javaParams[i] = c.newInstance(consArgs);
			}
	}

	/**
	 * With prefix "p." and baseName "Foo" this loads p.FooWrapper; any failure gives null.
	 */
	Class loadWrapperClass(String baseName) {
		String WrapperName = proxyPackagePrefix + baseName + "Wrapper";

		try {
			Log.log(3, "Attempting to load class " + WrapperName);
			Class WrapperClass = Class.forName(WrapperName);
			
			return WrapperClass;
	
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Reads the public static field targetClass; gives null for a null wrapper or when the field
	 * is missing or unreadable.
	 */
	Class getTargetClass(Class wrapper) {
		if (wrapper == null) {
			return null;
		}
		try	{
			return (Class)wrapper.getField("targetClass").get(null);
		} catch(Exception e) {
			return null;
		}	
	}	
		
	/**
	 * Returns null for interface ids marked unsupported. Otherwise three conventions are tried in
	 * order, each using the field name from iidToFieldName: a field on target's class points to
	 * <declaring class>Proxy, then a field on one of its direct interfaces points to
	 * <interface>Proxy, and last <prefix><field name>Wrapper.
	 */
	Class findWrapperClass(Uuid iid) {
		
		if (InterfaceIds.isUnsupportedIid(iid)) {
			return null;
		}

		Log.log(3, "Attempting to find wrapper for " + InterfaceIds.getInterfaceName(iid));
		Class c = (Class)wrapperClassCache.get(iid);
		if (c != null) {
			return c;
        }

		// Try to find a field with the IID name
		
		String idFieldName = iidToFieldName(iid);
		
		try {	
			Log.logDebug("Looking for " + idFieldName + " in " + target.getClass());
			Field field = target.getClass().getField(idFieldName);
	
			Log.log(3, "Got Field " + field);
	
			String wrapperClassName = field.getDeclaringClass().getName() +
							 "Proxy";
	
			try {
				Log.log(3, "Doing Class.forName(\"" + wrapperClassName + "\")");
				
				// A proxy class that fails to load is logged, and the search goes on with the
				// interfaces.
				Class wrapperClass = Class.forName(wrapperClassName);
				
				String targetClassName = "unknown";
				try {
					Field targetField = wrapperClass.getField("targetClass");
					Object tcn = targetField.get(null);
					targetClassName = tcn + "";
				} catch (Throwable t) {}
				
				Log.log(3, "Loaded " + wrapperClass + " for target " + targetClassName);
				
				return wrapperClass;
				
			} catch (Throwable t) {
				Log.logError(JcomMessages.translate(JcomMessages.CANNOT_FIND_PROXY_EXCEPTION,
										wrapperClassName, t));
			}
		} catch (NoSuchFieldException e) {
		}

		// Try to find a field with the IID name up the interface chain
				
		Log.logDebug("Looking for interfaces");		

		Class [] ifaces = target.getClass().getInterfaces();
				
		for (int i = 0; i < ifaces.length; i++) {
			Field field;
			
			try {
				Log.logDebug("Looking for " + idFieldName + " in " + ifaces[i]);

				field = ifaces[i].getField(idFieldName);
		
				Log.log(3, "Got Field " + field);
		
				String wrapperClassName = ifaces[i].getName() +
								 "Proxy";
		
				try {				
					return Class.forName(wrapperClassName);

				} catch (ClassNotFoundException t) {
					Log.logError(JcomMessages.translate(JcomMessages.CANNOT_FIND_PROXY, wrapperClassName));
				}		
			} catch (NoSuchFieldException e) {}		
		}
		
		// There is no precompiled wrapper. See if we can dynamically load the interface
		// and wrapper class
						
		String TargetName = proxyPackagePrefix + idFieldName + "Wrapper";

		try {
			Class TargetClass = Class.forName(TargetName);
			Field field = TargetClass.getField("targetClass");
			c = (Class)field.get(null);
			
			// The wrapper is returned only when target is an instance of its targetClass;
			// otherwise the result is null.
			if (c.isInstance(target)) {
				return TargetClass; 
            }            
		} catch (Exception e) {
			Log.log(3, "Failed to load interface wrapper or proxy for COM interface " + iid);	
		}		
		
		return null;
	}

	// Finds a public addXxxListener(interface) method on the target, either accepting
	// the given listener class or, if none is given, whose interface declares the named field
	Method findAddListenerMethod(String fieldName, Class listenerClass) {
		Method [] methods = target.getClass().getMethods();

		for (int i = 0; i < methods.length; i++) {
			String name = methods[i].getName();

			if (!name.startsWith("add") || !name.endsWith("Listener")) {
				continue;
			}

			Class [] paramTypes = methods[i].getParameterTypes();

			// Only single-argument methods whose parameter is an interface qualify.
			if (paramTypes.length != 1 || !paramTypes[0].isInterface()) {
				continue;
			}

			if (listenerClass != null) {
				if (!paramTypes[0].isAssignableFrom(listenerClass)) {
					continue;
				}
			} else {
				try {
					Log.log(3, "Considering " + methods[i]);
					// Without a listener class, the named field must be declared by the parameter
					// interface itself; a field it only inherits is skipped.
					if (!paramTypes[0].getField(fieldName).getDeclaringClass().equals(paramTypes[0])) {
						continue;
					}
				} catch (NoSuchFieldException e) {
					continue;
				}
			}

			Log.log(3, "Using " + methods[i]);
			// The first match in getMethods order is returned.
			return methods[i];
		}

		return null;
	}

	// Finds the removeXxx method matching an addXxx method
	Method findRemoveListenerMethod(Method addMethod) {
		if (addMethod == null) {
			return null;
		}
		try {
			// substring(3) drops "add", so addFooListener pairs with removeFooListener taking the
			// same parameter types; null if there is none.
			String removeName = "remove" + addMethod.getName().substring(3);
			Class [] paramTypes = addMethod.getParameterTypes();
			return target.getClass().getMethod(removeName, paramTypes);
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Builds the field name for an interface id: "IID" followed by the id's text, with four
	 * characters replaced by underscores. If the id prints in the 8-4-4-4-12 form, positions 11,
	 * 16, 21 and 26 are its hyphens after the three-letter prefix. A shorter string makes
	 * setCharAt throw.
	 */
	static String iidToFieldName(Uuid iid) {
        StringBuffer sb = new StringBuffer("IID" + iid);
		sb.setCharAt(11, '_');
		sb.setCharAt(16, '_');
		sb.setCharAt(21, '_');
		sb.setCharAt(26, '_');

		return sb.toString();
	}

	static {
		// Runs once at class load, so later changes to Settings do not reach these values.
		proxyPackagePrefix = "";
		String prefix = Settings.getProxyPackage();
		if (prefix != null) {
			proxyPackagePrefix = prefix + ".";			
			Log.log(3, "jCOM using proxy package " + prefix);
		}

		returnNullAsEmpty = Settings.isTranslateNullToObject();
	}		
}
