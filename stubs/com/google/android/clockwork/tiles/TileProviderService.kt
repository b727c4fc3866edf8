// Stands in for the old Wear OS 2 tiles API's TileProviderService (com.google.android.clockwork.tiles, no public
// artifact): the service the tile host asks for a tile's content. Host side: call onTileUpdate/onTileFocus/onTileBlur
// as the tile carousel would, then read the last TileData sent for each tile id from `tiles`.
package com.google.android.clockwork.tiles

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class TileProviderService : Service() {
    val tiles = HashMap<Int, TileData>()

    abstract fun onTileUpdate(tileId: Int)

    open fun onTileFocus(tileId: Int) {
    }

    open fun onTileBlur(tileId: Int) {
    }

    fun sendData(tileId: Int, data: TileData) {
        tiles[tileId] = data
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
