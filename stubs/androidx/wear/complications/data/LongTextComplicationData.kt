// Stands in for the old androidx.wear.complications.data.LongTextComplicationData (not served).
package androidx.wear.complications.data

import android.app.PendingIntent

class LongTextComplicationData private constructor(
    val text: ComplicationText,
    tapAction: PendingIntent?
) : ComplicationData(ComplicationType.LONG_TEXT, tapAction) {
    /**
     * Keeps only text and tap action; the library's builder also sets a title and images.
     */
    class Builder(private val text: ComplicationText) {
        private var tapAction: PendingIntent? = null

        fun setTapAction(tapAction: PendingIntent?): Builder = apply { this.tapAction = tapAction }

        fun build(): LongTextComplicationData = LongTextComplicationData(text, tapAction)
    }
}
