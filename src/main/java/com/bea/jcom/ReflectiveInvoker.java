/*
 * Calls a reflected method on one target object.
 */
package com.bea.jcom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

class ReflectiveInvoker {
    Object ctorArgument;
    Object target;

    ReflectiveInvoker(Object target, Object ctorArgument) {
        this.target = target;
        this.ctorArgument = ctorArgument;
    }

    Object invoke(MemberDesc memberDesc, Object[] args) throws InstantiationException, IllegalAccessException, InvocationTargetException {
        // Builds the single argument from ctorArgument, initializes it with args, then invokes the
        // member on target. Any reflection exception propagates.
        Object argument = memberDesc.argConstructor.newInstance(this.ctorArgument);
        memberDesc.initMethod.invoke(argument, args);
        return ((Method) memberDesc.member).invoke(this.target, argument);
    }
}
