/*
 * Marker for methods, kept at runtime so reflection can find it; it has no elements.
 */
package com.vmware.vsphere.vcde.diagnostics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Diagnostics
{
   
}
