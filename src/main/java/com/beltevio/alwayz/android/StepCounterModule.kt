/*
 * Exposes step counting to JavaScript. Each reading of the device's step counter is its cumulative
 * count since boot: the first reading ever only records the baseline, a later one adds the steps
 * since the stored last count to today's total, and one below it (the device restarted) adds the
 * steps since the restart. Every change of today's total is emitted to JavaScript.
 */
package com.beltevio.alwayz.android

import android.content.SharedPreferences
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.module.annotations.ReactModule
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.galrano.StepCounterPreference

@ReactModule(name = StepCounterModule.NAME)
class StepCounterModule(private val reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext),
    SensorEventListener, SharedPreferences.OnSharedPreferenceChangeListener {
    private val stepCounter = StepCounter(reactContext, this)
    private val stepCounterPreference = StepCounterPreference.instance(reactContext)

    companion object {
        const val NAME = "StepCounterModule"
        const val STEP_COUNT_CHANGED_EVENT = "StepCountChanged"
    }

    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun startStepCounter() {
        stepCounterPreference.registerSharedPreferenceChangedListener(this)
        stepCounter.registerStepCounter()
    }

    @ReactMethod
    fun stopStepCounter() {
        stepCounter.unregisterStepCounter()
        stepCounterPreference.unregisterSharedPreferenceChangedListener()
    }

    @ReactMethod
    fun getTodayCountByPreference(promise: Promise) {
        try {
            promise.resolve(stepCounterPreference.getTodayCountByPreference())
        } catch (e: Exception) {
            promise.reject("ERROR_GETTING_TODAY_COUNT", e)
        }
    }

    // startDate and endDate are epoch seconds, as JavaScript numbers; one count per day, inclusive.
    @ReactMethod
    fun getSpecificDayCountByPreference(startDate: Double, endDate: Double, promise: Promise) {
        try {
            val counts = WritableNativeArray()
            stepCounterPreference.getSpecificDayCountByPreference(startDate.toLong(), endDate.toLong()).forEach { counts.pushInt(it) }
            promise.resolve(counts)
        } catch (e: Exception) {
            promise.reject("ERROR_GETTING_DAY_COUNTS", e)
        }
    }

    override fun onSensorChanged(event: SensorEvent) {
        val systemCount = event.values[0].toInt()
        // The reboot flag is set once a baseline exists, so a later count below it can be told
        // apart from the first reading ever.
        if (stepCounterPreference.getRebootAvailable()) {
            val lastCount = stepCounterPreference.getLastSystemCountByPreference()
            stepCounterPreference.addCountToday(if (systemCount < lastCount) systemCount else systemCount - lastCount)
        } else {
            stepCounterPreference.setRebootAvailable(true)
        }
        stepCounterPreference.setLastSystemCount(systemCount)
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Daily totals are stored under their local date, yyyy-MM-dd.
        if (key == stepCounterPreference.currentDate()) {
            val count = stepCounterPreference.getTodayCountByPreference()
            reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                ?.emit(STEP_COUNT_CHANGED_EVENT, ChangedStepCountData(count, System.currentTimeMillis().toDouble()).getParam())
        }
    }
}
