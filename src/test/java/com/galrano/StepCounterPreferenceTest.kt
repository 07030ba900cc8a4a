/*
 * Checks StepCounterPreference storage. Counts add up under the local date of their time, and a
 * range given in epoch seconds returns one count per date inclusively. Clearing removes either one
 * date or everything, including the last system count and the reboot flag.
 */
package com.galrano

import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StepCounterPreferenceTest {
    /**
     * clearAll runs as each test instance is built, so every test starts from an empty store.
     */
    private val store = StepCounterPreference.instance(RuntimeEnvironment.getApplication()).apply { clearAll() }
    /**
     * Half past midnight and half past eleven at night on one local day, so both land under the
     * same date key.
     */
    private val morning = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 1, 0, 30, 0) }.time
    private val evening = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 1, 23, 30, 0) }.time

    @Test
    fun totalsAreKeyedByLocalDayAndRangesAreInclusive() {
        store.addCountSpecificDate(5, morning)
        store.addCountSpecificDate(3, evening)
        val start = morning.time / 1000

        assertEquals(8, store.getSpecificDayCountByPreference("2026-03-01"))
        assertEquals(8, store.getSpecificDayCountByPreference(evening.time))
        assertEquals(listOf(8), store.getSpecificDayCountByPreference(start, start).toList())
        // start plus two days minus one second ends on the second date, so two counts come back: 8
        // and 0.
        assertEquals(listOf(8, 0), store.getSpecificDayCountByPreference(start, start + 2 * 86400 - 1).toList())
    }

    @Test
    fun clearingRemovesOneDayOrEverything() {
        store.addCountSpecificDate(5, morning)
        store.addCountSpecificDate(4, Calendar.getInstance().apply { time = morning; add(Calendar.DAY_OF_MONTH, 1) }.time)
        store.addOneStepToday()
        store.setLastSystemCount(500)
        store.setRebootAvailable(true)

        // Clearing by the evening's time removes the whole day both times fell on, leaving the
        // next day's 4.
        store.clearSpecificDate(evening.time)
        assertEquals(listOf(0, 4), store.getSpecificDayCountByPreference(morning.time / 1000, morning.time / 1000 + 86400).toList())
        // The step added under today's date survives clearing another date.
        assertEquals(1, store.getTodayCountByPreference())

        store.clearAll()
        // clearAll also resets the last system count to 0 and the reboot flag to false, so the
        // next sensor reading is taken as a new baseline.
        assertEquals(listOf(0, 0, 0), listOf(store.getTodayCountByPreference(), store.getLastSystemCountByPreference(), store.getSpecificDayCountByPreference("2026-03-02")))
        assertFalse(store.getRebootAvailable())
    }
}
