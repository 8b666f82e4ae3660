package app.codec

import ai.f_2
import fi.c_2
import yh.a_2

/**
 * Index-based reading inside a structure that beginStructure opened. The descriptor and index name
 * the element being read.
 */
interface ElementDecoder {
  val serializersModule: c_2

  /**
   * Returns -1 unless overridden, and BaseDecoder keeps this default.
   */
  fun decodeElementIndex(descriptor: f_2): Int = -1
  fun decodeShortElement(descriptor: f_2, index: Int): Short
  fun decodeByteElement(descriptor: f_2, index: Int): Byte
  fun decodeBooleanElement(descriptor: f_2, index: Int): Boolean
  fun decodeCharElement(descriptor: f_2, index: Int): Char
  fun decodeFloatElement(descriptor: f_2, index: Int): Float
  /**
   * previousValue is null unless the caller passes one. BaseDecoder ignores it.
   */
  fun <T> decodeSerializableElement(descriptor: f_2, index: Int, deserializer: a_2<T>, previousValue: T? = null): T
  fun decodeDoubleElement(descriptor: f_2, index: Int): Double
  /**
   * False unless overridden.
   */
  fun decodeSequentially(): Boolean = false
  fun decodeLongElement(descriptor: f_2, index: Int): Long
  fun decodeCollectionSize(descriptor: f_2): Int
  fun decodeIntElement(descriptor: f_2, index: Int): Int
  fun decodeStringElement(descriptor: f_2, index: Int): String
  fun endStructure(descriptor: f_2)
}
