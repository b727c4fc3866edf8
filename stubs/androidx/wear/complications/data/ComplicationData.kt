// Stands in for the old androidx.wear.complications.data.ComplicationData (not served): what a provider answers.
package androidx.wear.complications.data

import android.app.PendingIntent

abstract class ComplicationData internal constructor(type: ComplicationType, val tapAction: PendingIntent?)
