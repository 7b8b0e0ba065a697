package com.bea.jcom;

import java.lang.reflect.Constructor;
import java.lang.reflect.Member;
import java.lang.reflect.Method;

/**
 *
 * Describes a member of a COM class: field or method
 *
 *
 */
public class MemberDesc
{
    String name;
    Class [] paramTypes;
    Param[] params;
    Member member;
    boolean isField;
    int dispId;
    Method initMethod;
    Constructor argConstructor;

    public MemberDesc(String name, Class [] paramTypes, Param [] params) {
        this(name, 0 , paramTypes, params, false);
    }
    
    public MemberDesc(String name, Class [] paramTypes, Param [] params, boolean isField) {
        this(name, 0 , paramTypes, params, isField);
    }
    
    public MemberDesc(String name, int dispId, Class [] paramTypes, Param [] params) {
        this(name, dispId, paramTypes, params, false);
    }
    
    public MemberDesc(String name, int dispId, Class [] paramTypes, Param [] params, boolean isField) {
        this.name = name;
        this.paramTypes = paramTypes;
        this.params = params;
        this.isField = isField;
        this.dispId = dispId;
    }
            
    /**
     * Fields ignore paramTypes and recordReturnType. getField and getMethod find only public
     * members, and their exceptions reach the caller.
     */
    public synchronized void resolve(Class cls, boolean recordReturnType) throws NoSuchMethodException, NoSuchFieldException {
        if (isField)
            member = cls.getField(name);
        else {
            member = cls.getMethod(name, paramTypes);

            if (recordReturnType) {
                // For a single non-primitive parameter type, record its
                // Object-argument constructor and its "init" method
                if ( paramTypes.length == 1 ) {

                    // no need to do it for primitive classes, e.g. `char'
                    if ( paramTypes[0].isPrimitive() )
                        return;

                    // A missing Object constructor leaves both argConstructor and initMethod null.
                    // The init search runs only when the constructor exists.
                    try {
                        argConstructor = paramTypes[0].getConstructor(Object.class);

                        Method m[] = paramTypes[0].getMethods(); 

                        // The first public method named init wins, whatever its parameters. With
                        // overloads, getMethods order is unspecified, so the choice may vary.
                        for ( int i = 0; i < m.length; i++ ) {

                            if ( m[i].getName().equals("init") ) {
                                initMethod = m[i];
                                break;
                            }

                        } // for i over members of a `paramTypes[0]' class

                    } catch ( NoSuchMethodException nsme ) {
                        // no Object-argument constructor: nothing to record
                    }

                } // paramTypes.length == 1
            } // if recordReturnType
        } // if not a field
    }
                    
    public String toString() {
        
        // Fields print as the bare name; methods print like "foo(int, class java.lang.String)".
        if (paramTypes == null) return name +"";
        String s = name +"(";
        for (int i = 0; i < paramTypes.length; i++) {
            if (i != 0) s += ", ";
            s += paramTypes[i];
        }
        return s +")";
    }

}
