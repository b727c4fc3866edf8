/*
 * Exercises the alarm content provider through the application's content resolver under
 * Robolectric, checking the URI each call returns, the rows it touches and the change
 * notifications the shadow resolver records. Each test starts from a reset host, so ids begin at 1
 * and the notified list starts empty. Inserts go to the table URI, while single rows are addressed
 * as the table URI plus "/id".
 */
package com.samsung.android.watch.alarm.provider

import android.content.ContentValues
import android.net.Uri
import com.samsung.android.watch.alarm.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AlarmProviderTest {
    private val resolver = RuntimeEnvironment.getApplication().contentResolver
    private val table = AlarmProvider.CONTENT_URI

    @Before
    fun setUp() = TestHost.reset() // the application's startup reads land before the test's rows

    private fun row(time: Int) = TestHost.alarmValues(time) { mFeatureMask = 1 }

    /**
     * Notified URIs in the order they were sent, with observer details dropped, so a test can
     * compare the whole sequence.
     */
    private fun notified() = shadowOf(resolver).notifiedUris.map { it.uri }

    @Test
    fun insertReturnsItemUriAndNotifies() {
        // The first row after the reset gets id 1, so the returned URI is the table URI with "/1"
        // appended.
        assertEquals(Uri.parse("$table/1"), resolver.insert(table, row(730)))
        // An insert notifies the table URI, not the new item's URI.
        assertEquals(listOf(table), notified())
    }

    @Test
    fun queryReadsTableOrItemAndWatchesUri() {
        resolver.insert(table, row(730))
        val item = resolver.insert(table, row(800))!!
        // Both rows, 730 and 800, pass the filter, and the cursor is registered to watch the table
        // URI.
        resolver.query(table, null, "alarmtime > ?", arrayOf("700"), null)!!.use {
            assertEquals(2, it.count)
            assertEquals(table, it.notificationUri)
        }
        resolver.query(item, arrayOf("alarmtime"), null, null, null)!!.use {
            assertEquals(1, it.count)
            it.moveToFirst()
            assertEquals(800, it.getInt(0))
        }
    }

    @Test
    fun updateChangesItemAndNotifies() {
        val item = resolver.insert(table, row(730))!!
        // Updating through an item URI changes just that row and returns a count of 1.
        assertEquals(1, resolver.update(item, ContentValues().apply { put("active", 0) }, null, null))
        // Unlike insert, an update through an item URI notifies that item URI.
        assertEquals(item, notified().last())
        resolver.query(table, arrayOf("active"), null, null, null)!!.use { it.moveToFirst(); assertEquals(0, it.getInt(0)) }
    }

    @Test
    fun deleteRemovesRowsAndNotifies() {
        resolver.insert(table, row(730))
        resolver.insert(table, row(800))
        assertEquals(1, resolver.delete(table, "alarmtime = 730", null))
        assertEquals(1, resolver.delete(Uri.parse("$table/2"), null, null))
        // The two inserts and the table delete each notify the table, and the item delete notifies
        // its own URI, giving four entries.
        assertEquals(listOf(table, table, table, Uri.parse("$table/2")), notified())
        resolver.query(table, null, null, null, null)!!.use { assertEquals(0, it.count) }
    }

    @Test
    fun getTypeNamesDirOrItem() {
        assertEquals("vnd.android.cursor.dir/alarm", resolver.getType(table))
        assertEquals("vnd.android.cursor.item/alarm", resolver.getType(Uri.parse("$table/3")))
    }

    @Test
    fun itemUriRejectsWhereAndInsertAndBadPathsThrow() {
        val item = Uri.parse("$table/1")
        assertThrows(UnsupportedOperationException::class.java) { resolver.query(item, null, "active = 1", null, null) }
        assertThrows(UnsupportedOperationException::class.java) { resolver.update(item, row(1), "active = 1", null) }
        // Insert only accepts the table URI, and a path with an extra segment after the id is
        // rejected by delete as well.
        assertThrows(IllegalArgumentException::class.java) { resolver.insert(item, row(730)) }
        assertThrows(IllegalArgumentException::class.java) { resolver.delete(Uri.parse("$table/1/x"), null, null) }
        // No row has id 1 here, so the update matches nothing and returns 0. None of these calls,
        // including the ones that threw, sends a notification.
        assertEquals(0, resolver.update(item, row(730), null, null))
        assertEquals(emptyList<Uri>(), notified())
    }
}
