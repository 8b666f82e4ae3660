/*
 * Declares the read side of a structure, one element at a time. A caller can ask
 * decodeElementIndex which element comes next, read it with the decodeXxxElement for its type, and
 * close with endStructure. The defaults answer -1 for the index and false for sequential reading,
 * and implementers such as BaseDecoder ignore the index when reading.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.DeserializationStrategy

interface ElementDecoder {
  val serializersModule: SerializersModule

  fun decodeElementIndex(descriptor: SerialDescriptor): Int = -1
  fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short
  fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte
  fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean
  fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char
  fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float
  /**
   * previousValue defaults to null when a caller has no earlier value to pass.
   */
  fun <T> decodeSerializableElement(descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>, previousValue: T? = null): T
  fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double
  fun decodeSequentially(): Boolean = false
  fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long
  /**
   * Left to each implementer; the interface gives no default count.
   */
  fun decodeCollectionSize(descriptor: SerialDescriptor): Int
  fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int
  fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String
  fun endStructure(descriptor: SerialDescriptor)
}
