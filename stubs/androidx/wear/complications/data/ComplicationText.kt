// Stands in for the old androidx.wear.complications.data.ComplicationText (not served): a complication's text.
package androidx.wear.complications.data

class ComplicationText private constructor(val text: CharSequence) {
    override fun toString(): String = text.toString()

    companion object {
        @JvmStatic
        fun plain(text: CharSequence): ComplicationText = ComplicationText(text)
    }
}
