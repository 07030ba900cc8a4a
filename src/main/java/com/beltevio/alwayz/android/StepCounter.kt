/*
 * Wraps the device step-counter sensor and attaches or detaches the listener it was given. The
 * sensor is looked up once at construction and is null on devices without one, which makes
 * registration only log an error and makes unregistration do nothing.
 */
package com.beltevio.alwayz.android

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

class StepCounter(context: Context, private val sensorEventListener: SensorEventListener) {
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val stepSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)

    fun registerStepCounter() {
        stepSensor?.let {
            // SENSOR_DELAY_UI sets the delivery rate requested for events.
            sensorManager.registerListener(sensorEventListener, it, SensorManager.SENSOR_DELAY_UI)
        } ?: run {
            Log.e("StepCounter", "Step sensor not available.")
        }
    }

    fun unregisterStepCounter() {
        stepSensor?.let {
            sensorManager.unregisterListener(sensorEventListener, it)
        }
    }
}
