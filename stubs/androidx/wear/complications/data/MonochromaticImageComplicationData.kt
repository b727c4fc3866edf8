// Stands in for the old androidx.wear.complications.data.MonochromaticImageComplicationData (not served).
package androidx.wear.complications.data

/**
 * The tap action is always null in this stub, unlike the library, whose builder can set one.
 */
class MonochromaticImageComplicationData private constructor(
    val monochromaticImage: MonochromaticImage
) : ComplicationData(ComplicationType.MONOCHROMATIC_IMAGE, null) {
    class Builder(private val monochromaticImage: MonochromaticImage) {
        fun build(): MonochromaticImageComplicationData = MonochromaticImageComplicationData(monochromaticImage)
    }
}
