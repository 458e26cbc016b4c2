package com.belsaro.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

/**
 * Binding of main_activity. MainActivity keeps it and reads no view through it, so it has no
 * fields.
 */
public abstract class MainActivityBinding extends ViewDataBinding {
  protected MainActivityBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
