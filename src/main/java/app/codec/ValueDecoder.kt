package app.codec

import ai.f_2

/**
 * Reads single values in order. beginStructure hands over to an ElementDecoder for a structure's
 * contents.
 */
interface ValueDecoder {
  fun decodeFloat(): Float
  fun decodeDouble(): Double
  fun beginStructure(descriptor: f_2): ElementDecoder
  fun decodeBoolean(): Boolean
  fun decodeChar(): Char
  fun decodeInt(): Int
  fun decodeString(): String
  fun decodeLong(): Long
  fun decodeEnum(enumDescriptor: f_2): Int
  fun decodeByte(): Byte
  fun decodeShort(): Short
}
