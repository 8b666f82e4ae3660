/*
 * Wraps the Location list under data; with no annotation, Gson matches the field name.
 */
package com.dalvitor.mediaportal.data.network.models

class LocationResponse(
    val data: List<Location>
)
