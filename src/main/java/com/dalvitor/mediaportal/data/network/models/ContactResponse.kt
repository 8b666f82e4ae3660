/*
 * Envelope carrying the list of Contact entries under the data key.
 */
package com.dalvitor.mediaportal.data.network.models

class ContactResponse(val data: List<Contact>)
