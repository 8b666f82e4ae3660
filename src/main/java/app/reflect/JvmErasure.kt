/*
 * Finds the KClass that a Kotlin type or classifier erases to on the JVM. jvmErasureOfType passes
 * the type's classifier to jvmErasure, which returns a class unchanged and resolves a type
 * parameter through its upper bounds.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import kotlin.reflect.KClass
import kotlin.reflect.KClassifier
import kotlin.reflect.KType
import kotlin.reflect.KTypeParameter
import kotlin.reflect.jvm.internal.KTypeImpl
import kotlin.reflect.jvm.internal.KotlinReflectionInternalError
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.ClassKind

internal fun KClassifier.jvmErasure(): KClass<*> =
            when (this) {
                is KClass<*> -> this
                is KTypeParameter -> {
                    // Prefer the first bound that is a class rather than an interface or annotation
                    val firstClassUpperBound = upperBounds.firstOrNull {
                        // Example: for T : Serializable, T : Number the interface is skipped and
                        // Number is chosen; for T : Comparable<T> alone nothing qualifies, so the
                        // fallback picks Comparable.
                        val classDescriptor = ((it as KTypeImpl).type.constructor.declarationDescriptor as? ClassDescriptor)
                        if (classDescriptor != null) {
                            val kind = classDescriptor.kind
                            kind != ClassKind.INTERFACE && kind != ClassKind.ANNOTATION_CLASS
                        } else {
                            // A bound whose declaration is not a class descriptor, such as another
                            // type parameter, never wins this first pass.
                            false
                        }
                    } ?: upperBounds.firstOrNull()

                    // An empty bound list erases to Any; a bound that is itself a type parameter
                    // recurses into its own bounds.
                    firstClassUpperBound?.jvmErasureOfType() ?: Any::class
                }
                else -> throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
            }

/**
 * Throws when the type has no classifier.
 */
internal fun KType.jvmErasureOfType(): KClass<*> =
            classifier?.jvmErasure()
                    ?: throw KotlinReflectionInternalError("Cannot calculate JVM erasure for type: $this")
