/*
 * Rebuilds a KFunction for a function object, such as a lambda, from the Kotlin @Metadata
 * annotation on its class. The protobuf in data1 and the strings in data2 are read into a function
 * proto, deserialized into a descriptor, and wrapped in a KFunctionImpl under the container used
 * for local functions.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.reflect

import kotlin.reflect.KFunction
import kotlin.reflect.jvm.internal.EmptyContainerForLocal
import kotlin.reflect.jvm.internal.KFunctionImpl
import kotlin.reflect.jvm.internal.deserializeToDescriptor
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmMetadataVersion
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.MemberDeserializer

internal fun <R> Function<R>.kotlinFunctionOf(): KFunction<R>? {
    // Returns null when the class has no metadata or its data1 array is empty, so such classes
    // yield null rather than an error.
    val metadata = javaClass.getAnnotation(Metadata::class.java) ?: return null

    val data1 = metadata.data1.takeIf { it.isNotEmpty() } ?: return null
    val (nameResolver, proto) = JvmProtoBufUtil.readFunctionDataFrom(data1, metadata.data2)

    val isReleaseCoroutine = (metadata.extraInt and 8) != 0
    val jvmVersion = JvmMetadataVersion(metadata.metadataVersion, isReleaseCoroutine)

    val simpleDescriptor =
            deserializeToDescriptor(
                    javaClass,
                    proto,
                    nameResolver,
                    TypeTable(proto.typeTable),
                    jvmVersion,
                    MemberDeserializer::loadFunction
            )

    return KFunctionImpl(EmptyContainerForLocal, simpleDescriptor) as KFunction<R>
}
