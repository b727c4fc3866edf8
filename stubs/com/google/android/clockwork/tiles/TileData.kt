// Stands in for the old Wear OS 2 tiles API's TileData (no public artifact): the RemoteViews a tile shows.
package com.google.android.clockwork.tiles

import android.widget.RemoteViews

class TileData private constructor(val remoteViews: RemoteViews?, val isFullUpdate: Boolean) {
    class Builder {
        private var remoteViews: RemoteViews? = null
        private var fullUpdate = false

        fun setRemoteViews(remoteViews: RemoteViews?): Builder = apply { this.remoteViews = remoteViews }

        fun setFullUpdate(fullUpdate: Boolean): Builder = apply { this.fullUpdate = fullUpdate }

        fun build(): TileData = TileData(remoteViews, fullUpdate)
    }
}
