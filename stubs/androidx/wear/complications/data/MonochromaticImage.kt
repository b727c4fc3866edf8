// Stands in for the old androidx.wear.complications.data.MonochromaticImage (not served): a tintable icon.
package androidx.wear.complications.data

import android.graphics.drawable.Icon

class MonochromaticImage private constructor(val image: Icon) {
    class Builder(private val image: Icon) {
        fun build(): MonochromaticImage = MonochromaticImage(image)
    }
}
