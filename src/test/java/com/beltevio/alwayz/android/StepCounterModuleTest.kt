/*
 * Feeds StepCounterModule synthetic step-counter readings, then reads back the stored total and
 * the StepCountChanged events sent to JavaScript. It also reads a range of stored days. Before
 * each test a step sensor is added to the shadow SensorManager and the store is emptied, so no
 * baseline, reboot flag or total carries over into the readings.
 */
package com.beltevio.alwayz.android

import android.hardware.Sensor
import android.hardware.SensorManager
import com.galrano.StepCounterPreference
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class StepCounterModuleTest {
    private val sensorManager get() = app.getSystemService(SensorManager::class.java)!!
    private val stepSensor = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
    private val store get() = StepCounterPreference.instance(app)

    @Before
    fun addTheStepSensorAndEmptyTheStore() {
        shadowOf(sensorManager).addSensor(stepSensor)
        store.clearAll()
    }

    @Test
    fun readingsAddTheStepsSinceTheLastCountAndEmitEachNewTotal() {
        startApp()
        val module = nativeModule<StepCounterModule>()
        module.startStepCounter()
        assertTrue(shadowOf(sensorManager).hasListener(module, stepSensor))
        // 5000 only sets the baseline; 5012 adds 12, and 5030 adds 18 for a total of 30. 8 is
        // below 5030, so it counts as a restart and adds all 8, for 38.
        listOf(5000f, 5012f, 5030f, 8f).forEach {
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(stepSensor, floatArrayOf(it)).build())
        }

        assertEquals(listOf(38), RecordingPromise().also(module::getTodayCountByPreference).values)
        // Pulls the total from each event's text; no event comes from the baseline reading, which
        // changes no total.
        val totals = emittedEvents().map { Regex("Event StepCountChanged: \\{count=(\\d+), date=").find(it)!!.groupValues[1].toInt() }
        assertEquals(listOf(12, 30, 38), totals)

        module.stopStepCounter()
        // After the stop the preference listener is gone, so a direct change to today's total
        // emits nothing and the count stays at 3.
        store.addCountToday(1)
        assertFalse(shadowOf(sensorManager).hasListener(module))
        assertEquals(3, emittedEvents().size)
    }

    @Test
    fun rangeReadGivesOneCountPerDayInOrderAndRejectsAnEndBeforeTheStart() {
        startApp()
        // Two stored days with an empty one between them; end is the later day at noon in epoch
        // seconds.
        val firstDay = Calendar.getInstance().apply { set(2026, Calendar.MARCH, 1, 12, 0, 0) }
        store.addCountSpecificDate(120, firstDay.time)
        firstDay.add(Calendar.DAY_OF_MONTH, 2)
        store.addCountSpecificDate(7, firstDay.time)
        val end = firstDay.timeInMillis / 1000.0
        val module = nativeModule<StepCounterModule>()

        // Going back two days from end covers three dates inclusively, so the empty middle day
        // reads 0.
        val counts = RecordingPromise().also { module.getSpecificDayCountByPreference(end - 2 * 86400, end, it) }
        val backwards = RecordingPromise().also { module.getSpecificDayCountByPreference(end, end - 2 * 86400, it) }
        assertEquals("[120, 0, 7]", counts.values.single().toString())
        // An end before the start makes the call throw, and the module turns that into this
        // rejection code.
        assertEquals(listOf("ERROR_GETTING_DAY_COUNTS"), backwards.values)
    }
}
