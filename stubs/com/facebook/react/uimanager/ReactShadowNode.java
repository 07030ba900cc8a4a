/*
 * Stand-in for React Native (the app's host runtime): its bridge, JavaScript engine and native
 * maps are Android native libraries that no JVM here can load. A layout node of a native view;
 * this app has none.
 */
package com.facebook.react.uimanager;

public interface ReactShadowNode<T extends ReactShadowNode<?>> {}
