/*
 * Turns element-level writes into single-value writes. Each final encodeXxxElement first asks
 * acceptsElement with the descriptor and index and, only on true, forwards the value to the
 * matching encodeXxx. Otherwise the element is dropped and writes nothing. Subclasses supply the
 * primitive writers, acceptsElement, encodeSerializableValueInternal for nested values, and the
 * structure members still left abstract. Because the element methods are final, acceptsElement is
 * the one place where a subclass can filter elements.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.SerializationStrategy

abstract class BaseEncoder : ValueEncoder, ElementEncoder {
  // Called before each element; the element's value is written only when this returns true
  abstract fun acceptsElement(descriptor: SerialDescriptor, index: Int): Boolean

  abstract override fun encodeDouble(value: Double)

  abstract override fun encodeShort(value: Short)

  abstract override fun encodeByte(value: Byte)

  abstract override fun encodeBoolean(value: Boolean)

  /**
   * Keeps the interface default, which opens a collection like any structure and does not use
   * collectionSize.
   */
  override fun beginCollection(descriptor: SerialDescriptor, collectionSize: Int): ElementEncoder =
    super.beginCollection(descriptor, collectionSize)
  abstract override fun encodeFloat(value: Float)

  abstract override fun encodeChar(value: Char)

  abstract override fun encodeInt(value: Int)

  abstract override fun encodeLong(value: Long)

  abstract override fun encodeString(value: String)
  /**
   * Example: if acceptsElement rejects index 2, the Char at that index produces no output and the
   * next accepted element follows directly after the previous one.
   */
  final override fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char) {
    if (acceptsElement(descriptor, index)) encodeChar(value)
  }
  final override fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double) {
    if (acceptsElement(descriptor, index)) encodeDouble(value)
  }
  final override fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int) {
    if (acceptsElement(descriptor, index)) encodeInt(value)
  }
  final override fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long) {
    if (acceptsElement(descriptor, index)) encodeLong(value)
  }
  final override fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean) {
    if (acceptsElement(descriptor, index)) encodeBoolean(value)
  }
  /**
   * A rejected nested element writes nothing at all, so the serializer is never invoked for it.
   */
  final override fun <T> encodeSerializableElement(descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<in T>, value: T) {
    if (acceptsElement(descriptor, index)) {
      encodeSerializableValueInternal(serializer, value)
    }
  }
  /**
   * Writes a nested value through its serializer; it is reached from encodeSerializableElement
   * only after acceptsElement has accepted the element.
   */
  abstract fun <T> encodeSerializableValueInternal(serializer: SerializationStrategy<in T>, value: T)
  final override fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short) {
    if (acceptsElement(descriptor, index)) encodeShort(value)
  }
  final override fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String) {
    if (acceptsElement(descriptor, index)) encodeString(value)
  }
  final override fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float) {
    if (acceptsElement(descriptor, index)) encodeFloat(value)
  }
  final override fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte) {
    if (acceptsElement(descriptor, index)) encodeByte(value)
  }
}
