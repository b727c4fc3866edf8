// Stands in for the old Wear OS 2 tiles API's TileData (no public artifact): the RemoteViews a tile shows.
package com.google.android.clockwork.tiles

import android.widget.RemoteViews

class TileData private constructor(val remoteViews: RemoteViews?) {
    class Builder {
        private var remoteViews: RemoteViews? = null

        fun setRemoteViews(remoteViews: RemoteViews?): Builder = apply { this.remoteViews = remoteViews }

        /** No effect here: every TileData replaces the tile's last one. */
        fun setFullUpdate(fullUpdate: Boolean): Builder = this

        fun build(): TileData = TileData(remoteViews)
    }
}
