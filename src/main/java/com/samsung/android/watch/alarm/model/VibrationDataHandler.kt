/*
 * Builds a list of named vibration patterns from two parallel resource arrays and answers lookups
 * against it. Each entry pairs the name at position i with the value semGetVibrationIndex returns
 * for the i-th resource index. The lookup methods search those converted values linearly.
 */
package com.samsung.android.watch.alarm.model

import android.content.Context

import com.samsung.android.stubs.SemHapticFeedbackConstants
import com.samsung.android.watch.alarm.R

import java.util.ArrayList

class VibrationDataHandler(private val context: Context) {

    private val mVibrationList: ArrayList<AlarmVibration> = ArrayList<AlarmVibration>()

    init {
        setVibrationList()
    }

    fun setVibrationList() {
        // The names array must be at least as long as the index array, because the loop below
        // reads both at the same position.
        val vibrationNames: Array<String> = context.getResources().getStringArray(R.array.alarm_vibration_name)

        val patternIndexArray: IntArray =
            context.getResources().getIntArray(R.array.alarm_vibration_patter_index)
        for (i in patternIndexArray.indices) {
            val vibrationIndex: Int = SemHapticFeedbackConstants.semGetVibrationIndex(
                patternIndexArray.get(
                i)
            )
            mVibrationList.add(
                AlarmVibration(
                    vibrationNames.get(i),
                    vibrationIndex
                )
            )
        }
    }

    fun getVibrationList(): ArrayList<AlarmVibration> {
        return mVibrationList
    }

    fun getVibrationAtIndex(index: Int): AlarmVibration {
        return mVibrationList.get(index)
    }

    fun getVibrationNameFromPattern(pattern: Int): String {
        // An unmatched pattern leaves position at 0, so the first entry is the fallback. With
        // stored values [7, 9], pattern 9 gives position 1 and pattern 5 gives position 0. An
        // empty list makes get(0) throw.
        var position = 0
        for (i in mVibrationList.indices) {
            if (mVibrationList.get(i).mPatternIndex == pattern) {
                position = i
                break
            }
        }
        return mVibrationList.get(position).mPatternName
    }

    fun getVibrationIndexFromPattern(pattern: Int): Int {
        var position = 0
        for (i in mVibrationList.indices) {
            if (mVibrationList.get(i).mPatternIndex == pattern) {
                position = i
                break
            }
        }
        return position
    }

    fun checkAndValidatePattern(pattern: Int): Int {
        var position = 0
        for (i in mVibrationList.indices) {
            if (mVibrationList.get(i).mPatternIndex == pattern) {
                position = i
                break
            }
        }
        // Returns the stored value itself, so an unknown pattern is replaced by the first entry's
        // value.
        return mVibrationList.get(position).mPatternIndex
    }

    class AlarmVibration(val mPatternName: String, val mPatternIndex: Int)
}
