@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import java.lang.reflect.Constructor
import java.lang.reflect.Field
import java.lang.reflect.Method
import kotlin.reflect.KFunction
import kotlin.reflect.KMutableProperty
import kotlin.reflect.KProperty
import kotlin.reflect.jvm.internal.asKCallableImpl
import kotlin.reflect.jvm.internal.asKPropertyImpl

/**
 * Null when the caller's member is not a Method, such as for a constructor.
 */
val KFunction<*>.javaMethod: Method?
    get() = this.asKCallableImpl()?.caller?.member as? Method

/**
 * Returns the [java.lang.reflect.Method] instance corresponding to the setter accessor backing this mutable property,
 * or `null` if it cannot be obtained.
 */
val KMutableProperty<*>.javaSetter: Method?
    get() = this.setter.javaMethod

/**
 * Null when the getter is not backed by a Java method.
 */
val KProperty<*>.javaGetter: Method?
    get() = this.getter.javaMethod

/**
 * Returns the [java.lang.reflect.Constructor] instance corresponding to this constructor, or `null` if it cannot be
 * obtained.
 */
val <T> KFunction<T>.javaConstructor: Constructor<T>?
    @Suppress("UNCHECKED_CAST")
    get() = (this.asKCallableImpl()?.caller?.member as? Constructor<T>)

/**
 * Null when the property has no backing field.
 */
val KProperty<*>.javaField: Field?
    get() = this.asKPropertyImpl()?.javaField
