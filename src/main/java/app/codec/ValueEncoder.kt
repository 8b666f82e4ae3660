package app.codec

import ai.f_2
import fi.c_2

interface ValueEncoder {
  val serializersModule: c_2

  fun beginStructure(descriptor: f_2): ElementEncoder
  fun encodeNullableElement(descriptor: f_2, index: Int)
  fun encodeDouble(value: Double)
  fun encodeShort(value: Short)
  fun encodeByte(value: Byte)
  fun encodeBoolean(value: Boolean)
  /**
   * The default ignores collectionSize and opens an ordinary structure, so encoders that need the
   * size must override it.
   */
  fun beginCollection(descriptor: f_2, collectionSize: Int): ElementEncoder = beginStructure(descriptor)
  fun encodeFloat(value: Float)
  fun encodeChar(value: Char)
  fun encodeInt(value: Int)
  fun encodeLong(value: Long)
  fun encodeString(value: String)
}
