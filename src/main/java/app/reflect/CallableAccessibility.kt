/*
 * Reports whether every Java member behind a Kotlin callable has been made accessible, using the
 * field, getter, setter, method and constructor lookups in JavaReflection.kt. A member that
 * resolves to null is skipped, so a missing member never makes the result false.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import java.lang.reflect.AccessibleObject
import kotlin.reflect.KCallable
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.asKCallableImpl

internal fun KCallable<*>.isCallableAccessible(): Boolean {
    // Branch order matters: KMutableProperty must come before KProperty, and the Getter and Setter
    // cases before KFunction, because those later types also match the earlier instances;
    // reordering them would skip the setter or field checks.
    when (this) {
        is KMutableProperty<*> -> {
            if (javaField?.isAccessible == false) return false
            if (javaGetter?.isAccessible == false) return false
            if (javaSetter?.isAccessible == false) return false
        }
        is KProperty<*> -> {
            if (javaField?.isAccessible == false) return false
            if (javaGetter?.isAccessible == false) return false
        }
        is KProperty.Getter<*> -> {
            if (property.javaField?.isAccessible == false) return false
            if (javaMethod?.isAccessible == false) return false
        }
        is KMutableProperty.Setter<*> -> {
            if (property.javaField?.isAccessible == false) return false
            if (javaMethod?.isAccessible == false) return false
        }
        is KFunction<*> -> {
            if (javaMethod?.isAccessible == false) return false
            // Also checks the member behind defaultCaller, when the function has one.
            if ((asKCallableImpl()?.defaultCaller?.member as? AccessibleObject)?.isAccessible == false) return false
            if (javaConstructor?.isAccessible == false) return false
        }
        else -> throw UnsupportedOperationException("Unknown callable: $this (${this::class.java})")
    }
    // Reached only when no resolved member reported isAccessible as false.
    return true
}
