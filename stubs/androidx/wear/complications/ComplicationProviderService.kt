// Stands in for the old androidx.wear.complications provider API (wear-complications-provider alpha, not served):
// the service a watch face asks for complication data. Host side: requestUpdate asks for one complication and
// returns what the provider answered.
package androidx.wear.complications

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.wear.complications.data.ComplicationData
import androidx.wear.complications.data.ComplicationType

abstract class ComplicationProviderService : Service() {
    fun interface ComplicationUpdateCallback {
        fun onUpdateComplication(complicationData: ComplicationData?)
    }

    abstract fun onComplicationUpdate(complicationId: Int, type: ComplicationType, resultCallback: ComplicationUpdateCallback)

    abstract fun getPreviewData(type: ComplicationType): ComplicationData?

    override fun onBind(intent: Intent?): IBinder? = null

    /** Host side: runs onComplicationUpdate and returns the data the provider sent back (null if none). */
    fun requestUpdate(complicationId: Int, type: ComplicationType): ComplicationData? {
        var update: ComplicationData? = null
        onComplicationUpdate(complicationId, type) { update = it }
        return update
    }
}
