// Stands in for the old androidx.wear.complications.data.ComplicationType (not served): the kinds of complication data.
package androidx.wear.complications.data

enum class ComplicationType {
    SHORT_TEXT,
    LONG_TEXT,
    MONOCHROMATIC_IMAGE
}
