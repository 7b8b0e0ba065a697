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
     * Methods get DISPIDs from this base plus a 1-based position, e.g. the first method is
     * 0x60020000 + 1 = 0x60020001.
     */
    static final int METHOD_DISPID_BASE = 1610809344;
    /**
     * Fields get DISPIDs from this base, e.g. 0x40030000 + position. The position continues after
     * the methods, so with 3 methods the first field is 0x40030004.
     */
    static final int FIELD_DISPID_BASE = 1073938432;
    static boolean verbose = false;
    static boolean generateInvokers = true;
    /**
     * Set by the constructor when an interface method cannot be wrapped. It stays set for the rest
     * of the run, across all classes.
     */
    static boolean wrappersWillNotCompile = false;

    /**
     * Fresh uuids are used only when the class has no entry in uuidCache. Otherwise the
     * constructor replaces them with the cached values.
     */
    private Uuid clsid = new Uuid();
    private Uuid iid = new Uuid();
    private Uuid dispIid = new Uuid();
    /**
     * The struct uuid is never cached, so it differs on each run.
     */
    private Uuid structIid = new Uuid();
    private String javaName;
    private String description;
    private boolean notCreatable;
    private Hashtable fieldNameCounts = new Hashtable();
    private Hashtable methodNameCounts;
    private Vector methods;
    private Vector fields;
    private Vector constants;
    private Vector stringConstants;
    private String idlClassName;
    private String idlInterfaceName;
    private boolean hasDispInterface;
    private String sourceName;
    /**
     * Keys are either a member's or class's toString() or a bare member name. An empty value means
     * the member or type is excluded.
     */
    private static Hashtable nameOverrides;
    /**
     * Maps a class name to {clsid, iid, dispIid} strings, so that repeated runs keep the same
     * identifiers when the cache is saved and restored.
     */
    private static Hashtable uuidCache;
    /**
     * Empty means the wrappers are generated without a package statement.
     */
    static String proxyPackage;
    boolean exported;
    private Vector eventSources;
    /**
     * Starts empty and nothing here adds to it. Method names listed here are left out of the event
     * dispinterface wrapper.
     */
    private static Vector eventMethodNames;
    /**
     * Types that never need their own wrapper. queueTypeForAnalysis does not queue them.
     */
    private static Vector knownTypes;
    private static Hashtable variantTypes;
    private static Hashtable variantCodes;
    private static final Class eventListenerClass;
    private static Hashtable defaultValues;
    private static Hashtable readMethods;
    private static Hashtable writeMethods;
    private static Hashtable boxClasses;
    private static Vector objectMethodNames;
    Class targetClass;
    /**
     * Lazily loaded Class constants, filled on first use through loadClass.
     */
    static Class getClass$java$lang$String;
    static Class getClass$java$util$Date;
    static Class getClass$java$math$BigDecimal;
    static Class getClass$com$bea$jcom$Dispatch;
    static Class getClass$com$bea$jcom$RemoteObjRef;
    static Class getClass$java$lang$Object;

    /**
     * Must be called before any generator is built, because idlName, computeNames and
     * shouldSkipType dereference the table.
     */
    static void setNameOverrides(Hashtable hashtable)
    {
        nameOverrides = hashtable;
    }

    static void setUuidCache(Hashtable hashtable)
    {
        uuidCache = hashtable;
    }

    static Hashtable getUuidCache()
    {
        return uuidCache;
    }

    /**
     * True for interfaces, abstract classes and classes without a public no-argument constructor.
     * In all those cases no coclass is emitted.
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
     * Emits the forward declarations. This must mirror what printIdlInterface defines: the
     * dispinterface only when hasDispInterface, and the coclass only for creatable classes.
     */
    void printForwardDeclarations(PrintStream printstream)
    {
        printstream.println((new StringBuffer("interface ")).append(idlInterfaceName).append(";").toString());
        if(hasDispInterface)
            printstream.println((new StringBuffer("dispinterface _")).append(idlInterfaceName).append(";").toString());
        if(idlClassName != null)
            printstream.println((new StringBuffer("coclass ")).append(idlClassName).append(";").toString());
    }

    /**
     * Looks up the full member signature first, then the bare name, so that a single overload can
     * be renamed or excluded. An empty override returns null, and callers treat null as "leave
     * this member out". '$' is replaced because it is not a valid IDL identifier character.
     */
    static String idlName(Member member)
    {
        String s = (String)nameOverrides.get((new StringBuffer()).append(member).append("").toString());
        if(s != null)
            return s.length() != 0 ? s.replace('$', '_') : null;
        s = (String)nameOverrides.get(member.getName());
        if(s != null)
            return s.length() != 0 ? s.replace('$', '_') : null;
        else
            return member.getName().replace('$', '_');
    }

    void printDefinitions(PrintStream printstream)
    {
        printEnumConstants(printstream);
        printStringConstants(printstream);
    }

    /**
     * Emits an IDL enum with one entry per int-range constant, prefixed with the interface name to
     * keep entries unique across the type library. Nothing is written when there are no constants.
     */
    void printEnumConstants(PrintStream printstream)
    {

        if(constants.size() == 0)
            return;
        printstream.println((new StringBuffer("typedef enum ")).append(idlInterfaceName).append("Constants {").toString());
        Vector vector = new Vector();
        Enumeration enumeration = constants.elements();
        boolean flag = true;
        

        // The flag drives a loop that checks hasMoreElements before each nextElement, so the loop
        // ends once the constants are used up.
        do
        {
            if(flag)
                if(enumeration.hasMoreElements())
                    flag = false;
                else
                    break;

            Field field = (Field)enumeration.nextElement();
            try
            {
                String s = idlName(field);
                // Skips excluded constants and any name already emitted, so that overloads mapped
                // to the same IDL name appear once.
                if(s != null && vector.indexOf(s) == -1)
                {
                    // Static field, so the receiver is null. considerField only queues values that
                    // are integral and within the int range.
                    Number number = (Number)field.get(null);
                    printstream.println((new StringBuffer("  ")).append(idlInterfaceName).append("_").append(s).append(" = ").append(number.longValue()).append(",").toString());

                    vector.addElement(s);
                }
            }
            catch(Exception exception)
            {
                // A failing constant is reported and skipped, and the enum is still closed below.
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exception));
            }
            flag = true;
        } while(true);
        
        printstream.println((new StringBuffer("} ")).append(idlInterfaceName).append("Constants;").toString());
        
        printstream.println("");
    }

    /**
     * Emits string constants as an IDL module of LPSTR consts. Nothing is written when there are
     * none.
     */
    void printStringConstants(PrintStream printstream)
    {

        if(stringConstants.size() == 0)
            return;
        printstream.println((new StringBuffer("module ")).append(idlInterfaceName).append("StringConstants {").toString());
        Vector vector = new Vector();
        Enumeration enumeration = stringConstants.elements();
        boolean flag = true;
        
        do
        {
            if(flag)
                if(enumeration.hasMoreElements())
                    flag = false;
                else
                    break;
            Field field = (Field)enumeration.nextElement();
            try
            {
                String s = idlName(field);
                if(s != null && vector.indexOf(s) == -1)
                {
                    String s1 = (String)field.get(null);
                    // Only a value that is exactly one backslash is escaped. Any other value is
                    // written verbatim inside the quotes.
                    if(s1.equals("\\"))
                        s1 = "\\\\";
                    printstream.println((new StringBuffer("  const LPSTR ")).append(s).append(" = \"").append(s1).append("\";").toString());
                    vector.addElement(s);
                }
            }
            catch(Exception exception)
            {
                System.out.println(Messages.translate(Messages.UNEXPECTED_EXCEPTION, exception));
            }
            flag = true;
        } while(true);
        
        printstream.println("};");
        printstream.println("");
    }

    /**
     * Writes two things in step: a StructDesc registration into the Java stream and a matching
     * typedef struct into the IDL stream. The field order must be the same in both.
     */
    void printStructDesc(PrintStream printstream, PrintStream printstream1, String s)
    {
        printstream.println("      com.bea.jcom.StructDesc.add(new com.bea.jcom.StructDesc(");
        printstream.println((new StringBuffer("        \"")).append(structIid).append("\", ").toString());
        printstream.println((new StringBuffer("        \"")).append(s).append("\", ").toString());
        printstream.println("        1,");
        printstream.println("        0,");
        printstream.println((new StringBuffer("        ")).append(targetClass.getName()).append(".class,").toString());
        printstream.println("        new com.bea.jcom.Param[] {");
        printstream1.println("typedef");
        printstream1.println("[");
        printstream1.println((new StringBuffer("  uuid(")).append(structIid).append(")").toString());
        printstream1.println("]");
        printstream1.println("struct");
        printstream1.println("{");
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = fields.elements();
        boolean flag = true;
        
        do
        {
            if(flag)
                if(enumeration.hasMoreElements())
                    flag = false;
                else
                    break;
            Field field = (Field)enumeration.nextElement();
            
            // Array fields, fields without a variant code and object fields are left out of the struct
            String s1 = (String)variantCodes.get(field.getType());
            // This test has to match the IDL member list and the Param list, so that both sides
            // describe the same fields in the same order.
            if(!field.getType().isArray() && s1 != null && !s1.equals("12"))
            {
                String s3 = idlName(field);
                printstream1.println((new StringBuffer("  ")).append(idlTypeName(field.getType())).append(" ").append(s3).append(";").toString());
                if(s1 == null)
                    s1 = "9";
                printstream.println((new StringBuffer("          new com.bea.jcom.Param(\"")).append(field.getName()).append("\",").append(s1).append(", 0, null),").toString());
            }
            flag = true;
        } while(true);
        
        printstream.println("        } ));\n");
        printstream1.println((new StringBuffer("} ")).append(idlClassName).append("Struct;").toString());
    }

    /**
     * Emits the dual interface, then the optional dispinterface, then the coclass for creatable
     * classes. Methods take ids 1..n, and fields continue the same counter.
     */
    void printIdlInterface(PrintStream printstream)
    {
        printstream.println("[");
        printstream.println("  odl,");
        printstream.println((new StringBuffer("  uuid(")).append(iid).append("),").toString());
        printstream.println((new StringBuffer("  helpstring(\"Interface for ")).append(description).append("\"),").toString());
        printstream.println("  dual,");
        printstream.println("  oleautomation");
        printstream.println("]");
        printstream.println((new StringBuffer("interface ")).append(idlInterfaceName).append(" : IDispatch {").toString());
        methodNameCounts = new Hashtable();
        // Seeding these names with a count of 1 makes a Java method named enable or disable come
        // out as enable2 or disable2. The bare names stay reserved.
        methodNameCounts.put("enable", new Integer(1));
        methodNameCounts.put("disable", new Integer(1));
        int i = 1;
        Hashtable hashtable = new Hashtable();
        Enumeration enumeration = methods.elements();
        boolean flag = true;
        
        do
        {
            if(flag)
                if(enumeration.hasMoreElements())
                    flag = false;
                else
                    break;
            Method method = (Method)enumeration.nextElement();
            {
                printMethod(printstream, method, i++);
            }
            flag = true;
        } while(true);
        
        // The field name counts are reset here and apply only to the field properties that follow.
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
            printstream.println((new StringBuffer("  uuid(")).append(dispIid).append("),").toString());
            printstream.println((new StringBuffer("  helpstring(\"Dispinterface for ")).append(description).append("\")").toString());
            printstream.println("]");
            printstream.println((new StringBuffer("dispinterface _")).append(idlInterfaceName).append(" {").toString());
            printstream.println("  properties:");
            printstream.println("  methods:");
            // The dispinterface restarts both the numbering and the name counts, so its methods
            // get the same ids and names as in the dual interface.
            methodNameCounts = new Hashtable();
            methodNameCounts.put("enable", new Integer(1));
            methodNameCounts.put("disable", new Integer(1));
            int j = 1;
            for(Enumeration enumeration2 = methods.elements(); enumeration2.hasMoreElements(); printMethod(printstream, (Method)enumeration2.nextElement(), j++));
            printstream.println("};");
        }
        // Non-creatable types get no coclass, and idlClassName is null for them.
        if(notCreatable)
        {
            printstream.println("");
            return;
        }
        printstream.println("[");
        printstream.println((new StringBuffer("  uuid(")).append(clsid).append("),").toString());
        printstream.println((new StringBuffer("  helpstring(\"")).append(description).append("\")").toString());
        printstream.println("]");
        printstream.println((new StringBuffer("coclass ")).append(idlClassName).append(" {").toString());
        printstream.println((new StringBuffer("    interface ")).append(idlInterfaceName).append(";").toString());
        Enumeration enumeration3 = eventSources.elements();
        boolean flag1 = true;
        
        do
        {
            if(flag1)
                if(enumeration3.hasMoreElements())
                    flag1 = false;
                else
                    break;
            
            Class classConstant = (Class)enumeration3.nextElement();
            // Every event source must already have been analyzed. Otherwise generation aborts with
            // a RuntimeException.
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(classConstant);
            if(wrappergenerator == null)
                throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR_SOURCE_INTERFACE, classConstant));
            printstream.println((new StringBuffer("    [source] dispinterface _")).append(wrappergenerator.idlInterfaceName).append(";").toString());
            flag1 = true;
        } while(true);
        
        printstream.println("};");
        printstream.println("");
    }

    /**
     * Emits propget, and propput unless the field is final, and propputref for object-typed
     * fields. All share the same DISPID, e.g. FIELD_DISPID_BASE + i.
     */
    void printFieldProperties(PrintStream printstream, Field field, int i)
    {
        String s = field.toString();
        // Help strings are capped at 200 characters plus " ...".
        if(s.length() > 200)
            s = (new StringBuffer()).append(s.substring(0, 200)).append(" ...").toString();
        String s1 = idlName(field);
        Integer integer = (Integer)fieldNameCounts.get(s1);
        // A name seen before gets its running count appended, e.g. the second "size" becomes
        // "size2" and the third "size3".
        if(integer == null)
        {
            fieldNameCounts.put(s1, new Integer(1));
        }
        else
        {
            Integer integer1 = new Integer(integer.intValue() + 1);
            fieldNameCounts.remove(s1);
            fieldNameCounts.put(s1, integer1);
            s1 = (new StringBuffer()).append(s1).append(integer1).toString();
        }
        printstream.println((new StringBuffer("  [id(0x")).append(Integer.toHexString(FIELD_DISPID_BASE + i)).append("), propget, helpstring(\"Java field: ").append(s).append("\")]").toString());
        printstream.println((new StringBuffer("  HRESULT ")).append(s1).append("([out, retval] ").append(idlTypeName(field.getType())).append("* RHS);").toString());
        printstream.println("");
        if(Modifier.isFinal(field.getModifiers()))
            return;
        printstream.println((new StringBuffer("  [id(0x")).append(Integer.toHexString(FIELD_DISPID_BASE + i)).append("), propput, helpstring(\"Java field: ").append(s).append("\")]").toString());
        printstream.println((new StringBuffer("  HRESULT ")).append(s1).append("([in] ").append(idlTypeName(field.getType())).append(" RHS);").toString());
        printstream.println("");
        if(isComplexType(field.getType()))
        {
            printstream.println((new StringBuffer("  [id(0x")).append(Integer.toHexString(FIELD_DISPID_BASE + i)).append("), propputref, helpstring(\"Java field: ").append(s).append("\")]").toString());
            printstream.println((new StringBuffer("  HRESULT ")).append(s1).append("([in] ").append(idlTypeName(field.getType())).append(" RHS);").toString());
            printstream.println("");
        }
    }

    /**
     * Emits one method with DISPID METHOD_DISPID_BASE + i. Duplicate IDL names get a numeric
     * suffix, as for fields.
     */
    void printMethod(PrintStream printstream, Method method, int i)
    {
        String s = method.toString();
        if(s.length() > 200)
            s = (new StringBuffer()).append(s.substring(0, 200)).append(" ...").toString();
        printstream.println((new StringBuffer("  [id(0x")).append(Integer.toHexString(METHOD_DISPID_BASE + i)).append("), helpstring(\"Java method: ").append(s).append("\")]").toString());
        String s1 = idlName(method);
        Integer integer = (Integer)methodNameCounts.get(s1);
        if(integer == null)
        {
            methodNameCounts.put(s1, new Integer(1));
        }
        else
        {
            Integer integer1 = new Integer(integer.intValue() + 1);
            methodNameCounts.remove(s1);
            methodNameCounts.put(s1, integer1);
            s1 = (new StringBuffer()).append(s1).append(integer1).toString();
        }
        String s2 = (new StringBuffer("  HRESULT ")).append(s1).append("(").toString();
        printstream.print(s2);
        String s3 = "";
        // The padding is as wide as the "  HRESULT name(" prefix, so that each following parameter
        // lines up under the first.
        for(int j = 0; j < s2.length(); j++)
            s3 = (new StringBuffer()).append(s3).append(" ").toString();

        // Parameters are named p1..pn here, while the Java wrappers use p0..pn-1.
        Class aclass[] = method.getParameterTypes();
        for(int k = 0; k < aclass.length; k++)
        {
            if(k != 0)
            {
                printstream.println(",");
                printstream.print(s3);
            }
            printstream.print((new StringBuffer("[in] ")).append(idlTypeName(aclass[k])).append(" p").append(k + 1).toString());
        }

        Class class1 = method.getReturnType();
        // A non-void result becomes a trailing [out, retval] pointer. The comma is needed only
        // when parameters precede it.
        if(class1 != Void.TYPE)
        {
            if(aclass.length != 0)
            {
                printstream.println(",");
                printstream.print(s3);
            }
            printstream.print((new StringBuffer("[out, retval] ")).append(idlTypeName(class1)).append(" *retVal").toString());
        }
        printstream.println(");");
        printstream.println("");
    }

    /**
     * True for object references that are passed as interface pointers, meaning not primitives,
     * arrays, String, Date or BigDecimal. Only these fields get a propputref.
     */
    private boolean isComplexType(Class class1)
    {
        return !class1.isPrimitive() && !class1.isArray() && class1 != (getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String) && class1 != (getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date) && class1 != (getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal);
    }

    /**
     * Primitive and known types map through variantTypes. Arrays always map to VARIANT. Any other
     * class must already have a generator, whose coclass name (or interface name for non-creatable
     * types) is used as a pointer type. Otherwise this throws.
     */
    private String idlTypeName(Class class1)
    {
        String s = (String)variantTypes.get(class1);
        if(s != null)
            return s;
        if(class1.isArray())
            return "VARIANT";
        WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
        if(wrappergenerator == null)
            throw new RuntimeException(Messages.translate(Messages.CANNOT_FIND_WRAPPER_FOR, class1));
        else
            return (new StringBuffer()).append(wrappergenerator.idlClassName != null ? wrappergenerator.idlClassName : wrappergenerator.idlInterfaceName).append("*").toString();
    }

    /**
     * Builds a Java identifier from a uuid: "IID" plus the uuid text, with the characters at
     * offsets 11, 16, 21 and 26 turned into '_'. With a uuid printed in the 8-4-4-4-12 form, those
     * are the four hyphens, which sit 3 past the uuid's offsets 8, 13, 18 and 23.
     */
    static String uuidToIdentifier(Uuid uuid)
    {
        StringBuffer stringbuffer = new StringBuffer((new StringBuffer("IID")).append(uuid).toString());
        stringbuffer.setCharAt(11, '_');
        stringbuffer.setCharAt(16, '_');
        stringbuffer.setCharAt(21, '_');
        stringbuffer.setCharAt(26, '_');
        return stringbuffer.toString();
    }

    /**
     * Writes one Param per argument, followed by the return Param. The return entry is always
     * present, even for void methods.
     */
    void printMethodParams(Method method, int i, PrintStream printstream)
    {
        printstream.println("        new com.bea.jcom.Param[] {");
        Class aclass[] = method.getParameterTypes();
        
        for(int j = 0; j < aclass.length; j++)
        {
            printstream.print("          new com.bea.jcom.Param(");
            printstream.print(variantDescriptor(aclass[j], (new StringBuffer("parameter ")).append(j).toString(), false));
            printstream.println("), ");
        }
        printstream.print("          new com.bea.jcom.Param(");
        printstream.print(variantDescriptor(method.getReturnType(), "retVal", true));
        printstream.println(")");
        printstream.println("} ),");
    }

    /**
     * The return slot is a one-element array placed last in zz_parameters, so vtblInvoke can write
     * the result into it. Primitives are boxed, because the array is Object[].
     */
    void printInvokeMethod(Method method, int i, PrintStream printstream)
    {
        Class class1 = method.getReturnType();
        if(class1 != Void.TYPE)
            printstream.println((new StringBuffer("    ")).append(sourceTypeName(class1)).append(" zz_returnValue[] = { ").append(defaultValue(class1)).append("};").toString());
        else
            printstream.println("    Object zz_returnValue[] = { null };");
        
        Class aclass[] = method.getParameterTypes();
        printstream.print("    Object zz_parameters[] = {");
        for(int j = 0; j < aclass.length; j++)
        {
            if(aclass[j].isPrimitive())
                printstream.print((new StringBuffer("new ")).append(boxClasses.get(aclass[j])).append("(p").append(j).append("), ").toString());
            else
                printstream.print((new StringBuffer("p")).append(j).append(", ").toString());
        }
        printstream.println(" zz_returnValue };");
        printstream.println("    try {");
        printstream.println((new StringBuffer("      vtblInvoke(\"")).append(method.getName()).append("\", ").append(i).append(", zz_parameters);").toString());
        printstream.println("    } catch(java.io.IOException ioe) {");
        printstream.println((new StringBuffer("      throw new RuntimeException(\"")).append(Messages.UNEXPECTED_EXCEPTION_TEXT).append(" \" + ioe);").toString());
        printstream.println("    }");
        if(class1 != Void.TYPE)
            printstream.println((new StringBuffer("    return (")).append(sourceTypeName(class1)).append(")zz_returnValue[0];").toString());

    }

    /**
     * True for types that are already COM dispatch types: interfaces with a public String IID
     * field, direct subclasses of Dispatch, or anything assignable to RemoteObjRef. Wrappers and
     * IDL are not generated for these.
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
                    System.out.println((new StringBuffer()).append("").append(field.getType() == (getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String)).toString());
                }
                Field field1 = class1.getField("IID");
                return field1.getType() == (getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String);
            }
            catch(Throwable throwable)
            {
                // A missing IID field, or any reflection failure, means the type is treated as an
                // ordinary Java type.
                return false;
            }
        }
        if(class1.getSuperclass() == (getClass$com$bea$jcom$Dispatch == null ? (getClass$com$bea$jcom$Dispatch = loadClass("com.bea.jcom.Dispatch")) : getClass$com$bea$jcom$Dispatch))
            return true;
        if((getClass$com$bea$jcom$RemoteObjRef == null ? (getClass$com$bea$jcom$RemoteObjRef = loadClass("com.bea.jcom.RemoteObjRef")) : getClass$com$bea$jcom$RemoteObjRef).isAssignableFrom(class1))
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
     * Writes <IID_...>Wrapper.java into directory s. When the type has a dispinterface, it also
     * writes a second event wrapper named after dispIid.
     */
    void generateWrapper(TextField textfield, String s)
        throws IOException
    {
        if(isComDispatchType(targetClass))
            return;
        if(textfield != null)
        {
            textfield.setText(Messages.translate(Messages.CREATING_WRAPPER_FOR, targetClass));
        } else
        {
            System.out.println(Messages.translate(Messages.CREATING_WRAPPER_FOR, targetClass));
        }
        // Only interfaces get a wrapper that implements the target type and has a constructor
        // taking the remote object.
        boolean flag = targetClass.isInterface();
        String s1 = (new StringBuffer()).append(uuidToIdentifier(iid)).append("Wrapper").toString();
        String s2 = (new StringBuffer()).append(s1).append(".java").toString();
        java.io.File file = new java.io.File(s, s2);
        PrintStream printstream = new PrintStream(new FileOutputStream(file));
        if(proxyPackage != "")
            printstream.println((new StringBuffer("package ")).append(proxyPackage).append(";").toString());
        printstream.println("import com.bea.jcom.*;");
        printstream.print((new StringBuffer("public class ")).append(s1).append(" extends com.bea.jcom.Dispatch").toString());
        if(flag)
            printstream.print((new StringBuffer(" implements ")).append(targetClass.getName()).toString());
        printstream.println("    {");
        printstream.println((new StringBuffer("  public static final Class targetClass = ")).append(targetClass.getName()).append(".class;").toString());
        printstream.println("");
        printstream.println((new StringBuffer("  protected String getJCOMVersion() { return \"")).append(Version.getVersion()).append("\"; }").toString());
        printstream.println("");
        if(flag)
        {
            printstream.println((new StringBuffer("  public ")).append(s1).append("(Object obj) throws java.io.IOException {").toString());
            printstream.println((new StringBuffer("    super(obj, \"")).append(iid).append("\");").toString());
            printstream.println("  }");
            printstream.println("");
        }
        // i is the operation index. i + 7 becomes the vtable opnum, because the first 7 slots
        // belong to IUnknown and IDispatch. For example, the first method is opnum 7.
        int i = 0;
        Vector vector = new Vector();
        Enumeration enumeration = methods.elements();
        boolean flag1 = true;
        
        do {
            if(flag1)
                if(enumeration.hasMoreElements())
                    flag1 = false;
                else
                    break;
            Method method = (Method)enumeration.nextElement();
            
            {
                Class aclass[] = method.getParameterTypes();
                Class class1 = method.getReturnType();
                if(!generateInvokers)
                {
                    printstream.print((new StringBuffer("  public static Throwable invoke_opNum")).append(i + 7).append("(MarshalStream marshalStreamIn, ").toString());
                    printstream.println((new StringBuffer("MarshalStream marshalStreamOut, ")).append(targetClass.getName()).append(" target, Object eventSource) throws java.io.IOException {").toString());
                    for(int l = 0; l < aclass.length; l++)
                    {
                        printstream.print((new StringBuffer("    ")).append(sourceTypeName(aclass[l])).append(" p").append(l).append(" = ").toString());
                        printstream.println((new StringBuffer(String.valueOf(readExpression(aclass[l], (new StringBuffer("p")).append(l).toString())))).append(";").toString());
                    }
                    printstream.println("    Throwable result = null;");
                    if(class1 != Void.TYPE)
                        printstream.println((new StringBuffer("    ")).append(sourceTypeName(class1)).append(" retVal = ").append(defaultValue(class1)).append(";").toString());
                    printstream.println("    try {");
                    if(class1 != Void.TYPE)
                        printstream.print("      retVal = ");
                    else
                        printstream.print("      ");
                    printstream.print((new StringBuffer("target.")).append(method.getName()).append("(").toString());
                    for(int l1 = 0; l1 < aclass.length; l1++)
                    {
                        if(l1 != 0)
                            printstream.print(", ");
                        printstream.print((new StringBuffer("p")).append(l1).toString());
                    }
                    printstream.println(");");
                    printstream.println("    } catch(Throwable t) { result = t; }");
                    if(class1 != Void.TYPE)
                        printstream.println((new StringBuffer("    ")).append(writeExpression(class1, "retVal")).append(";").toString());
                    printstream.println("    return result;");
                    printstream.println("  }");
                }
                if(flag)
                {
                    String s4 = method.toString();
                    // The key is name plus parameter list, e.g. "foo(int,java.lang.String)". Two
                    // methods with the same signature, which getMethods can return for inherited
                    // declarations, produce only one Java method, but i still advances so that
                    // opnums stay aligned with the IDL order.
                    s4 = s4.substring(s4.indexOf(method.getName()));
                    s4 = s4.substring(0, s4.indexOf(')') + 1);
                    if(vector.contains(s4))
                    {
                        i++;
                    } else
                    {
                        vector.addElement(s4);
                        String s5 = method.toString();
                        // s5 keeps the tail of toString() from ')' onward, which includes any
                        // throws clause, so the wrapper declares the same exceptions.
                        s5 = s5.substring(s5.indexOf(')'));
                        printstream.print((new StringBuffer("  public ")).append(sourceTypeName(class1)).append(" ").append(method.getName()).append("(").toString());
                        for(int i2 = 0; i2 < aclass.length; i2++)
                        {
                            if(i2 != 0)
                                printstream.print(", ");
                            printstream.print((new StringBuffer(String.valueOf(sourceTypeName(aclass[i2])))).append(" p").append(i2).toString());
                        }
                        printstream.println((new StringBuffer(String.valueOf(s5))).append(" {").toString());
                        if(generateInvokers)
                            printInvokeMethod(method, i + 7, printstream);
                        else
                        {
                            printstream.println("    try {");
                            printstream.println((new StringBuffer("      MarshalStream marshalStreamOut = newMarshalStream(\"")).append(method.getName()).append("\");").toString());
                            for(int j2 = 0; j2 < aclass.length; j2++)
                                printstream.println((new StringBuffer("      ")).append(writeExpression(aclass[j2], (new StringBuffer("p")).append(j2).toString())).append(";").toString());
                            printstream.println((new StringBuffer("      MarshalStream marshalStreamIn = invoke(\"")).append(method.getName()).append("\", ").append(i + 7).append(", marshalStreamOut);").toString());
                            if(class1 != Void.TYPE)
                            {
                                printstream.print((new StringBuffer("      ")).append(sourceTypeName(class1)).append(" returnValue = ").toString());
                                printstream.println((new StringBuffer(String.valueOf(readExpression(class1, "return value")))).append(";").toString());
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
            flag1 = true;
        } while(true);
        // Static invokers are emitted for fields in the order getter, setter (non-final only),
        // then putref (object types only). Each one takes the next opnum.
        if(!generateInvokers)
        {
            for(Enumeration enumeration1 = fields.elements(); enumeration1.hasMoreElements();)
            {
                Field field = (Field)enumeration1.nextElement();
                printstream.print((new StringBuffer("  public static Throwable invoke_opNum")).append(i + 7).append("(MarshalStream marshalStreamIn, ").toString());
                printstream.println((new StringBuffer("MarshalStream marshalStreamOut, ")).append(targetClass.getName()).append(" target, Object eventSource) throws java.io.IOException {").toString());
                printstream.println((new StringBuffer("    ")).append(writeExpression(field.getType(), (new StringBuffer("target.")).append(field.getName()).toString())).append(";").toString());
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
                if(Modifier.isFinal(field.getModifiers()))
                    continue;
                printstream.print((new StringBuffer("  public static Throwable invoke_opNum")).append(i + 7).append("(MarshalStream marshalStreamIn, ").toString());
                printstream.println((new StringBuffer("MarshalStream marshalStreamOut, ")).append(targetClass.getName()).append(" target, Object eventSource) throws java.io.IOException {").toString());
                printstream.println((new StringBuffer("    target.")).append(field.getName()).append(" = ").append(readExpression(field.getType(), field.getName())).append(";").toString());
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
                if(!isComplexType(field.getType()))
                    continue;
                printstream.print((new StringBuffer("  public static Throwable invoke_opNum")).append(i + 7).append("(MarshalStream marshalStreamIn, ").toString());
                printstream.println((new StringBuffer("MarshalStream marshalStreamOut, ")).append(targetClass.getName()).append(" target, Object eventSource) throws java.io.IOException {").toString());
                printstream.println((new StringBuffer("    target.")).append(field.getName()).append(" = ").append(readExpression(field.getType(), field.getName())).append(";").toString());
                printstream.println("    return null;");
                printstream.println("  }");
                i++;
            }
        }
        if(generateInvokers)
        {
            // Registers the member descriptors of the wrapper
            printstream.println("  static {");
            // The registration names the wrapper class, qualified by the proxy package when one is
            // set.
            String s3 = proxyPackage == "" ? "" : (new StringBuffer()).append(proxyPackage).append(".").toString();
            printstream.println((new StringBuffer("    com.bea.jcom.InterfaceDesc.add(\"")).append(iid).append("\", ").append(s3).append(s1).append(".class, null, 7, new com.bea.jcom.MemberDesc[] {").toString());
            int j = 0;
            for(Enumeration enumeration2 = methods.elements(); enumeration2.hasMoreElements();)
            {
                Method method1 = (Method)enumeration2.nextElement();
                printstream.println((new StringBuffer("      new com.bea.jcom.MemberDesc(\"")).append(method1.getName()).append("\",").toString());
                // These DISPIDs must match the ids that printIdlInterface emitted. Methods count
                // up from base + 1 in the same order as the methods vector.
                printstream.println((new StringBuffer("        0x")).append(Integer.toHexString(METHOD_DISPID_BASE + j + 1)).append(",").toString());
                printstream.print("        new Class[] { ");
                Class aclass1[] = method1.getParameterTypes();
                for(int k = 0; k < aclass1.length; k++)
                    printstream.print((new StringBuffer()).append(classLiteral(aclass1[k])).append(", ").toString());
                printstream.println(" },");
                printMethodParams(method1, j + 7, printstream);
                j++;
            }
            for(Enumeration enumeration3 = fields.elements(); enumeration3.hasMoreElements();)
            {
                Field field1 = (Field)enumeration3.nextElement();
                printstream.println((new StringBuffer("      new com.bea.jcom.MemberDesc(\"")).append(field1.getName()).append("\",").toString());
                // Each field advances j once: its getter, setter and putref share the id that
                // printFieldProperties gives it. For example, a non-final int field after 2
                // methods gets 0x40030003 for get and put.
                printstream.println((new StringBuffer("        0x")).append(Integer.toHexString(FIELD_DISPID_BASE + j + 1)).append(",").toString());
                printstream.println("        new Class[] { },");
                printstream.println("        new com.bea.jcom.Param[] {");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(field1.getType(), "retVal", true));
                printstream.println(") }, true),");
                j++;
                if(Modifier.isFinal(field1.getModifiers()))
                    continue;
                printstream.println((new StringBuffer("      new com.bea.jcom.MemberDesc(\"")).append(field1.getName()).append("\",").toString());
                printstream.println((new StringBuffer("        0x")).append(Integer.toHexString(FIELD_DISPID_BASE + j)).append(",").toString());
                printstream.println((new StringBuffer("        new Class[] { ")).append(classLiteral(field1.getType())).append("},").toString());
                printstream.println("        new com.bea.jcom.Param[] {");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(field1.getType(), "rhs", false));
                printstream.println("), ");
                printstream.print("          new com.bea.jcom.Param(");
                printstream.print(variantDescriptor(Void.TYPE, "retVal", true));
                printstream.println(")}, true),");
                if(!isComplexType(field1.getType()))
                    continue;
                printstream.println((new StringBuffer("      new com.bea.jcom.MemberDesc(\"")).append(field1.getName()).append("\",").toString());
                printstream.println((new StringBuffer("        0x")).append(Integer.toHexString(FIELD_DISPID_BASE + j)).append(",").toString());
                printstream.println((new StringBuffer("        new Class[] { ")).append(classLiteral(field1.getType())).append(" },").toString());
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
        if(!hasDispInterface)
            return;
        // Wrapper for the event dispinterface
        String s6 = (new StringBuffer()).append(uuidToIdentifier(dispIid)).append("Wrapper").toString();
        String s7 = (new StringBuffer()).append(s6).append(".java").toString();
        File file1 = new File(s, s7);
        PrintStream printstream1 = new PrintStream(new FileOutputStream(file1));
        if(proxyPackage != "")
            printstream1.println((new StringBuffer("package ")).append(proxyPackage).append(";").toString());
        printstream1.println("import com.bea.jcom.*;");
        printstream1.println((new StringBuffer("public class ")).append(s6).append(" extends com.bea.jcom.Dispatch implements ").append(targetClass.getName()).append(" {").toString());
        printstream1.println((new StringBuffer("  public static final Class targetClass = ")).append(targetClass.getName()).append(".class;").toString());
        printstream1.println("");
        printstream1.println("");
        printstream1.println((new StringBuffer("  protected String getJCOMVersion() { return \"")).append(Version.getVersion()).append("\"; }").toString());
        printstream1.println("");
        printstream1.println((new StringBuffer("  public ")).append(s6).append("(Object obj) throws java.io.IOException {").toString());
        printstream1.println((new StringBuffer("    super(obj, \"")).append(dispIid).append("\");").toString());
        printstream1.println("  }");
        printstream1.println("");
        Method amethod[] = targetClass.getMethods();
        for(int k = 0; k < amethod.length; k++)
        {
            String s8 = amethod[k].getName();
            // Methods listed in eventMethodNames are not forwarded.
            if(eventMethodNames.contains(s8))
                continue;
            String s9 = amethod[k].toString();
            String s10 = s9.substring(s9.indexOf(')'));
            Class aclass2[] = amethod[k].getParameterTypes();
            // Event methods are expected to return void. A method that returns a value gets a stub
            // that throws, so the class still implements the interface.
            if(amethod[k].getReturnType() != Void.TYPE)
            {
                System.err.println(Messages.translate(Messages.METHOD_DECL_NOT_CONFIRMED_TO_EVENT_STANDARD, s9));
                printstream1.print((new StringBuffer("  public ")).append(sourceTypeName(amethod[k].getReturnType())).append(" ").append(amethod[k].getName()).append("(").toString());
                for(int l = 0; l < aclass2.length; l++)
                {
                    if(l != 0)
                        printstream1.print(", ");
                    printstream1.print((new StringBuffer()).append(sourceTypeName(aclass2[l])).append(" p").append(l).toString());
                }
                printstream1.println((new StringBuffer()).append(s10).append(" {").toString());
                printstream1.println((new StringBuffer("    throw new RuntimeException(\"")).append(Messages.METHOD_NOT_CONFORMED_TO_STANDARD_EVENT_SPEC).append("\");").toString());
                printstream1.println("  }");
                continue;
            }
            printstream1.print((new StringBuffer("  public void ")).append(s8).append("(").toString());
            for(int l = 0; l < aclass2.length; l++)
            {
                printstream1.print((new StringBuffer()).append(typeNameOf(aclass2[l])).append(" p").append(l + 1).toString());
                if(l != aclass2.length - 1)
                    printstream1.print(",");
            }
            printstream1.println((new StringBuffer()).append(s10).append(" {").toString());
            printstream1.println("    try {");
            printstream1.print("      Variant[] parameter = {");
            for(int l = 0; l < aclass2.length; l++)
            {
                Class class2 = aclass2[l].isArray() ? aclass2[l].getComponentType() : aclass2[l];
                String s11 = (String)variantCodes.get(class2);
                // A type without a variant code falls back to 9. Arrays use the code of their
                // element type.
                int i1 = s11 == null ? 9 : Integer.parseInt(s11);
                if(aclass2[l].isArray())
                {
                    // Arrays are passed as VT_ARRAY of the element type
                    i1 += 8192;
                    printstream1.print((new StringBuffer("new Variant(\"p")).append(l + 1).append("\", ").append(i1).append(", new ").append(typeNameOf(aclass2[l])).append("[]{p").append(l + 1).append("}),").toString());
                } else
                {
                    printstream1.print((new StringBuffer("new Variant(\"p")).append(l + 1).append("\", ").append(i1).append(", p").append(l + 1).append("),").toString());
                }
            }
            printstream1.println("};");
            // The DISPID comes from the method's index in getMethods() plus 1. This matches the
            // IDL ids only while both use the same method order.
            printstream1.println((new StringBuffer("      invoke(\"")).append(s8).append("\", ").append(METHOD_DISPID_BASE + k + 1).append(", 1, parameter);").toString());
            printstream1.println("    } catch(java.io.IOException ioException) {");
            printstream1.println("      throw new RuntimeException(ioException.toString());");
            printstream1.println("    }");
            printstream1.println("  }");
            printstream1.println("");
        }
        printstream1.println("}");
        printstream1.close();
    }

    /**
     * Handles one array level only, e.g. int[] gives "int[]".
     */
    String typeNameOf(Class class1)
    {
        if(!class1.isArray())
            return class1.getName();
        else
            return (new StringBuffer()).append(class1.getComponentType().getName()).append("[]").toString();
    }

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
     * Primitives need their box's TYPE field, e.g. int gives "Integer.TYPE". Other types give a
     * class literal through sourceTypeName.
     */
    static String classLiteral(Class class1)
    {
        if(!class1.isPrimitive())
            return (new StringBuffer()).append(sourceTypeName(class1)).append(".class").toString();
        else
            return (new StringBuffer()).append(boxClasses.get(class1)).append(".TYPE").toString();
    }

    /**
     * Builds the Param constructor arguments. The direction flag is 2 for inputs, 20 for returns
     * and 8 for void returns. Arrays are described as Object. A known variant code is used
     * directly. An analyzed type gives code 29 with its iid and wrapper class. Anything else gives
     * code 9.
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
            typeToConvert = getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object;
        String typeValue = (String)variantCodes.get(typeToConvert);
        if(typeValue != null)
            return (new StringBuffer("\"")).append(paramName).append("\", ").append(typeValue).append(", ").append(i).append(", 0, null, null").toString();
        WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(typeToConvert);
        if(wrappergenerator == null)
            return (new StringBuffer("\"")).append(paramName).append("\", 9, ").append(i).append(", 0, null, null").toString();
        else
            return (new StringBuffer("\"")).append(paramName).append("\", 29, ").append(i).append(",4 , \"").append(wrappergenerator.iid).append("\", ").append(uuidToIdentifier(wrappergenerator.iid)).append("Wrapper").append(".class").toString();
    }

    /**
     * Builds the source expression that reads a value named s from marshalStreamIn. Known types
     * use their read method. Other objects are read as dispatch and cast. Arrays of primitives or
     * known types are read as a VARIANT and cast. Two-dimensional arrays are cast to T[][]. Other
     * arrays are coerced element by element to the component class.
     */
    static String readExpression(Class class1, String s)
    {
        String s1 = (String)readMethods.get(class1);
        if(s1 != null)
            return (new StringBuffer(String.valueOf(s1))).append("\"").append(s).append("\")").toString();
        if(!class1.isArray())
        {
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
            if(wrappergenerator == null)
                return (new StringBuffer("(")).append(class1.getName()).append(")marshalStreamIn.readDISPATCH(\"").append(s).append("\")").toString();
            else
                return (new StringBuffer("(")).append(class1.getName()).append(")marshalStreamIn.readDISPATCH(\"").append(s).append("\", \"").append(uuidToIdentifier(wrappergenerator.iid)).append("Wrapper").append("\")").toString();
        }
        Class class2 = class1.getComponentType();
        if(class2.isPrimitive() || class2 == (getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String) || class2 == (getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date) || class2 == (getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal))
            return (new StringBuffer("(")).append(class2.getName()).append("[])marshalStreamIn.readVARIANT(\"").append(s).append("\")").toString();
        if(class2.isArray())
        {
            Class class3 = class2.getComponentType();
            return (new StringBuffer("(")).append(class3.getName()).append("[][])marshalStreamIn.readVARIANT(\"").append(s).append("\")").toString();
        } else
        {
            return (new StringBuffer("(")).append(class2.getName()).append("[])marshalStreamIn.coerceArray(").append("marshalStreamIn.readVARIANT(\"").append(s).append("\"), \"").append(class2.getName()).append("\")").toString();
        }
    }

    /**
     * Builds the write expression. The value expression s also serves as the name string, e.g.
     * writeI4(p0, "p0").
     */
    static String writeExpression(Class class1, String s)
    {
        String s1 = (String)writeMethods.get(class1);
        if(s1 != null)
            return (new StringBuffer(String.valueOf(s1))).append(s).append(", \"").append(s).append("\")").toString();
        if(!class1.isArray())
        {
            WrapperGenerator wrappergenerator = (WrapperGenerator)Main.classesAnalyzed.get(class1);
            if(wrappergenerator == null)
                return (new StringBuffer("marshalStreamOut.writeDISPATCH(")).append(s).append(", \"").append(s).append("\")").toString();
            else
                return (new StringBuffer("marshalStreamOut.writeDISPATCH(")).append(s).append(", \"").append(s).append("\", \"").append(wrappergenerator.iid).append("\")").toString();
        } else
        {
            return (new StringBuffer("marshalStreamOut.writeVARIANT(")).append(s).append(", \"").append(s).append("\")").toString();
        }
    }

    /**
     * Non-primitive types default to "null". void maps to an empty string so it fits the generated
     * initializer.
     */
    static String defaultValue(Class class1)
    {
        String s = (String)defaultValues.get(class1);
        if(s == null)
            s = "null";
        return s;
    }

    /**
     * Analysis runs in a fixed order: the uuids are resolved first, then creatability, then names
     * (which depend on notCreatable), then members.
     */
    WrapperGenerator(Class class1, String s)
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
        sourceName = s;
        // A cache hit reuses the stored uuids, so a class keeps its CLSID and IIDs between runs
        // that share the cache.
        String as[] = (String[])uuidCache.get(class1.getName());
        if(as == null)
        {
            as = (new String[] {
                (new StringBuffer()).append(clsid).append("").toString(), (new StringBuffer()).append(iid).append("").toString(), (new StringBuffer()).append(dispIid).append("").toString()
            });
            uuidCache.put((new StringBuffer()).append(class1.getName()).append("").toString(), as);
        } else
        {
            clsid = new Uuid(as[0]);
            iid = new Uuid(as[1]);
            dispIid = new Uuid(as[2]);
        }
        notCreatable = class1.isInterface();
        if(!notCreatable)
            notCreatable = (class1.getModifiers() & 0x400) != 0;
        if(!notCreatable)
        {
            try
            {
                class1.getConstructor(new Class[0]);
            }
            catch(NoSuchMethodException nosuchmethodexception)
            {
                notCreatable = true;
            }
        }
        // This must run after notCreatable is final, because it decides between the coclass form
        // and the "I"-prefixed interface form.
        computeNames();
        Method amethod[] = class1.getMethods();
        boolean flag6 = false;
        
        for(int i = 0; i < amethod.length; i++)
        {
            Method method = amethod[i];
            
            boolean flag3 = considerMethod(method);
            // If an interface method other than an Object method is rejected, the wrapper that
            // implements the interface will lack it. This is reported once per class.
            if(!flag6 && class1.isInterface() && !flag3 && !objectMethodNames.contains(method.getName()))
            {
                System.err.println(Messages.translate(Messages.GENERATED_WRAPPERS_WILL_NOT_COMPILE, method));
                flag6 = true;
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
     * Turns a qualified name into one camel-cased identifier, e.g. "java.util.Vector" gives
     * "JavaUtilVector". Each segment is capitalized and the dots are dropped.
     */
    private void computeNames()
    {
        boolean flag = true;
        
        javaName = targetClass.getName();
        for(int i = javaName.indexOf('.'); flag;)
        {
            if(i != -1)
            {
                String s = javaName.substring(0, i);
                String s1 = javaName.substring(i + 1);
                s1 = (new StringBuffer()).append(s1.substring(0, 1).toUpperCase()).append(s1.substring(1)).toString();
                javaName = (new StringBuffer()).append(s).append(s1).toString();
                i = javaName.indexOf('.');
                flag = true;
            } else
            {
                javaName = (new StringBuffer()).append(javaName.substring(0, 1).toUpperCase()).append(javaName.substring(1)).toString();
                description = (new StringBuffer("Java class ")).append(targetClass.getName()).append(" (via jCOM)").toString();
                break;
            }
        }

        // A dispinterface exists only for interfaces that extend EventListener. Creatable classes
        // never have one, as reset below.
        hasDispInterface = targetClass.isInterface() && eventListenerClass.isAssignableFrom(targetClass);
        String s2 = (String)nameOverrides.get((new StringBuffer()).append(targetClass).append("").toString());
        if(s2 == null)
            s2 = javaName;
        if(notCreatable)
        {
            idlInterfaceName = s2;
            idlInterfaceName = idlInterfaceName.replace('$', '_');
            idlClassName = null;
        } else
        {
            idlInterfaceName = (new StringBuffer("I")).append(s2).toString();
            idlInterfaceName = idlInterfaceName.replace('$', '_');
            idlClassName = s2;
            idlClassName = idlClassName.replace('$', '_');
            hasDispInterface = false;
        }
    }

    /**
     * Returns false when the method is excluded: by an override, as a remove...Listener method on
     * a class, as an add...Listener method on a class (whose argument is recorded as an event
     * source), or when its return or parameter type is skipped. The types of accepted methods are
     * queued for analysis.
     */
    private boolean considerMethod(Method method)
    {
        if(verbose)
            System.out.println((new StringBuffer("  ")).append(method).toString());
        String s = idlName(method);
        if(s == null)
            return false;
        String s1 = method.getName();
        Class aclass[] = method.getParameterTypes();
        if(s1.startsWith("remove") && s1.endsWith("Listener") && !targetClass.isInterface())
            return false;
        if(s1.startsWith("add") && s1.endsWith("Listener") && aclass.length == 1)
        {
            queueTypeForAnalysis(aclass[0]);
            if(!targetClass.isInterface())
            {
                // Inserting at index 0 reverses discovery order, so the last listener found is
                // listed first in the coclass.
                eventSources.insertElementAt(aclass[0], 0);
                return false;
            }
        }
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
     * Static final integral fields within the int range become enum constants and are not exposed
     * as properties. String constants are recorded and also kept as fields.
     */
    private void considerField(Field field)
    {
        if(verbose)
            System.out.println((new StringBuffer("  ")).append(field).toString());
        String s = idlName(field);
        if(s == null)
            return;
        if(shouldSkipType(field.getType()))
            return;
        if(Modifier.isFinal(field.getModifiers()) && Modifier.isStatic(field.getModifiers()))
            try
            {
                Object obj = field.get(null);
                if(obj instanceof Integer || obj instanceof Long || obj instanceof Short || obj instanceof Byte)
                {
                    long l = ((Number)obj).longValue();
                    // The range is -2^31 to 2^31 - 1, so a long constant of 3000000000 stays an
                    // ordinary field.
                    if(l >= 0xffffffff80000000L && l <= 0x7fffffffL)
                    {
                        constants.addElement(field);
                        queueTypeForAnalysis(field.getType());
                        return;
                    }
                } else
                if(obj instanceof String)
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
     * Handles up to two array levels, e.g. int[][] gives "int[][]". Deeper arrays still print two
     * levels.
     */
    static String sourceTypeName(Class class1)
    {
        if(class1.isArray())
        {
            Class class2 = class1.getComponentType();
            if(class2.isArray())
            {
                Class class3 = class2.getComponentType();
                return (new StringBuffer()).append(class3.getName()).append("[][]").toString();
            } else
            {
                return (new StringBuffer()).append(class2.getName()).append("[]").toString();
            }
        } else
        {
            return class1.getName();
        }
    }

    /**
     * Arrays are judged by their innermost element type, after the COM dispatch check on the array
     * type itself.
     */
    static boolean shouldSkipType(Class class1)
    {
        if(isComDispatchType(class1))
            return true;
        while(class1.isArray()) 
            class1 = class1.getComponentType();

        String s = (String)nameOverrides.get((new StringBuffer()).append(class1).append("").toString());
        if(s != null && s.length() == 0)
            return true;
        return false;
    }

    /**
     * Queues the innermost element type once. Types that are primitive, already queued, already
     * analyzed, known or skipped are not queued.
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
                System.out.println((new StringBuffer("    ")).append(Messages.translate(Messages.ADDING_TYPE, class1)).toString());
            Main.classesToAnalyze.addElement(class1);
        }
    }

    static Class loadClass(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // A required library class is missing, so this fails hard instead of returning null.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    static 
    {
        uuidCache = new Hashtable();
        proxyPackage = "";
        try
        {
            // The JCOM_PROXY_PACKAGE system property selects the wrapper package. When it is
            // absent, or cannot be read, the value stays empty.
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
        knownTypes.addElement(getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String);
        knownTypes.addElement(getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date);
        knownTypes.addElement(getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object);
        knownTypes.addElement(getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal);
        variantTypes.put(Boolean.TYPE, "VARIANT_BOOL");
        variantTypes.put(Byte.TYPE, "BYTE");
        variantTypes.put(Short.TYPE, "short");
        variantTypes.put(Character.TYPE, "short");
        variantTypes.put(Integer.TYPE, "long");
        variantTypes.put(Long.TYPE, "CURRENCY");
        variantTypes.put(Float.TYPE, "float");
        variantTypes.put(Double.TYPE, "double");
        variantTypes.put(getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String, "BSTR");
        variantTypes.put(getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object, "VARIANT");
        variantTypes.put(getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date, "DATE");
        variantTypes.put(getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal, "VARIANT");
        readMethods.put(Boolean.TYPE, "marshalStreamIn.readBOOL(");
        readMethods.put(Byte.TYPE, "marshalStreamIn.readUI1(");
        readMethods.put(Short.TYPE, "marshalStreamIn.readI2(");
        readMethods.put(Character.TYPE, "marshalStreamIn.readI2AsChar(");
        readMethods.put(Integer.TYPE, "marshalStreamIn.readI4(");
        readMethods.put(Long.TYPE, "marshalStreamIn.readCY(");
        readMethods.put(Float.TYPE, "marshalStreamIn.readR4(");
        readMethods.put(Double.TYPE, "marshalStreamIn.readR8(");
        readMethods.put(getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String, "marshalStreamIn.readBSTR(");
        readMethods.put(getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object, "marshalStreamIn.readVARIANT(");
        readMethods.put(getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date, "marshalStreamIn.readDATE(");
        readMethods.put(getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal, "(java.math.BigDecimal)marshalStreamIn.readVARIANT(");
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
        variantCodes.put(getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String, "8");
        variantCodes.put(getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object, "12");
        variantCodes.put(getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date, "7");
        variantCodes.put(getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal, "12");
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
        writeMethods.put(getClass$java$lang$String == null ? (getClass$java$lang$String = loadClass("java.lang.String")) : getClass$java$lang$String, "marshalStreamOut.writeBSTR(");
        writeMethods.put(getClass$java$lang$Object == null ? (getClass$java$lang$Object = loadClass("java.lang.Object")) : getClass$java$lang$Object, "marshalStreamOut.writeVARIANT(");
        writeMethods.put(getClass$java$util$Date == null ? (getClass$java$util$Date = loadClass("java.util.Date")) : getClass$java$util$Date, "marshalStreamOut.writeDATE(");
        writeMethods.put(getClass$java$math$BigDecimal == null ? (getClass$java$math$BigDecimal = loadClass("java.math.BigDecimal")) : getClass$java$math$BigDecimal, "marshalStreamOut.writeVARIANT(");
        defaultValues.put(Boolean.TYPE, "false");
        defaultValues.put(Byte.TYPE, "0");
        defaultValues.put(Short.TYPE, "0");
        defaultValues.put(Character.TYPE, "0");
        defaultValues.put(Integer.TYPE, "0");
        defaultValues.put(Long.TYPE, "0");
        defaultValues.put(Float.TYPE, "0.0F");
        defaultValues.put(Double.TYPE, "0.0");
        // The empty default for void lets callers concatenate it without a special case.
        defaultValues.put(Void.TYPE, "");
    }
}
