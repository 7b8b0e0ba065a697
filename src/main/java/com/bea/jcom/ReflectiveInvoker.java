package com.bea.jcom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveInvoker {
    Object ctorArgument;
    Object target;

    ReflectiveInvoker(Object obj, Object ctorArgument) {
        this.target = obj;
        this.ctorArgument = ctorArgument;
    }

    /**
     * Each call builds a fresh argument object and fills it through initMethod. That object is the
     * member's only argument, and exceptions from the member arrive wrapped in
     * InvocationTargetException.
     */
    Object invoke(MemberDesc memberDesc, Object[] objArr) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        Object objNewInstance = memberDesc.argConstructor.newInstance(this.ctorArgument);
        memberDesc.initMethod.invoke(objNewInstance, objArr);
        return ((Method) memberDesc.member).invoke(this.target, objNewInstance);
    }
}
