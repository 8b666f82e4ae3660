/*
 * Holds a named location with a subtitle and a position, and is Serializable.
 */
package com.dalvitor.mediaportal.domain.models

import java.io.Serializable

data class MainLocation(
  var name: String? = null,
  var subtitle: String = "",
  var position: Int = 0
) : Serializable
