package app.codec

import ai.f_2
import yh.j_2

/**
 * Per-element writes inside a structure. In BaseEncoder every one of these is gated by its own
 * acceptsElement rather than by shouldEncodeElement.
 */
interface ElementEncoder {
  fun endStructure(descriptor: f_2)
  fun encodeCharElement(descriptor: f_2, index: Int, value: Char)
  fun shouldEncodeElement(descriptor: f_2, index: Int): Boolean
  fun encodeDoubleElement(descriptor: f_2, index: Int, value: Double)
  fun encodeIntElement(descriptor: f_2, index: Int, value: Int)
  fun encodeLongElement(descriptor: f_2, index: Int, value: Long)
  fun encodeBooleanElement(descriptor: f_2, index: Int, value: Boolean)
  fun <T> encodeSerializableElement(descriptor: f_2, index: Int, serializer: j_2<in T>, value: T)
  fun encodeShortElement(descriptor: f_2, index: Int, value: Short)
  fun encodeStringElement(descriptor: f_2, index: Int, value: String)
  fun encodeFloatElement(descriptor: f_2, index: Int, value: Float)
  fun encodeByteElement(descriptor: f_2, index: Int, value: Byte)
}
