/* Stand-in for React Native's ViewGroupManager: a view manager of a view that holds children. */
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
