/*
 * Declares writes of single primitive values and the ways into a structure. beginStructure returns
 * the ElementEncoder for a nested structure, and beginCollection by default delegates to it,
 * ignoring collectionSize.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule

interface ValueEncoder {
  val serializersModule: SerializersModule

  fun beginStructure(descriptor: SerialDescriptor): ElementEncoder
  fun encodeNullableElement(descriptor: SerialDescriptor, index: Int)
  fun encodeDouble(value: Double)
  fun encodeShort(value: Short)
  fun encodeByte(value: Byte)
  fun encodeBoolean(value: Boolean)
  fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): ElementEncoder = beginStructure(descriptor)
  fun encodeFloat(value: Float)
  fun encodeChar(value: Char)
  fun encodeInt(value: Int)
  fun encodeLong(value: Long)
  fun encodeString(value: String)
}
