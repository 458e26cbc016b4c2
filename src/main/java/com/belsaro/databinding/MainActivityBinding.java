package com.belsaro.databinding;

import android.view.View;

/**
 * Binding of main_activity. MainActivity keeps it and reads no view through it, so it has no
 * fields.
 */
public abstract class MainActivityBinding extends RootBinding {
  protected MainActivityBinding(Object _bindingComponent, View _root) {
    super(_bindingComponent, _root);
  }
}
