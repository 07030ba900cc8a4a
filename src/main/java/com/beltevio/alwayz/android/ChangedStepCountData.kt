/*
 * Holds a step count with its date and packs both into a React Native map keyed count and date.
 */
package com.beltevio.alwayz.android

import com.facebook.react.bridge.WritableNativeMap

data class ChangedStepCountData(val count: Int, val date: Double) {
    fun getParam(): WritableNativeMap {
        val params = WritableNativeMap()
        params.putInt("count", this.count)
        params.putDouble("date", this.date)

        return params
    }
}
