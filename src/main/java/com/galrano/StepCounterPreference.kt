/*
 * Keeps daily step totals in a private SharedPreferences file, keyed by the local date string
 * "yyyy-MM-dd", along with the last raw system count and a reboot flag. Every read or write turns
 * a timestamp into that key through formatDate. The add methods read the stored total, add to it
 * and write it back with apply. One shared instance, built on the application context, comes from
 * the companion's double-checked lock.
 */
package com.galrano

import android.content.Context
import android.content.SharedPreferences

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class StepCounterPreference private constructor(context: Context) {
  private val prefs = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
  /**
   * One editor is reused for every write, and each apply commits whatever is staged on it at that
   * moment.
   */
  private val prefsEditor = prefs.edit()
  /**
   * Kept so the unregister call can hand the same object back to prefs.
   */
  private var sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener? =
      null

  fun registerSharedPreferenceChangedListener(
      sharedPreferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener
  ) {
    this.sharedPreferenceChangeListener = sharedPreferenceChangeListener
    prefs.registerOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
  }

  /**
   * Removes only the most recently registered listener, so call it after
   * registerSharedPreferenceChangedListener.
   */
  fun unregisterSharedPreferenceChangedListener() {
    prefs.unregisterOnSharedPreferenceChangeListener(sharedPreferenceChangeListener)
  }

  fun getTodayCountByPreference(): Int {
    val dateToday = currentDate()
    return prefs.getInt(dateToday, 0)
  }

  fun getSpecificDayCountByPreference(time: Long): Int {
    val specificDay = formatDate(time)
    return prefs.getInt(specificDay, 0)
  }

  fun getSpecificDayCountByPreference(date: String): Int {
    return prefs.getInt(date, 0)
  }

  // startDate and endDate are given in epoch seconds; one entry per day, inclusive.
  fun getSpecificDayCountByPreference(startDate: Long, endDate: Long): IntArray {
    // Integer division drops any partial day; for example, start 0 and end 172800 gives 2 + 1 = 3
    // entries. If endDate is a full day or more before startDate, the size is negative and
    // IntArray throws.
    val daysBetween = ((endDate - startDate) / 86400).toInt() + 1
    // Each index steps 86400 seconds from startDate, and the sum is multiplied by 1000 to give the
    // milliseconds that formatDate expects.
    return IntArray(daysBetween) { i ->
      getSpecificDayCountByPreference((i * 86400 + startDate) * 1000)
    }
  }

  fun getLastSystemCountByPreference(): Int {
    return prefs.getInt(LAST_SYSTEM_COUNT_KEY, 0)
  }

  fun getRebootAvailable(): Boolean {
    return prefs.getBoolean(REBOOT_AVAILABLE_KEY, false)
  }

  /**
   * A date with no stored entry reads as 0, so the first step of a day stores 1.
   */
  fun addOneStepToday() {
    val dateToday = currentDate()
    val existingCount = getSpecificDayCountByPreference(dateToday)
    val newCount = existingCount + 1
    prefsEditor.putInt(dateToday, newCount).apply()
  }

  fun addCountToday(count: Int) {
    val dateToday = currentDate()
    val existingCount = getSpecificDayCountByPreference(dateToday)
    val newCount = existingCount + count
    prefsEditor.putInt(dateToday, newCount).apply()
  }

  fun addCountSpecificDate(count: Int, date: Date) {
    val specificDate = formatDate(date.time)
    val existingCount = getSpecificDayCountByPreference(specificDate)
    val newCount = existingCount + count
    prefsEditor.putInt(specificDate, newCount).apply()
  }

  fun clearSpecificDate(date: Long) {
    val specificDate = formatDate(date)
    prefsEditor.remove(specificDate).apply()
  }

  fun clearSpecificDate(date: Date) {
    val specificDate = formatDate(date.time)
    prefsEditor.remove(specificDate).apply()
  }

  fun clearAll() {
    prefsEditor.clear().apply()
  }

  fun setLastSystemCount(count: Int) {
    prefsEditor.putInt(LAST_SYSTEM_COUNT_KEY, count).apply()
  }

  fun setRebootAvailable(isAvailable: Boolean) {
    prefsEditor.putBoolean(REBOOT_AVAILABLE_KEY, isAvailable).apply()
  }

  fun currentDate(): String {
    return formatDate(System.currentTimeMillis())
  }

  /**
   * Keys follow the device's default time zone, so the same millis value can map to a different
   * date key after a zone change.
   */
  private fun formatDate(millis: Long): String {
    val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    return dateFormat.format(Date(millis))
  }

  companion object {
    private const val PREFERENCE_NAME = "step_counter_preference"
    private const val LAST_SYSTEM_COUNT_KEY = "step_counter_last_system_count"
    private const val REBOOT_AVAILABLE_KEY = "step_counter_reboot_available"

    @Volatile
    private var instance: StepCounterPreference? = null

    @JvmStatic
    fun instance(context: Context): StepCounterPreference {
      // Once set, the volatile read returns without locking; the second null check inside
      // synchronized keeps two racing threads from each building an instance.
      return instance
          ?: synchronized(this) {
            instance
                ?: StepCounterPreference(context.applicationContext).also { instance = it }
          }
    }
  }
}
