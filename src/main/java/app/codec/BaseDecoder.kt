/*
 * Routes every element-level read to a single-value reader, so a subclass implements only the
 * primitive readers, decodeSerializableInternal and the structure members it still inherits
 * abstractly. Each decodeXxxElement ignores its descriptor and index and returns the next value of
 * that type, so elements have to be read in exactly the order they were written. Nested values go
 * through decodeSerializableValue, which drops any previous value.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.DeserializationStrategy

abstract class BaseDecoder : ValueDecoder, ElementDecoder {
  abstract override fun decodeFloat(): Float

  abstract override fun decodeDouble(): Double

  abstract override fun decodeBoolean(): Boolean

  abstract override fun decodeChar(): Char

  abstract override fun decodeInt(): Int

  abstract override fun decodeString(): String

  abstract override fun decodeLong(): Long

  abstract override fun decodeByte(): Byte

  abstract override fun decodeShort(): Short

  /**
   * Keeps the interface default of -1 unless a subclass overrides it.
   */
  override fun decodeElementIndex(descriptor: SerialDescriptor): Int =
    super.decodeElementIndex(descriptor)
  /**
   * Example: reading element 3 of a structure calls decodeShort() exactly as element 0 would,
   * because the index is never consulted.
   */
  final override fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short =
    decodeShort()
  final override fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte =
    decodeByte()
  final override fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean =
    decodeBoolean()
  final override fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char =
    decodeChar()
  final override fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float =
    decodeFloat()
  final override fun <T> decodeSerializableElement(
    descriptor: SerialDescriptor,
    index: Int,
    deserializer: DeserializationStrategy<T>,
    previousValue: T?
  ): T = decodeSerializableValue(deserializer, previousValue)
  final override fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double =
    decodeDouble()
  /**
   * Keeps the interface default of false.
   */
  override fun decodeSequentially(): Boolean =
    super.decodeSequentially()
  final override fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long =
    decodeLong()
  final override fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int =
    decodeInt()
  final override fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String =
    decodeString()

  /**
   * Reads one nested value with the given deserializer and never receives a previous value.
   */
  abstract fun <T> decodeSerializableInternal(deserializer: DeserializationStrategy<T>): T
  /**
   * previousValue is discarded, so a subclass that must merge into an existing value has to
   * override this method.
   */
  open fun <T> decodeSerializableValue(deserializer: DeserializationStrategy<T>, previousValue: T?): T = decodeSerializableInternal(deserializer)
}
