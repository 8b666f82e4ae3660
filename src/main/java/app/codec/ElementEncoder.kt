/*
 * Declares the write side of a structure, one element at a time. Each encodeXxxElement takes the
 * structure's descriptor, the element index and the value, and endStructure closes the structure.
 * BaseEncoder's element writes consult its own acceptsElement, not shouldEncodeElement, before
 * writing.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SerializationStrategy

interface ElementEncoder {
  fun endStructure(descriptor: SerialDescriptor)
  fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)
  fun shouldEncodeElement(descriptor: SerialDescriptor, index: Int): Boolean
  fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)
  fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)
  fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)
  fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)
  fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<in T>, value: T)
  fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)
  fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String)
  fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)
  fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)
}
