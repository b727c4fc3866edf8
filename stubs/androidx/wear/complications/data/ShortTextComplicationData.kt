// Stands in for the old androidx.wear.complications.data.ShortTextComplicationData (not served).
package androidx.wear.complications.data

import android.app.PendingIntent

class ShortTextComplicationData private constructor(
    val text: ComplicationText,
    val monochromaticImage: MonochromaticImage?,
    tapAction: PendingIntent?
) : ComplicationData(ComplicationType.SHORT_TEXT, tapAction) {
    /**
     * Holds no title, which the library's builder can also set.
     */
    class Builder(private val text: ComplicationText) {
        private var image: MonochromaticImage? = null
        private var tapAction: PendingIntent? = null

        fun setImage(image: MonochromaticImage?): Builder = apply { this.image = image }

        fun setTapAction(tapAction: PendingIntent?): Builder = apply { this.tapAction = tapAction }

        fun build(): ShortTextComplicationData = ShortTextComplicationData(text, image, tapAction)
    }
}
