/*
 * Declares reads of single primitive values and of an enum as an Int, plus beginStructure, which
 * returns the ElementDecoder for a nested structure.
 */
package app.codec

import kotlinx.serialization.descriptors.SerialDescriptor

interface ValueDecoder {
  fun decodeFloat(): Float
  fun decodeDouble(): Double
  fun beginStructure(descriptor: SerialDescriptor): ElementDecoder
  fun decodeBoolean(): Boolean
  fun decodeChar(): Char
  fun decodeInt(): Int
  fun decodeString(): String
  fun decodeLong(): Long
  fun decodeEnum(enumDescriptor: SerialDescriptor): Int
  fun decodeByte(): Byte
  fun decodeShort(): Short
}
