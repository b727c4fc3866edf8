/*
 * Resolves alarm ringtone URIs to their display titles using the platform RingtoneManager limited
 * to alarm sounds. The constructor builds the manager and caches its cursor and row count.
 * getRingtoneTitle(String) maps a stored, URI-encoded tone to a list position through
 * getRingtoneIndex and reads the title at that position. When the position falls outside 0 until
 * the count, it uses the device's default alarm tone instead. removeInstance closes the cursor and
 * drops the manager, and both title methods rebuild it on their next call.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context
import android.database.Cursor
import android.media.RingtoneManager
import android.net.Uri
import com.samsung.android.watch.alarm.util.Logger

private const val TAG = "AlarmRingtoneManager"

class AlarmRingtoneManager(var mContext: Context) {

    var mRingtoneManager: RingtoneManager? = null
    /**
     * Starts at 0 and is replaced only when a cursor is obtained, so a failed query leaves the
     * previous count in place.
     */
    var mRingtoneCount: Int?
    var mCursor: Cursor? = null

    init {
        mRingtoneCount = 0
        createRingtoneList()
    }

    object AlarmRingtone {
        fun getDefaultRingtoneUri(context: Context): Uri? {
            var defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_ALARM)

            // getActualDefaultRingtoneUri returns null when no default alarm sound is set, so a
            // fixed internal media URI is used instead.
            if (defaultRingtoneUri == null) {
                Logger.e(TAG, "defaultRingtoneUri == null")
                defaultRingtoneUri = Uri.parse("content://media/internal/audio/media/48")
            }
            Logger.i(TAG, "..getDefaultRingtoneUri.. Uri = $defaultRingtoneUri")

            return defaultRingtoneUri
        }

    }

    fun createRingtoneList() {
        mRingtoneManager = RingtoneManager(mContext)
        Logger.i(TAG, "createRingtoneList()")
        mRingtoneManager?.setType(RingtoneManager.TYPE_ALARM)
        // Closes any cursor from an earlier call before querying again, so rebuilding the list
        // does not leave the old cursor open.
        if (mCursor != null) {
            mCursor?.close()
            mCursor = null
        }
        try {
            mCursor = mRingtoneManager?.cursor
            if (mCursor != null) {
                mRingtoneCount = mCursor?.count
            }
        } catch (e: Exception) {
            Logger.e(TAG, "Exception : $e")

        }

    }

    @Synchronized
    fun getRingtoneTitle(tone: String): String {
        var index: Int
        var alarmToneTitle: String
        val encodedRingtoneUri: String
        Logger.i(TAG, "getAlarmToneTitle() / tone  = $tone")
        if (mRingtoneManager == null) {
            createRingtoneList()
        }
        val count = getRingtoneListSize()
        index = getRingtoneIndex(tone)
        Logger.i(TAG, "getAlarmToneTitle() / $tone" + "index = $index" + " count = $count")
        // Covers both a tone that was not found (-1) and a position past the end of the current
        // list.
        if (index < 0 || index >= count) {
            // Fall back to the device's default alarm tone
            encodedRingtoneUri = Uri.encode(AlarmRingtone.getDefaultRingtoneUri(mContext).toString())
            index = getRingtoneIndex(encodedRingtoneUri)
            alarmToneTitle = getRingtoneTitle(index)
        } else {
            alarmToneTitle = getRingtoneTitle(index)
            encodedRingtoneUri = tone
        }

        Logger.i(TAG, "getAlarmToneTitle() / "
                + encodedRingtoneUri + "index = "
                + index + " / toneTitle = " + alarmToneTitle)

        return alarmToneTitle
    }

    fun getRingtoneListSize(): Int {
        return checkNotNull(mRingtoneCount)
    }

    fun getRingtoneIndex(tone:String): Int {
        var tmpPosition = -1

        Logger.i(TAG, "getRingtoneIndex tone : $tone")

        if (mRingtoneManager == null || tone.isEmpty()) {
            return tmpPosition
        }

        val ringtoneUri = Uri.decode(tone)
        val uri = Uri.parse( getRecommendedRingtoneStr(ringtoneUri) )

        try {
            tmpPosition = checkNotNull(mRingtoneManager).getRingtonePosition(uri)
        } catch (e: Exception) {
            Logger.e(TAG, "Exception : $e")
        }

        return tmpPosition
    }

    // Strips any query part ("?...") from the ringtone URI string
    fun getRecommendedRingtoneStr(ringtone: String?): String {
        var recommendedRingtoneStr = ""
        if (ringtone != null) {
            val queryStartIdx = ringtone.indexOf('?')
            recommendedRingtoneStr = ringtone.substring(0,
                if (queryStartIdx == -1) ringtone.length else queryStartIdx)
        }
        return recommendedRingtoneStr
    }

    fun getRingtoneTitle(position: Int): String {
        var toneTitle = ""

        if (mRingtoneManager == null) {
            createRingtoneList()
        }
        try {
            // Only a NullPointerException is caught here, leaving the title empty; other
            // exceptions from getRingtone reach the caller.
            toneTitle = checkNotNull(mRingtoneManager).getRingtone(position).getTitle(mContext)
        } catch (e: NullPointerException) {
            Logger.i(TAG, "NullPointerException!! Permission Check!!")
        }
        return toneTitle
    }

    fun removeInstance() {
        Logger.i(TAG, "removeInstance()")
        if (mCursor != null) {
            mCursor?.close()
            mCursor = null
        }
        mRingtoneManager = null
    }

}
