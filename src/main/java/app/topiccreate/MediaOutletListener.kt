/*
 * Interface with one method that receives a selected MediaOutlet from its caller.
 */
package app.topiccreate

import com.dalvitor.mediaportal.domain.models.MediaOutlet

interface MediaOutletListener {
    fun onMediaOutletSelected(mediaOutlet: MediaOutlet)
}
