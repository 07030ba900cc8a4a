/*
 * Hosts the React Native app and bridges native events into it. The floatingClickedInfo extra,
 * whether it arrives on launch or on a later intent, is forwarded to JavaScript as a
 * FloatingButtonClicked event. A Promise stored in the companion is resolved with the
 * overlay-permission state when request code 1234 returns. Every touch is also reported to
 * DetectTouchUtils before normal dispatch.
 */
package com.beltevio.alwayz.android

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.MotionEvent
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.ReactInstanceEventListener
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.safedk.android.analytics.brandsafety.DetectTouchUtils
import com.zoontek.rnbootsplash.RNBootSplash
import expo.modules.ReactActivityDelegateWrapper

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    RNBootSplash.init(this, R.style.BootTheme) // 스플래시 스크린 설정
    // Passing null instead of the saved state makes the activity start without restoring saved
    // view state.
    super.onCreate(null)
    // Intent에서 데이터를 처리합니다.
    handleIntent(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    // setIntent makes later getIntent calls return this intent rather than the launch one.
    setIntent(intent) // 인텐트를 갱신합니다.
    handleIntent(intent) // 새로운 인텐트를 처리합니다.
  }

  private fun handleIntent(intent: Intent?) {
    // Intent에서 전달된 데이터를 확인하고 처리합니다.
    if (intent != null && intent.extras != null) {
      val message = intent.getStringExtra("floatingClickedInfo")
      if (message != null) {
        // React Native 쪽으로 데이터 전달
        sendIntentToReactNative(message)
      }
    }
  }

  private fun sendIntentToReactNative(data: String) {
    // React Native가 준비되었는지 확인 후 이벤트 전송
    val reactInstanceManager: ReactInstanceManager? = reactInstanceManager
    // When the React context isn't ready yet (a cold start), the message is sent once it is.
    if (reactInstanceManager != null) {
      val currentReactContext = reactInstanceManager.getCurrentReactContext()
      if (currentReactContext != null) {
        val emitter = currentReactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        emitter?.emit("FloatingButtonClicked", data)
      } else {
        reactInstanceManager.addReactInstanceEventListener(object : ReactInstanceEventListener {
          override fun onReactContextInitialized(context: ReactContext) {
            reactInstanceManager.removeReactInstanceEventListener(this)
            sendIntentToReactNative(data)
          }
        })
      }
    }
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  override fun getMainComponentName(): String = "Alwayz"

  // 권한 요청 콜백 핸들러
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // The promise resolves with the current canDrawOverlays value whatever resultCode is.
    if (requestCode == FloatingViewModule.REQUEST_CODE) {  // 권한 요청 시 사용한 request code
      // RN에게 권한 요청 결과 전달
      permissionPromise?.resolve(Settings.canDrawOverlays(this))
      // Clearing the promise means a later result with the same code has nothing to resolve.
      permissionPromise = null  // Promise 초기화
    }
  }

  override fun createReactActivityDelegate(): ReactActivityDelegate {
    return ReactActivityDelegateWrapper(
      this,
      false,
      object : DefaultReactActivityDelegate(
        this,
        mainComponentName,
        DefaultNewArchitectureEntryPoint.fabricEnabled
      ){})
  }

  // Safedk 브랜드 보호용 터치 이벤트 핸들러
  override fun dispatchTouchEvent(me: MotionEvent) : Boolean {
    // The touch is reported first and then dispatched normally, so the return value is always
    // super's.
    DetectTouchUtils.activityOnTouch("com.facebook.react", me)
    return super.dispatchTouchEvent(me)
  }

  /**
   * The promise is held statically so code without a reference to the activity can store it; only
   * one is held, and a second call replaces the first.
   */
  companion object {

    // Promise들을 전달할 전역 변수 선언
    private var permissionPromise: Promise? = null

    // 권한 요청 결과를 전달받을 Promise 저장
    fun setPermissionPromise(promise: Promise) {
      permissionPromise = promise
    }
  }
}
