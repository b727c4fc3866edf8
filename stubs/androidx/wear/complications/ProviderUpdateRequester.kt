// Stands in for the old androidx.wear.complications.ProviderUpdateRequester (not served): asks the watch face
// host to refresh every complication of a provider. The host reads the requests from `requested`.
package androidx.wear.complications

import android.content.ComponentName
import android.content.Context

class ProviderUpdateRequester(context: Context, private val providerComponent: ComponentName) {
    fun requestUpdateAll() {
        synchronized(requested) { requested.add(providerComponent) }
    }

    companion object {
        /** Host side: the providers that asked for an update of all their complications, oldest first. */
        @JvmField
        val requested = ArrayList<ComponentName>()
    }
}
