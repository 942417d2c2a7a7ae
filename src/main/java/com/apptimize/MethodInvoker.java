/*
 * Contract for calling a Method on a target with one parameter.
 */
package com.apptimize;

import java.lang.reflect.Method;

interface MethodInvoker {
    Object invoke(Method method, Object target, Object param);
}
