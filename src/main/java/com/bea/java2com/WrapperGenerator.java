/*
 * Reflects over one Java class to describe it to COM, then writes IDL and Java wrapper source for
 * it. The constructor collects the exposable methods, fields and constants, and takes UUIDs from
 * uuidCache or stores new ones there. It derives the IDL names and queues each referenced type
 * that is not primitive, known, already queued or analyzed onto Main.classesToAnalyze, so other
 * instances get built for those types. Once Main.classesAnalyzed holds every referenced type, the
 * print methods write forward declarations, constants, the interface, dispinterface, coclass and
 * struct IDL. generateWrapper then writes wrappers whose op numbers and dispatch ids follow the
 * same member order as the IDL. Static tables map Java types to IDL names, variant codes, marshal
 * calls, box classes and defaults, and setNameOverrides must be called before any instance is
 * built.
 */
package com.bea.java2com;

import com.bea.jcom.Uuid;
import com.bea.jcom.Version;

import java.awt.TextField;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Analyzes a Java class and generates its IDL description and the
 * jCOM wrapper sources for it.
 */

class WrapperGenerator {

    /**
     * Method dispatch ids are this base (0x60030000) plus a 1-based position in methods, so the
     * first method gets 0x60030001 both in the IDL and in the generated MemberDesc table.
     */
    static final int METHOD_DISPID_BASE = 1610809344;
    /**
     * Field properties use this base (0x40030000) plus a position that, in printIdlInterface,
     * continues the counter used for the methods.
     */
    static final int FIELD_DISPID_BASE = 1073938432;
    /**
     * When set, the constructor and the consider methods echo each class, member and queued type
     * to standard output.
     */
    static boolean verbose = false;
    /**
     * Chooses the wrapper style in generateWrapper: true gives methods that call vtblInvoke plus a
     * static InterfaceDesc registration, false gives static invoke_opNum methods and
     * MarshalStream-based calls.
     */
    static boolean generateInvokers = true;
    /**
     * Set once an analyzed interface has a public method that considerMethod rejected and whose
     * name is not in objectMethodNames; the wrapper for that interface has no body for the
     * rejected method.
     */
    static boolean wrappersWillNotCompile = false;

    /**
     * Each instance starts with new UUIDs; the constructor replaces the first three with cached
     * values when uuidCache already holds the class name, while structIid is never stored in the
     * cache.
     */
    private Uuid clsid = new Uuid();
    private Uuid iid = new Uuid();
    private Uuid dispIid = new Uuid();
    private Uuid structIid = new Uuid();
    private String javaName;
    private String description;
    /**
     * True for interfaces, abstract classes and classes without a public no-argument constructor;
     * such types get no coclass, and their IDL interface name gets no "I" prefix.
     */
    private boolean notCreatable;
    /**
     * Per-name counters that give repeated property names a numeric suffix; printIdlInterface
     * replaces the table before its field pass.
     */
    private Hashtable fieldNameCounts = new Hashtable();
    /**
     * Same suffixing for method names; it stays null until printIdlInterface creates it, and
     * printMethod depends on that having happened.
     */
    private Hashtable methodNameCounts;
    /**
     * Methods accepted by considerMethod, in getMethods order; this order fixes the dispatch ids
     * and op numbers used by every print and generate method.
     */
    private Vector methods;
    /**
     * Public fields exposed as properties, including String constants but not the integral
     * constants that fit in an int.
     */
    private Vector fields;
    /**
     * Static final integral fields whose value fits in an int; they are emitted only as enum
     * members.
     */
    private Vector constants;
    /**
     * Static final String fields; they are written into a constants module and are also kept in
     * fields.
     */
    private Vector stringConstants;
    private String idlClassName;
    private String idlInterfaceName;
    private boolean hasDispInterface;
    private String sourceName;
    /**
     * Keys are a member's or a class's toString() form, or a bare member name; an empty value
     * hides that member or type, and any other value replaces its IDL name.
     */
    private static Hashtable nameOverrides;
    /**
     * Maps a Java class name to its CLSID, IID and dispinterface IID strings in that order, so the
     * ids stay the same when the caller passes in a saved table.
     */
    private static Hashtable uuidCache;
    /**
     * Package written at the top of generated wrappers and prefixed to the wrapper class literal;
     * empty means the default package. It is set from the JCOM_PROXY_PACKAGE system property.
     */
    static String proxyPackage;
    boolean exported;
    /**
     * Listener types taken by this class's addXxxListener methods; each is listed as a [source]
     * dispinterface in the coclass and must itself have been analyzed.
     */
    private Vector eventSources;
    private static Vector eventMethodNames;
    /**
     * Non-primitive types that the static tables handle directly, so they are never queued for
     * analysis.
     */
    private static Vector knownTypes;
    /**
     * IDL type names for primitive and known types; char maps to short and long to CURRENCY,
     * matching the I2AsChar and CY marshal calls.
     */
    private static Hashtable variantTypes;
    private static Hashtable variantCodes;
    /**
     * java.util.EventListener; computeNames uses it to decide which interfaces get a
     * dispinterface.
     */
    private static final Class eventListenerClass;
    /**
     * Source text for initial return-value holders; defaultValue falls back to "null" for types
     * missing here.
     */
    private static Hashtable defaultValues;
    /**
     * Marshal read-call prefixes ending in "(", so readExpression only appends the quoted name and
     * the closing parenthesis.
     */
    private static Hashtable readMethods;
    private static Hashtable writeMethods;
    /**
     * Wrapper class names, used to box primitive arguments and to form Xxx.TYPE literals.
     */
    private static Hashtable boxClasses;
    /**
     * Names exempt from the uncompilable-wrapper warning that the constructor raises for rejected
     * interface methods.
     */
    private static Vector objectMethodNames;
    /**
     * The analyzed class, read by every print and generate method.
     */
    Class targetClass;

    /**
     * Must be called before the first instance is built, because idlName, computeNames and
     * shouldSkipType use nameOverrides without a null check.
     */
    static void setNameOverrides(Hashtable hashtable)
    {
        nameOverrides = hashtable;
    }

    /**
     * Replaces the table created in the static initializer; later constructors add their ids to
     * the table given here, so the caller can keep it after analysis.
     */
    static void setUuidCache(Hashtable hashtable)
    {
        uuidCache = hashtable;
    }

    static Hashtable getUuidCache()
    {
        return uuidCache;
    }

    /**
     * Returns notCreatable, which is also true for abstract classes and for classes without a
     * public no-argument constructor, not only for interfaces.
     */
    public boolean isInterface()
    {
        return notCreatable;
    }

    public Uuid getIid()
    {
        return iid;
    }

    public String getIdlClassName()
    {
        return idlClassName;
    }

    public String getIdlInterfaceName()
    {
        return idlInterfaceName;
    }

    public Vector getMethods()
    {
        return methods;
    }

    public Vector getFields()
    {
        return fields;
    }

    /**
     * Declares the interface, dispinterface and coclass up front so later IDL can name them in any
     * order; the coclass line is left out for non-creatable types.
     */
    void printForwardDeclarations(PrintStream printstream)
    {
        printstream.println("interface " + idlInterfaceName + ";");
        if(hasDispInterface)
            printstream.println("dispinterface _" + idlInterfaceName + ";");
        if(idlClassName != null)
            printstream.println("coclass " + idlClassName + ";");
    }

    /**
     * Looks up an override first by the member's full toString() form, then by its simple name, so
     * a signature-specific entry beats a name-wide one. An empty override returns null, which
     * callers treat as "leave this member out"; otherwise '$' becomes '_'. Example: with no entry,
     * a method get$Value yields get_Value.
     */
    static String idlName(Member member)
    {
        String override = (String)nameOverrides.get(member + "");
        if(override != null)
            return override.length() != 0 ? override.replace('$', '_') : null;
        override = (String)nameOverrides.get(member.getName());
        if(override != null)
            return override.length() != 0 ? override.replace('$', '_') : null;
        else
            return member.getName().replace('$', '_');
    }

    /**
     * Each of the two calls writes nothing when its list is empty.
     */
    void printDefinitions(PrintStream printstream)
    {
        printEnumConstants(printstream);
        printStringConstants(printstream);
    }

    /**
     * Writes each integral constant as an enum member prefixed with the interface name, e.g. a
     * field MAX = 5 on interface IFoo becomes IFoo_MAX = 5. A name seen before after overriding is
     * skipped, so the first field with a given IDL name wins. A failing field read is logged and
     * the loop goes on.
     */
    void printEnumConstants(PrintStream printstream)
    {

        if(constants.size() == 0)
            return;
        printstream.println("typedef enum " + idlInterfaceName + "Constants {");
        Vector emitted = new Vector();
        Enumeration enumeration = constants.elements();
        while(enumeration.hasMoreElements())
        {

            Field field = (Field)enumeration.nextElement();
            try
            {
                String name = idlName(field);
                if(name != null && emitted.indexOf(name) == -1)
                {
                    // The null receiver works because constants holds only static final fields, as
                    // considerField ensures.
                    Number number = (Number)field.get(null);
                    printstream.println("  " + idlInterfaceName + "_" + name + " = " + number.longValue() + ",");

                    emitted.addElement(name);
                }
            }
            catch(Exception exception)
            {
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exception));
            }
        }
        
        printstream.println("} " + idlInterfaceName + "Constants;");
        
        printstream.println("");
    }

    /**
     * Removes duplicate IDL names like printEnumConstants does, but does not prefix them, since
     * they sit inside a module named after the interface.
     */
    void printStringConstants(PrintStream printstream)
    {

        if(stringConstants.size() == 0)
            return;
        printstream.println("module " + idlInterfaceName + "StringConstants {");
        Vector emitted = new Vector();
        Enumeration enumeration = stringConstants.elements();
        while(enumeration.hasMoreElements())
        {
            Field field = (Field)enumeration.nextElement();
            try
            {
                String name = idlName(field);
                if(name != null && emitted.indexOf(name) == -1)
                {
                    String value = (String)field.get(null);
                    // A value that is exactly one backslash is doubled, so the generated literal
                    // does not escape its own closing quote.
                    if(value.equals("\\"))
                        value = "\\\\";
                    printstream.println("  const LPSTR " + name + " = \"" + value + "\";");
                    emitted.addElement(name);
                }
            }
            catch(Exception exception)
            {
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exception));
            }
        }
        
        printstream.println("};");
        printstream.println("");
    }

    /**
     * Describes the same struct twice: Java code that registers a StructDesc under the type
     * library id goes to iidFile, and an IDL typedef tagged with structIid goes to idlFile.
     */
    void printStructDesc(PrintStream iidFile, PrintStream idlFile, String typeLibIid)
    {
        iidFile.println("      com.bea.jcom.StructDesc.add(new com.bea.jcom.StructDesc(");
        iidFile.println("        \"" + structIid + "\", ");
        iidFile.println("        \"" + typeLibIid + "\", ");
        iidFile.println("        1,");
        iidFile.println("        0,");
        iidFile.println("        " + targetClass.getName() + ".class,");
        iidFile.println("        new com.bea.jcom.Param[] {");
        idlFile.println("typedef");
        idlFile.println("[");
        idlFile.println("  uuid(" + structIid + ")");
        idlFile.println("]");
        idlFile.println("struct");
        idlFile.println("{");
        Enumeration enumeration = fields.elements();
        while(enumeration.hasMoreElements())
        {
            Field field = (Field)enumeration.nextElement();
            
            // Array fields, fields without a variant code and object fields are left out of the struct
            String variantCode = (String)variantCodes.get(field.getType());
            if(!field.getType().isArray() && variantCode != null && !variantCode.equals("12"))
            {
                String name = idlName(field);
                idlFile.println("  " + idlTypeName(field.getType()) + " " + name + ";");
                if(variantCode == null)
                    variantCode = "9";
                // The Param carries the Java field name, while the IDL member line above uses the
                // name after overrides.
                iidFile.println("          new com.bea.jcom.Param(\"" + field.getName() + "\"," + variantCode + ", 0, null),");
            }
        }
        
        // The embedded newline leaves a blank line after the registration call.
        iidFile.println("        } ));\n");
        idlFile.println("} " + idlClassName + "Struct;");
    }

    /**
     * Emits the dual interface, then an optional dispinterface, then a coclass for creatable
     * types. Method ids count from 1 and the field ids continue the same counter, so with 3
     * methods the first field gets 0x40030004. Every referenced and event-source type must already
     * be in Main.classesAnalyzed, or idlTypeName or the coclass loop throws.
     */
    void printIdlInterface(PrintStream printstream)
    {
        printstream.println("[");
        printstream.println("  odl,");
        printstream.println("  uuid(" + iid + "),");
        printstream.println("  helpstring(\"Interface for " + description + "\"),");
        printstream.println("  dual,");
        printstream.println("  oleautomation");
        printstream.println("]");
        printstream.println("interface " + idlInterfaceName + " : IDispatch {");
        methodNameCounts = new Hashtable();
        // Seeding enable and disable with a count of 1 makes a method with either name appear with
        // suffix 2, e.g. enable2.
        methodNameCounts.put("enable", new Integer(1));
        methodNameCounts.put("disable", new Integer(1));
        int i = 1;
        Enumeration enumeration = methods.elements();
        while(enumeration.hasMoreElements())
        {
            Method method = (Method)enumeration.nextElement();
            {
                printMethod(printstream, method, i++);
            }
        }
        
        fieldNameCounts = new Hashtable();
        for(Enumeration enumeration1 = fields.elements(); enumeration1.hasMoreElements();)
        {
            Field field = (Field)enumeration1.nextElement();
            printFieldProperties(printstream, field, i++);
        }

        printstream.println("};");
        if(hasDispInterface)
        {
            printstream.println("[");
            printstream.println("  uuid(" + dispIid + "),");
            printstream.println("  helpstring(\"Dispinterface for " + description + "\")");
            printstream.println("]");
            printstream.println("dispinterface _" + idlInterfaceName + " {");
            printstream.println("  properties:");
            printstream.println("  methods:");
            // Counters and ids restart, so the dispinterface methods get the same suffixed names
            // and ids as in the dual interface; fields are not listed here.
            methodNameCounts = new Hashtable();
            methodNameCounts.put("enable", new Integer(1));
            methodNameCounts.put("disable", new Integer(1));
            int j = 1;
            for(Enumeration enumeration2 = methods.elements(); enumeration2.hasMoreElements(); printMethod(printstream, (Method)enumeration2.nextElement(), j++));
            printstream.println("};");
        }
        // Non-creatable types end after their interfaces, with no coclass.
        if(notCreatable)
        {
            printstream.println("");
            return;
        }
        printstream.println("[");
        printstream.println("  uuid(" + clsid + "),");
        printstream.println("  helpstring(\"" + description + "\")");
        printstream.println("]");
        printstream.println("coclass " + idlClassName + " {");
        printstream.println("    interface " + idlInterfaceName + ";");
        Enumeration enumeration3 = eventSources.elements();
        while(enumeration3.hasMoreElements())
        {
            
            Class classConstant = (Class)enumeration3.nextElement();
            // Event source types are looked up in the finished analysis; a missing entry stops the
            // run instead of being skipped.
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(classConstant);
            if(wrappergenerator == null)
                throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, classConstant));
            printstream.println("    [source] dispinterface _" + wrappergenerator.idlInterfaceName + ";");
        }
        
        printstream.println("};");
        printstream.println("");
    }

    /**
     * i is the field's place in the shared counter; getter, setter and putref all use
     * FIELD_DISPID_BASE + i. A second field that maps to the IDL name x is written as x2, a third
     * as x3.
     */
    void printFieldProperties(PrintStream printstream, Field field, int i)
    {
        String help = field.toString();
        // The Java declaration is cut to 200 characters plus " ..." before it goes into
        // helpstring.
        if(help.length() > 200)
            help = help.substring(0, 200) + " ...";
        String name = idlName(field);
        Integer count = (Integer)fieldNameCounts.get(name);
        if(count == null)
        {
            fieldNameCounts.put(name, new Integer(1));
        }
        else
        {
            Integer next = new Integer(count.intValue() + 1);
            fieldNameCounts.remove(name);
            fieldNameCounts.put(name, next);
            name = name + next;
        }
        printstream.println("  [id(0x" + Integer.toHexString(FIELD_DISPID_BASE + i) + "), propget, helpstring(\"Java field: " + help + "\")]");
        printstream.println("  HRESULT " + name + "([out, retval] " + idlTypeName(field.getType()) + "* RHS);");
        printstream.println("");
        // Final fields become read-only properties with only a propget.
        if(Modifier.isFinal(field.getModifiers()))
            return;
        printstream.println("  [id(0x" + Integer.toHexString(FIELD_DISPID_BASE + i) + "), propput, helpstring(\"Java field: " + help + "\")]");
        printstream.println("  HRESULT " + name + "([in] " + idlTypeName(field.getType()) + " RHS);");
        printstream.println("");
        // A propputref accessor is added only for types isComplexType accepts, i.e. object types
        // other than arrays, String, Date and BigDecimal.
        if(isComplexType(field.getType()))
        {
            printstream.println("  [id(0x" + Integer.toHexString(FIELD_DISPID_BASE + i) + "), propputref, helpstring(\"Java field: " + help + "\")]");
            printstream.println("  HRESULT " + name + "([in] " + idlTypeName(field.getType()) + " RHS);");
            printstream.println("");
        }
    }

    /**
     * Writes one IDL method with id METHOD_DISPID_BASE + i, a suffixed name when the IDL name
     * repeats, parameters p1, p2, ... and any non-void return as a trailing [out, retval] pointer.
     * Continuation lines are padded to the width of "  HRESULT name(". Example: int add(int, int)
     * becomes HRESULT add([in] long p1, [in] long p2, [out, retval] long *retVal);
     */
    void printMethod(PrintStream printstream, Method method, int i)
    {
        String help = method.toString();
        if(help.length() > 200)
            help = help.substring(0, 200) + " ...";
        printstream.println("  [id(0x" + Integer.toHexString(METHOD_DISPID_BASE + i) + "), helpstring(\"Java method: " + help + "\")]");
        String name = idlName(method);
        Integer count = (Integer)methodNameCounts.get(name);
        if(count == null)
        {
            methodNameCounts.put(name, new Integer(1));
        }
        else
        {
            Integer next = new Integer(count.intValue() + 1);
            methodNameCounts.remove(name);
            methodNameCounts.put(name, next);
            name = name + next;
        }
        String prefix = "  HRESULT " + name + "(";
        printstream.print(prefix);
        String indent = "";
        for(int j = 0; j < prefix.length(); j++)
            indent = indent + " ";

        Class aclass[] = method.getParameterTypes();
        for(int k = 0; k < aclass.length; k++)
        {
            if(k != 0)
            {
                printstream.println(",");
                printstream.print(indent);
            }
            printstream.print("[in] " + idlTypeName(aclass[k]) + " p" + (k + 1));
        }

        Class class1 = method.getReturnType();
        if(class1 != Void.TYPE)
        {
            if(aclass.length != 0)
            {
                printstream.println(",");
                printstream.print(indent);
            }
            printstream.print("[out, retval] " + idlTypeName(class1) + " *retVal");
        }
        printstream.println(");");
        printstream.println("");
    }

    /**
     * True for reference types that are neither arrays nor String, Date or BigDecimal; Object
     * counts as complex.
     */
    private boolean isComplexType(Class class1)
    {
        return !class1.isPrimitive() && !class1.isArray() && class1 != String.class && class1 != java.util.Date.class && class1 != java.math.BigDecimal.class;
    }

    /**
     * Resolves in three steps: the static table, then any array as VARIANT, then an analyzed class
     * as a pointer to its coclass or, for non-creatable types, to its interface. Unanalyzed types
     * throw. Void is not in the table, so callers test for void first.
     */
    private String idlTypeName(Class class1)
    {
        String idlType = (String)variantTypes.get(class1);
        if(idlType != null)
            return idlType;
        if(class1.isArray())
            return "VARIANT";
        WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
        if(wrappergenerator == null)
            throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, class1));
        else
            return (wrappergenerator.idlClassName != null ? wrappergenerator.idlClassName : wrappergenerator.idlInterfaceName) + "*";
    }

    /**
     * The four positions are where the hyphens of an 8-4-4-4-12 UUID string fall after the
     * three-letter prefix, so that form yields IID followed by five groups joined by underscores.
     * Wrapper class and file names are built from this text.
     */
    static String uuidToIdentifier(Uuid uuid)
    {
        StringBuffer stringbuffer = new StringBuffer("IID" + uuid);
        stringbuffer.setCharAt(11, '_');
        stringbuffer.setCharAt(16, '_');
        stringbuffer.setCharAt(21, '_');
        stringbuffer.setCharAt(26, '_');
        return stringbuffer.toString();
    }

    /**
     * Writes one Param per parameter, flagged as input, then one for the return value, which is
     * flagged void or non-void by variantDescriptor.
     */
    void printMethodParams(Method method, int i, PrintStream printstream)
    {
        printstream.println("        new com.bea.jcom.Param[] {");
        Class aclass[] = method.getParameterTypes();
        
        for(int j = 0; j < aclass.length; j++)
        {
            printstream.print("          new com.bea.jcom.Param(");
            printstream.print(variantDescriptor(aclass[j], "parameter " + j, false));
            printstream.println("), ");
        }
        printstream.print("          new com.bea.jcom.Param(");
        printstream.print(variantDescriptor(method.getReturnType(), "retVal", true));
        printstream.println(")");
        printstream.println("} ),");
    }

    /**
     * Generates a method body that routes the call through vtblInvoke. Arguments go into an Object
     * array with primitives boxed, and a one-element holder for the return value is appended last.
     * Example for int add(int, int): zz_parameters = {new Integer(p0), new Integer(p1),
     * zz_returnValue}, and the body ends with return (int)zz_returnValue[0].
     */
    void printInvokeMethod(Method method, int i, PrintStream printstream)
    {
        Class class1 = method.getReturnType();
        if(class1 != Void.TYPE)
            printstream.println("    " + sourceTypeName(class1) + " zz_returnValue[] = { " + defaultValue(class1) + "};");
        else
            printstream.println("    Object zz_returnValue[] = { null };");
        
        Class aclass[] = method.getParameterTypes();
        printstream.print("    Object zz_parameters[] = {");
        for(int j = 0; j < aclass.length; j++)
        {
            if(aclass[j].isPrimitive())
                printstream.print("new " + boxClasses.get(aclass[j]) + "(p" + j + "), ");
            else
                printstream.print("p" + j + ", ");
        }
        printstream.println(" zz_returnValue };");
        printstream.println("    try {");
        // An IOException from the call is rethrown unchecked, so the generated method needs no
        // throws clause beyond the one copied from the target.
        printstream.println("      vtblInvoke(\"" + method.getName() + "\", " + i + ", zz_parameters);");
        printstream.println("    } catch(java.io.IOException ioe) {");
        printstream.println("      throw new RuntimeException(\"" + Messages.UNEXPECTED_EXCEPTION_TEXT + " \" + ioe);");
        printstream.println("    }");
        if(class1 != Void.TYPE)
            printstream.println("    return (" + sourceTypeName(class1) + ")zz_returnValue[0];");

    }

    /**
     * Decides whether a type is already a COM reference that needs no wrapper: an interface with a
     * public String field named IID, a direct subclass of Dispatch, or any RemoteObjRef. A failure
     * while looking up the IID field counts as false.
     */
    static boolean isComDispatchType(Class class1)
    {
        if(class1.toString().indexOf("excel") != -1)
            System.out.println(Messages.translate(Messages.WAS_GENERATED_BY_COM2JAVA, class1));
        if(class1.isInterface())
        {
            try
            {
                if(class1.toString().indexOf("excel") != -1)
                {
                    Field field = class1.getField("IID");
                    System.out.println("" + (field.getType() == String.class));
                }
                Field field1 = class1.getField("IID");
                return field1.getType() == String.class;
            }
            catch(Throwable throwable)
            {
                return false;
            }
        }
        if(class1.getSuperclass() == com.bea.jcom.Dispatch.class)
            return true;
        if(com.bea.jcom.RemoteObjRef.class.isAssignableFrom(class1))
        {
            if(class1.toString().indexOf("excel") != -1)
                System.out.println(Messages.YES);
            return true;
        } else
        {
            return false;
        }
    }

    /**
     * Writes <IID_...>Wrapper.java into the given directory. When the type has a dispinterface, it also
     * writes a second event wrapper named after dispIid.
     */
    void generateWrapper(TextField textfield, String directory)
        throws IOException
    {
        // COM types are not wrapped again; shouldSkipType also keeps them out of member lists.
        if(isComDispatchType(targetClass))
            return;
        if(textfield != null)
        {
            textfield.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR, targetClass));
        } else
        {
            System.out.println(Messages.translate(Messages.CREATING_WRAPPER_FOR, targetClass));
        }
        // Only interfaces get an implementing wrapper with a constructor and method bodies; for
        // classes the file holds the class literal, the version method and, depending on
        // generateInvokers, the invokers or the descriptor table.
        boolean implementsTarget = targetClass.isInterface();
        String className = uuidToIdentifier(iid) + "Wrapper";
        String fileName = className + ".java";
        java.io.File file = new java.io.File(directory, fileName);
        PrintStream printstream = new PrintStream(new FileOutputStream(file));
        if(proxyPackage != "")
            printstream.println("package " + proxyPackage + ";");
        printstream.println("import com.bea.jcom.*;");
        printstream.print("public class " + className + " extends com.bea.jcom.Dispatch");
        if(implementsTarget)
            printstream.print(" implements " + targetClass.getName());
        printstream.println("    {");
        printstream.println("  public static final Class targetClass = " + targetClass.getName() + ".class;");
        printstream.println("");
        printstream.println("  protected String getJCOMVersion() { return \"" + Version.getVersion() + "\"; }");
        printstream.println("");
        if(implementsTarget)
        {
            printstream.println("  public " + className + "(Object obj) throws java.io.IOException {");
            printstream.println("    super(obj, \"" + iid + "\");");
            printstream.println("  }");
            printstream.println("");
        }
        // i is the position in methods, and the op number written is i + 7, the same base passed
        // to InterfaceDesc.add below.
        int i = 0;
        Vector signatures = new Vector();
        Enumeration enumeration = methods.elements();
        while(enumeration.hasMoreElements())
        {
            Method method = (Method)enumeration.nextElement();
            
            {
                Class aclass[] = method.getParameterTypes();
                Class class1 = method.getReturnType();
                // In this mode each method gets a static invoker that reads its parameters from
                // marshalStreamIn, calls the target, catches any Throwable into result and writes
                // retVal to marshalStreamOut. When the call threw, retVal still holds its default.
                if(!generateInvokers)
                {
                    printstream.print("  public static Throwable invoke_opNum" + (i + 7) + "(MarshalStream marshalStreamIn, ");
                    printstream.println("MarshalStream marshalStreamOut, " + targetClass.getName() + " target, Object eventSource) throws java.io.IOException {");
                    for(int l = 0; l < aclass.length; l++)
                    {
                        printstream.print("    " + sourceTypeName(aclass[l]) + " p" + l + " = ");
                        printstream.println(readExpression(aclass[l], "p" + l) + ";");
                    }
                    printstream.println("    Throwable result = null;");
                    if(class1 != Void.TYPE)
                        printstream.println("    " + sourceTypeName(class1) + " retVal = " + defaultValue(class1) + ";");
                    printstream.println("    try {");
                    if(class1 != Void.TYPE)
                        printstream.print("      retVal = ");
                    else
                        printstream.print("      ");
                    printstream.print("target." + method.getName() + "(");
                    for(int l1 = 0; l1 < aclass.length; l1++)
                    {
                        if(l1 != 0)
                            printstream.print(", ");
                        printstream.print("p" + l1);
                    }
                    printstream.println(");");
                    printstream.println("    } catch(Throwable t) { result = t; }");
                    if(class1 != Void.TYPE)
                        printstream.println("    " + writeExpression(class1, "retVal") + ";");
                    printstream.println("    return result;");
                    printstream.println("  }");
                }
                if(implementsTarget)
                {
                    // Example: for "public abstract int a.B.add(int,int) throws
                    // java.io.IOException" the key is "add(int,int)". A repeated key is written
                    // once but still advances i, so later op numbers stay tied to positions in
                    // methods.
                    String signature = method.toString();
                    signature = signature.substring(signature.indexOf(method.getName()));
                    signature = signature.substring(0, signature.indexOf(')') + 1);
                    if(signatures.contains(signature))
                    {
                        i++;
                    } else
                    {
                        signatures.addElement(signature);
                        String throwsClause = method.toString();
                        // throwsClause keeps the tail of toString() from ')' onward, which includes any
                        // throws clause, so the wrapper declares the same exceptions.
                        throwsClause = throwsClause.substring(throwsClause.indexOf(')'));
                        printstream.print("  public " + sourceTypeName(class1) + " " + method.getName() + "(");
                        for(int i2 = 0; i2 < aclass.length; i2++)
                        {
                            if(i2 != 0)
                                printstream.print(", ");
                            printstream.print(sourceTypeName(aclass[i2]) + " p" + i2);
                        }
                        printstream.println(throwsClause + " {");
                        if(generateInvokers)
                            printInvokeMethod(method, i + 7, printstream);
                        else
                        {
                            // The body marshals the arguments in order, invokes by name and op
                            // number, reads the return value before the HRESULT, then lets
                            // checkException raise any reported failure.
                            printstream.println("    try {");
                            printstream.println("      MarshalStream marshalStreamOut = newMarshalStream(\"" + method.getName() + "\");");
                            for(int j2 = 0; j2 < aclass.length; j2++)
                                printstream.println("      " + writeExpression(aclass[j2], "p" + j2) + ";");
                            printstream.println("      MarshalStream marshalStreamIn = invoke(\"" + method.getName() + "\", " + (i + 7) + ", marshalStreamOut);");
                            if(class1 != Void.TYPE)
                            {
                                printstream.print("      " + sourceTypeName(class1) + " returnValue = ");
                                printstream.println(readExpression(class1, "return value") + ";");
                            }
                            printstream.println("      checkException(marshalStreamIn, marshalStreamIn.readERROR(\"HRESULT\"));");
                            if(class1 != Void.TYPE)
                                printstream.println("      return returnValue;");
                            printstream.println("    } catch(java.io.IOException ioException) {");
                            printstream.println("      throw new RuntimeException(ioException.toString());");
                            printstream.println("    }");
                        }
                        printstream.println("  }");
                        i++;
                    }
                } else
                {
                    i++;
                }
            }
        }
        // Field invokers continue i after the methods: one for get, one for put unless final, and
        // one more for putref on complex types. Unlike the IDL dispatch ids, each accessor takes
        // its own op number.
        if(!generateInvokers)
        {
            for(Enumeration enumeration1 = fields.elements(); enumeration1.hasMoreElements();)
            {
                Field field = (Field)enumeration1.nextElement();
                printstream.print("  public static Throwable invoke_opNum" + (i + 7) + "(MarshalStream marshalStreamIn, ");
                printstream.println("MarshalStream marshalStreamOut, " + targetClass.getName() + " target, Object eventSource) throws java.io.IOException {");
                // The getter writes the field under the name "target.x", since writeExpression
                // reuses the value text as the name.
                printstream.println("    " + writeExpression(field.getType(), "target." + field.getName()) + ";");
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
                if(Modifier.isFinal(field.getModifiers()))
                    continue;
                printstream.print("  public static Throwable invoke_opNum" + (i + 7) + "(MarshalStream marshalStreamIn, ");
                printstream.println("MarshalStream marshalStreamOut, " + targetClass.getName() + " target, Object eventSource) throws java.io.IOException {");
                // Put and putref invokers have the same body and differ only in op number.
                printstream.println("    target." + field.getName() + " = " + readExpression(field.getType(), field.getName()) + ";");
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
                if(!isComplexType(field.getType()))
                    continue;
                printstream.print("  public static Throwable invoke_opNum" + (i + 7) + "(MarshalStream marshalStreamIn, ");
                printstream.println("MarshalStream marshalStreamOut, " + targetClass.getName() + " target, Object eventSource) throws java.io.IOException {");
                printstream.println("    target." + field.getName() + " = " + readExpression(field.getType(), field.getName()) + ";");
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
            }
        }
        if(generateInvokers)
        {
            // Registers the member descriptors of the wrapper
            printstream.println("  static {");
            // Qualifies the wrapper class literal with proxyPackage when one is set.
            String packagePrefix = proxyPackage == "" ? "" : proxyPackage + ".";
            // Methods are listed first in methods order with ids matching printMethod, then fields
            // with ids matching printFieldProperties.
            printstream.println("    com.bea.jcom.InterfaceDesc.add(\"" + iid + "\", " + packagePrefix + className + ".class, null, 7, new com.bea.jcom.MemberDesc[] {");
            int j = 0;
            for(Enumeration enumeration2 = methods.elements(); enumeration2.hasMoreElements();)
            {
                Method method1 = (Method)enumeration2.nextElement();
                printstream.println("      new com.bea.jcom.MemberDesc(\"" + method1.getName() + "\",");
                // Adding 1 matches the IDL, where method ids start at 1.
                printstream.println("        0x" + Integer.toHexString(METHOD_DISPID_BASE + j + 1) + ",");
                printstream.print("        new Class[] { ");
                Class aclass1[] = method1.getParameterTypes();
                for(int k = 0; k < aclass1.length; k++)
                    printstream.print(classLiteral(aclass1[k]) + ", ");
                printstream.println(" },");
                printMethodParams(method1, j + 7, printstream);
                j++;
            }
            for(Enumeration enumeration3 = fields.elements(); enumeration3.hasMoreElements();)
            {
                Field field1 = (Field)enumeration3.nextElement();
                printstream.println("      new com.bea.jcom.MemberDesc(\"" + field1.getName() + "\",");
                // Each field advances j once: its getter, setter and putref share the id that
                // printFieldProperties gives it. For example, a non-final int field after 2
                // methods gets 0x40030003 for get and put.
                printstream.println("        0x" + Integer.toHexString(FIELD_DISPID_BASE + j + 1) + ",");
                printstream.println("        new Class[] { },");
                printstream.println("        new com.bea.jcom.Param[] {");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(field1.getType(), "retVal", true));
                printstream.println(") }, true),");
                j++;
                if(Modifier.isFinal(field1.getModifiers()))
                    continue;
                printstream.println("      new com.bea.jcom.MemberDesc(\"" + field1.getName() + "\",");
                printstream.println("        0x" + Integer.toHexString(FIELD_DISPID_BASE + j) + ",");
                printstream.println("        new Class[] { " + classLiteral(field1.getType()) + "},");
                printstream.println("        new com.bea.jcom.Param[] {");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(field1.getType(), "rhs", false));
                printstream.println("), ");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(Void.TYPE, "retVal", true));
                printstream.println(")}, true),");
                if(!isComplexType(field1.getType()))
                    continue;
                printstream.println("      new com.bea.jcom.MemberDesc(\"" + field1.getName() + "\",");
                printstream.println("        0x" + Integer.toHexString(FIELD_DISPID_BASE + j) + ",");
                printstream.println("        new Class[] { " + classLiteral(field1.getType()) + " },");
                printstream.println("        new com.bea.jcom.Param[] {");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(field1.getType(), "rhs", false));
                printstream.println("      ), ");
                printstream.println("        new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(Void.TYPE, "retVal", true));
                printstream.println(")}, true),");
            }
            printstream.println("      } );");
            printstream.println("  }");
        }
        printstream.println("}");
        printstream.close();
        // Only listener interfaces that extend EventListener keep hasDispInterface true, so only
        // they get the second event wrapper file.
        if(!hasDispInterface)
            return;
        // Wrapper for the event dispinterface
        String eventClassName = uuidToIdentifier(dispIid) + "Wrapper";
        String eventFileName = eventClassName + ".java";
        File eventFile = new File(directory, eventFileName);
        PrintStream eventWrapper = new PrintStream(new FileOutputStream(eventFile));
        if(proxyPackage != "")
            eventWrapper.println("package " + proxyPackage + ";");
        eventWrapper.println("import com.bea.jcom.*;");
        eventWrapper.println("public class " + eventClassName + " extends com.bea.jcom.Dispatch implements " + targetClass.getName() + " {");
        eventWrapper.println("  public static final Class targetClass = " + targetClass.getName() + ".class;");
        eventWrapper.println("");
        eventWrapper.println("");
        eventWrapper.println("  protected String getJCOMVersion() { return \"" + Version.getVersion() + "\"; }");
        eventWrapper.println("");
        eventWrapper.println("  public " + eventClassName + "(Object obj) throws java.io.IOException {");
        eventWrapper.println("    super(obj, \"" + dispIid + "\");");
        eventWrapper.println("  }");
        eventWrapper.println("");
        // Walks all public methods of the interface rather than the filtered methods list;
        // dispatch ids are METHOD_DISPID_BASE + k + 1 by position in getMethods.
        Method amethod[] = targetClass.getMethods();
        for(int k = 0; k < amethod.length; k++)
        {
            String name = amethod[k].getName();
            if(eventMethodNames.contains(name))
                continue;
            String declaration = amethod[k].toString();
            String throwsClause = declaration.substring(declaration.indexOf(')'));
            Class aclass2[] = amethod[k].getParameterTypes();
            // Non-void listener methods are reported and still get a method, so the class
            // implements the interface, but its body only throws.
            if(amethod[k].getReturnType() != Void.TYPE)
            {
                System.err.println(Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, declaration));
                eventWrapper.print("  public " + sourceTypeName(amethod[k].getReturnType()) + " " + amethod[k].getName() + "(");
                for(int l = 0; l < aclass2.length; l++)
                {
                    if(l != 0)
                        eventWrapper.print(", ");
                    eventWrapper.print(sourceTypeName(aclass2[l]) + " p" + l);
                }
                eventWrapper.println(throwsClause + " {");
                eventWrapper.println("    throw new RuntimeException(\"" + Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC + "\");");
                eventWrapper.println("  }");
                continue;
            }
            // Event method parameters are numbered from p1, unlike the p0 numbering of the main
            // wrapper.
            eventWrapper.print("  public void " + name + "(");
            for(int l = 0; l < aclass2.length; l++)
            {
                eventWrapper.print(typeNameOf(aclass2[l]) + " p" + (l + 1));
                if(l != aclass2.length - 1)
                    eventWrapper.print(",");
            }
            eventWrapper.println(throwsClause + " {");
            eventWrapper.println("    try {");
            eventWrapper.print("      Variant[] parameter = {");
            for(int l = 0; l < aclass2.length; l++)
            {
                Class class2 = aclass2[l].isArray() ? aclass2[l].getComponentType() : aclass2[l];
                String variantCode = (String)variantCodes.get(class2);
                // Types without a variant code are sent as 9, the same code variantDescriptor uses
                // for unanalyzed objects.
                int vt = variantCode == null ? 9 : Integer.parseInt(variantCode);
                if(aclass2[l].isArray())
                {
                    // Arrays are passed as VT_ARRAY of the element type
                    vt += 8192;
                    // Example: an int[] parameter gives code 3 + 8192 = 8195 and the value new
                    // int[][]{p1}, the array wrapped in a one-element outer array.
                    eventWrapper.print("new Variant(\"p" + (l + 1) + "\", " + vt + ", new " + typeNameOf(aclass2[l]) + "[]{p" + (l + 1) + "}),");
                } else
                {
                    eventWrapper.print("new Variant(\"p" + (l + 1) + "\", " + vt + ", p" + (l + 1) + "),");
                }
            }
            eventWrapper.println("};");
            // The dispatch id is computed here and written as a decimal literal; the third
            // argument is 1 for every event call.
            eventWrapper.println("      invoke(\"" + name + "\", " + (METHOD_DISPID_BASE + k + 1) + ", 1, parameter);");
            eventWrapper.println("    } catch(java.io.IOException ioException) {");
            eventWrapper.println("      throw new RuntimeException(ioException.toString());");
            eventWrapper.println("    }");
            eventWrapper.println("  }");
            eventWrapper.println("");
        }
        eventWrapper.println("}");
        eventWrapper.close();
    }

    /**
     * One array level is spelled as component name plus "[]", e.g. String[] becomes
     * java.lang.String[]; other types use Class.getName.
     */
    String typeNameOf(Class class1)
    {
        if(!class1.isArray())
            return class1.getName();
        else
            return class1.getComponentType().getName() + "[]";
    }

    /**
     * Returns null when the class cannot be loaded.
     */
    private static Class loadEventListenerClass()
    {
        try
        {
            return Class.forName("java.util.EventListener");
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Example: int gives Integer.TYPE, and String[] gives java.lang.String[].class.
     */
    static String classLiteral(Class class1)
    {
        if(!class1.isPrimitive())
            return sourceTypeName(class1) + ".class";
        else
            return boxClasses.get(class1) + ".TYPE";
    }

    /**
     * Builds the argument list of a generated Param: name, variant code, a flag (2 for inputs, 8
     * for a void return, 20 for any other return), then type info. Arrays are described as Object.
     * Known types use their code with null type info, an analyzed class becomes 29 with its IID
     * and wrapper class, and anything else falls back to 9. Example: a String "parameter 0" yields
     * "parameter 0", 8, 2, 0, null, null.
     */
    static String variantDescriptor(Class typeToConvert, String paramName, boolean isReturnParam)
    {
        int i;
        if(isReturnParam)
        {
            if(typeToConvert.equals(Void.TYPE))
            {
                i = 8;
            } else
            {
                i = 20;
            }
        } else
        {
            i = 2;
        }
        if(typeToConvert.isArray())
            typeToConvert = Object.class;
        String typeValue = (String)variantCodes.get(typeToConvert);
        if(typeValue != null)
            return "\"" + paramName + "\", " + typeValue + ", " + i + ", 0, null, null";
        WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(typeToConvert);
        if(wrappergenerator == null)
            return "\"" + paramName + "\", 9, " + i + ", 0, null, null";
        else
            return "\"" + paramName + "\", 29, " + i + ",4 , \"" + wrappergenerator.iid + "\", " + uuidToIdentifier(wrappergenerator.iid) + "Wrapper" + ".class";
    }

    /**
     * Builds the source expression that reads a value called name from marshalStreamIn. Known types
     * use their read method. Other objects are read as dispatch and cast. Arrays of primitives or
     * known types are read as a VARIANT and cast. Two-dimensional arrays are cast to T[][]. Other
     * arrays are coerced element by element to the component class.
     */
    static String readExpression(Class class1, String name)
    {
        // Example: an int named "p0" becomes marshalStreamIn.readI4("p0").
        String readMethod = (String)readMethods.get(class1);
        if(readMethod != null)
            return readMethod + "\"" + name + "\")";
        if(!class1.isArray())
        {
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
            if(wrappergenerator == null)
                return "(" + class1.getName() + ")marshalStreamIn.readDISPATCH(\"" + name + "\")";
            else
                return "(" + class1.getName() + ")marshalStreamIn.readDISPATCH(\"" + name + "\", \"" + uuidToIdentifier(wrappergenerator.iid) + "Wrapper" + "\")";
        }
        // Example: String[] gives (java.lang.String[])marshalStreamIn.readVARIANT("p0"), while an
        // array of an analyzed class Foo falls to the coerceArray branch naming Foo.
        Class class2 = class1.getComponentType();
        if(class2.isPrimitive() || class2 == String.class || class2 == java.util.Date.class || class2 == java.math.BigDecimal.class)
            return "(" + class2.getName() + "[])marshalStreamIn.readVARIANT(\"" + name + "\")";
        if(class2.isArray())
        {
            Class class3 = class2.getComponentType();
            return "(" + class3.getName() + "[][])marshalStreamIn.readVARIANT(\"" + name + "\")";
        } else
        {
            return "(" + class2.getName() + "[])marshalStreamIn.coerceArray(" + "marshalStreamIn.readVARIANT(\"" + name + "\"), \"" + class2.getName() + "\")";
        }
    }

    /**
     * Builds the write expression. The value expression also serves as the name string, e.g.
     * writeI4(p0, "p0").
     */
    static String writeExpression(Class class1, String value)
    {
        String writeMethod = (String)writeMethods.get(class1);
        if(writeMethod != null)
            return writeMethod + value + ", \"" + value + "\")";
        if(!class1.isArray())
        {
            // Analyzed types pass their IID string as a third argument; other objects get only the
            // value and the name.
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
            if(wrappergenerator == null)
                return "marshalStreamOut.writeDISPATCH(" + value + ", \"" + value + "\")";
            else
                return "marshalStreamOut.writeDISPATCH(" + value + ", \"" + value + "\", \"" + wrappergenerator.iid + "\")";
        } else
        {
            return "marshalStreamOut.writeVARIANT(" + value + ", \"" + value + "\")";
        }
    }

    /**
     * Void maps to an empty string; the callers shown use this only for non-void types.
     */
    static String defaultValue(Class class1)
    {
        String value = (String)defaultValues.get(class1);
        if(value == null)
            value = "null";
        return value;
    }

    /**
     * Builds the analysis in a fixed order: UUIDs from or into uuidCache, creatability, names
     * (computeNames reads notCreatable), then methods and public fields. Member types are queued
     * on Main.classesToAnalyze along the way.
     */
    WrapperGenerator(Class class1, String typeLibName)
    {
        methods = new Vector();
        fields = new Vector();
        constants = new Vector();
        stringConstants = new Vector();
        exported = false;
        eventSources = new Vector();
        
        if(verbose)
            System.out.println(class1);
        targetClass = class1;
        sourceName = typeLibName;
        // Cached ids are stored as strings under the class name in clsid, iid, dispIid order; a
        // new class stores its fresh ids, so a saved cache reproduces them later.
        String as[] = (String[])uuidCache.get(class1.getName());
        if(as == null)
        {
            as = (new String[] {
                clsid + "", iid + "", dispIid + ""
            });
            uuidCache.put(class1.getName() + "", as);
        } else
        {
            clsid = new Uuid(as[0]);
            iid = new Uuid(as[1]);
            dispIid = new Uuid(as[2]);
        }
        notCreatable = class1.isInterface();
        // 0x400 is the abstract bit (Modifier.ABSTRACT), so abstract classes are treated as not
        // creatable.
        if(!notCreatable)
            notCreatable = (class1.getModifiers() & 0x400) != 0;
        if(!notCreatable)
        {
            try
            {
                // Only a public no-argument constructor makes a class creatable, because
                // getConstructor ignores non-public ones.
                class1.getConstructor(new Class[0]);
            }
            catch(NoSuchMethodException nosuchmethodexception)
            {
                notCreatable = true;
            }
        }
        computeNames();
        Method amethod[] = class1.getMethods();
        boolean reported = false;
        
        for(int i = 0; i < amethod.length; i++)
        {
            Method method = amethod[i];
            
            boolean considered = considerMethod(method);
            // Only the first rejected method of each interface is reported, and the static flag
            // then stays set for the rest of the run.
            if(!reported && class1.isInterface() && !considered && !objectMethodNames.contains(method.getName()))
            {
                System.err.println(Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, method));
                reported = true;
                wrappersWillNotCompile = true;
            }
        }
        
        Field afield[] = class1.getFields();
        for(int j = 0; j < afield.length; j++)
        {
            Field field1 = afield[j];
            considerField(field1);
        }

    }

    /**
     * Example: java.util.Date becomes JavaUtilDate: each dot is removed and the letter after it is
     * upper-cased, then the first letter is. A creatable class then gets interface IJavaUtilDate
     * and coclass JavaUtilDate, while a non-creatable type gets just JavaUtilDate as its interface
     * name.
     */
    private void computeNames()
    {
        javaName = targetClass.getName();
        for(int i = javaName.indexOf('.'); ;)
        {
            if(i != -1)
            {
                String head = javaName.substring(0, i);
                String tail = javaName.substring(i + 1);
                tail = tail.substring(0, 1).toUpperCase() + tail.substring(1);
                javaName = head + tail;
                i = javaName.indexOf('.');
            } else
            {
                javaName = javaName.substring(0, 1).toUpperCase() + javaName.substring(1);
                description = "Java class " + targetClass.getName() + " (via jCOM)";
                break;
            }
        }

        // Only interfaces that extend EventListener get a dispinterface; the creatable branch
        // below clears the flag again.
        hasDispInterface = targetClass.isInterface() && eventListenerClass.isAssignableFrom(targetClass);
        // A class-level override is keyed by Class.toString(), e.g. "class java.util.Date", and
        // replaces javaName before the "I" prefix is added.
        String name = (String)nameOverrides.get(targetClass + "");
        if(name == null)
            name = javaName;
        if(notCreatable)
        {
            idlInterfaceName = name;
            idlInterfaceName = idlInterfaceName.replace('$', '_');
            idlClassName = null;
        } else
        {
            idlInterfaceName = "I" + name;
            idlInterfaceName = idlInterfaceName.replace('$', '_');
            idlClassName = name;
            idlClassName = idlClassName.replace('$', '_');
            hasDispInterface = false;
        }
    }

    /**
     * Returns true only when the method was added to methods.
     */
    private boolean considerMethod(Method method)
    {
        if(verbose)
            System.out.println("  " + method);
        String comName = idlName(method);
        if(comName == null)
            return false;
        String name = method.getName();
        Class aclass[] = method.getParameterTypes();
        // On classes, removeXxxListener methods and single-argument addXxxListener methods are not
        // exposed, and the listener type of the latter becomes an event source. On interfaces both
        // stay ordinary methods; the listener type is queued in either case.
        if(name.startsWith("remove") && name.endsWith("Listener") && !targetClass.isInterface())
            return false;
        if(name.startsWith("add") && name.endsWith("Listener") && aclass.length == 1)
        {
            queueTypeForAnalysis(aclass[0]);
            if(!targetClass.isInterface())
            {
                // Inserting at the front makes event sources appear in the coclass in reverse
                // getMethods order.
                eventSources.insertElementAt(aclass[0], 0);
                return false;
            }
        }
        // The method is dropped if its return type or any parameter type is hidden or a COM type,
        // before its types are queued.
        if(shouldSkipType(method.getReturnType()))
            return false;
        for(int i = 0; i < aclass.length; i++)
            if(shouldSkipType(aclass[i]))
                return false;

        methods.addElement(method);
        queueTypeForAnalysis(method.getReturnType());
        for(int j = 0; j < aclass.length; j++)
            queueTypeForAnalysis(aclass[j]);

        return true;
    }

    /**
     * Integral static final constants that fit in an int go only to constants, and String
     * constants go to both stringConstants and fields. Every other accepted field, including a
     * long constant outside the int range, goes to fields. If reading a constant fails, the error
     * is logged and the field is treated as ordinary.
     */
    private void considerField(Field field)
    {
        if(verbose)
            System.out.println("  " + field);
        String comName = idlName(field);
        if(comName == null)
            return;
        if(shouldSkipType(field.getType()))
            return;
        if(Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers()))
            try
            {
                Object value = field.get(null);
                if(value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte)
                {
                    long l = ((Number)value).longValue();
                    // The bounds are Integer.MIN_VALUE and Integer.MAX_VALUE as long literals;
                    // e.g. a long constant 1L << 40 fails the test and becomes a property.
                    if(l >= 0xffffffff80000000L && l <= 0x7fffffffL)
                    {
                        constants.addElement(field);
                        queueTypeForAnalysis(field.getType());
                        return;
                    }
                } else
                if(value instanceof String)
                {
                    stringConstants.addElement(field);
                }
            }
            catch(Exception exception)
            {
                System.err.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exception));
            }
        fields.addElement(field);
        queueTypeForAnalysis(field.getType());
    }

    /**
     * Spells a type as Java source for up to two array levels, e.g. int[][] gives int[][]; other
     * types use Class.getName.
     */
    static String sourceTypeName(Class class1)
    {
        if(class1.isArray())
        {
            Class class2 = class1.getComponentType();
            if(class2.isArray())
            {
                Class class3 = class2.getComponentType();
                return class3.getName() + "[][]";
            } else
            {
                return class2.getName() + "[]";
            }
        } else
        {
            return class1.getName();
        }
    }

    /**
     * A type is skipped when it is a COM type, or when its innermost element type has an empty
     * override under its Class.toString() key. The COM test runs on the type as given, before
     * arrays are stripped.
     */
    static boolean shouldSkipType(Class class1)
    {
        if(isComDispatchType(class1))
            return true;
        while(class1.isArray()) 
            class1 = class1.getComponentType();

        String override = (String)nameOverrides.get(class1 + "");
        if(override != null && override.length() == 0)
            return true;
        return false;
    }

    /**
     * One worklist step: strips arrays, then appends the element type to Main.classesToAnalyze
     * unless it is skipped, primitive, already queued, already analyzed or a known type. Example:
     * a String[][] parameter queues nothing, while a Foo[] parameter queues Foo once.
     */
    static void queueTypeForAnalysis(Class class1)
    {
        while(class1.isArray())
            class1 = class1.getComponentType();
        if(shouldSkipType(class1))
            return;
        if(!class1.isPrimitive() && !Main.classesToAnalyze.contains(class1) && !Main.classesAnalyzed.containsKey(class1) && !knownTypes.contains(class1))
        {
            if(verbose)
                System.out.println("    " + Messages.translate(Messages.ADDING_TYPE, class1));
            Main.classesToAnalyze.addElement(class1);
        }
    }

    /**
     * Fills the static tables once per class load. The property lookup is guarded because
     * System.getProperty can throw a SecurityException; on any failure the package stays empty.
     */
    static 
    {
        uuidCache = new Hashtable();
        proxyPackage = "";
        try
        {
            String s = System.getProperty("JCOM_PROXY_PACKAGE");
            if(s != null)
                proxyPackage = s;
        }
        catch(Exception exception) { }
        eventMethodNames = new Vector();
        knownTypes = new Vector();
        variantTypes = new Hashtable();
        variantCodes = new Hashtable();
        eventListenerClass = loadEventListenerClass();
        defaultValues = new Hashtable();
        readMethods = new Hashtable();
        writeMethods = new Hashtable();
        boxClasses = new Hashtable();
        objectMethodNames = new Vector();
        objectMethodNames.addElement("getClass");
        objectMethodNames.addElement("hashCode");
        objectMethodNames.addElement("equals");
        objectMethodNames.addElement("toString");
        objectMethodNames.addElement("notify");
        objectMethodNames.addElement("notifyAll");
        objectMethodNames.addElement("wait");
        knownTypes.addElement(String.class);
        knownTypes.addElement(java.util.Date.class);
        knownTypes.addElement(Object.class);
        knownTypes.addElement(java.math.BigDecimal.class);
        variantTypes.put(Boolean.TYPE, "VARIANT_BOOL");
        variantTypes.put(Byte.TYPE, "BYTE");
        variantTypes.put(Short.TYPE, "short");
        variantTypes.put(Character.TYPE, "short");
        variantTypes.put(Integer.TYPE, "long");
        // long maps to CURRENCY here and to the CY read and write calls below, so generated
        // wrappers carry Java longs in that type.
        variantTypes.put(Long.TYPE, "CURRENCY");
        variantTypes.put(Float.TYPE, "float");
        variantTypes.put(Double.TYPE, "double");
        variantTypes.put(String.class, "BSTR");
        variantTypes.put(Object.class, "VARIANT");
        variantTypes.put(java.util.Date.class, "DATE");
        variantTypes.put(java.math.BigDecimal.class, "VARIANT");
        readMethods.put(Boolean.TYPE, "marshalStreamIn.readBOOL(");
        readMethods.put(Byte.TYPE, "marshalStreamIn.readUI1(");
        readMethods.put(Short.TYPE, "marshalStreamIn.readI2(");
        readMethods.put(Character.TYPE, "marshalStreamIn.readI2AsChar(");
        readMethods.put(Integer.TYPE, "marshalStreamIn.readI4(");
        readMethods.put(Long.TYPE, "marshalStreamIn.readCY(");
        readMethods.put(Float.TYPE, "marshalStreamIn.readR4(");
        readMethods.put(Double.TYPE, "marshalStreamIn.readR8(");
        readMethods.put(String.class, "marshalStreamIn.readBSTR(");
        readMethods.put(Object.class, "marshalStreamIn.readVARIANT(");
        readMethods.put(java.util.Date.class, "marshalStreamIn.readDATE(");
        // BigDecimal is read as a VARIANT and cast, and it is written as a VARIANT too.
        readMethods.put(java.math.BigDecimal.class, "(java.math.BigDecimal)marshalStreamIn.readVARIANT(");
        // Variant codes are kept as strings because they are pasted into generated source. char
        // shares short's code, as in the IDL, and Object shares BigDecimal's.
        variantCodes.put(Void.TYPE, "24");
        variantCodes.put(Boolean.TYPE, "11");
        variantCodes.put(Byte.TYPE, "17");
        variantCodes.put(Short.TYPE, "2");
        variantCodes.put(Character.TYPE, "2");
        variantCodes.put(Integer.TYPE, "3");
        variantCodes.put(Long.TYPE, "6");
        variantCodes.put(Float.TYPE, "4");
        variantCodes.put(Double.TYPE, "5");
        variantCodes.put(String.class, "8");
        variantCodes.put(Object.class, "12");
        variantCodes.put(java.util.Date.class, "7");
        variantCodes.put(java.math.BigDecimal.class, "12");
        boxClasses.put(Boolean.TYPE, "Boolean");
        boxClasses.put(Byte.TYPE, "Byte");
        boxClasses.put(Short.TYPE, "Short");
        boxClasses.put(Character.TYPE, "Character");
        boxClasses.put(Integer.TYPE, "Integer");
        boxClasses.put(Long.TYPE, "Long");
        boxClasses.put(Float.TYPE, "Float");
        boxClasses.put(Double.TYPE, "Double");
        writeMethods.put(Boolean.TYPE, "marshalStreamOut.writeBOOL(");
        writeMethods.put(Byte.TYPE, "marshalStreamOut.writeUI1(");
        writeMethods.put(Short.TYPE, "marshalStreamOut.writeI2(");
        writeMethods.put(Character.TYPE, "marshalStreamOut.writeI2AsChar(");
        writeMethods.put(Integer.TYPE, "marshalStreamOut.writeI4(");
        writeMethods.put(Long.TYPE, "marshalStreamOut.writeCY(");
        writeMethods.put(Float.TYPE, "marshalStreamOut.writeR4(");
        writeMethods.put(Double.TYPE, "marshalStreamOut.writeR8(");
        writeMethods.put(String.class, "marshalStreamOut.writeBSTR(");
        writeMethods.put(Object.class, "marshalStreamOut.writeVARIANT(");
        writeMethods.put(java.util.Date.class, "marshalStreamOut.writeDATE(");
        writeMethods.put(java.math.BigDecimal.class, "marshalStreamOut.writeVARIANT(");
        defaultValues.put(Boolean.TYPE, "false");
        defaultValues.put(Byte.TYPE, "0");
        defaultValues.put(Short.TYPE, "0");
        defaultValues.put(Character.TYPE, "0");
        defaultValues.put(Integer.TYPE, "0");
        defaultValues.put(Long.TYPE, "0");
        defaultValues.put(Float.TYPE, "0.0F");
        defaultValues.put(Double.TYPE, "0.0");
        // Void is listed so defaultValue yields an empty string for it instead of "null".
        defaultValues.put(Void.TYPE, "");
    }
}
