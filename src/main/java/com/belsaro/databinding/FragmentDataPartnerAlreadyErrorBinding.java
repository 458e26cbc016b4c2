/*
 * Declares typed references to the views of the fragment_data_partner_already_error layout and the
 * static entry points for obtaining a binding to it. The constructor stores one final field for
 * each view with an id. Every inflate overload ends in ViewDataBinding.inflateInternal with this
 * layout's id, and bind casts the result of the base class's bind lookup. For this layout,
 * DataBinderMapperImpl constructs FragmentDataPartnerAlreadyErrorBindingImpl, which supplies the
 * views.
 */
package com.belsaro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsaro.R;

/**
 * Abstract, so callers get an instance through the static inflate and bind methods rather than by
 * constructing one.
 */
public abstract class FragmentDataPartnerAlreadyErrorBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView alreadySuccessRemoveTextView;

  @NonNull
  public final AppCompatImageView backImageView;

  @NonNull
  public final AppCompatImageView connectedPartnerImageView;

  @NonNull
  public final AppCompatTextView dataPartnerErrorNoteTextView;

  @NonNull
  public final AppCompatTextView dataPartnerRemoveNoteTextView;

  @NonNull
  public final AppCompatImageView partnerLogoImageView;

  @NonNull
  public final ProgressBar partnerLogoProgressBar;

  @NonNull
  public final ConstraintLayout removeConstraintLayout;

  @NonNull
  public final AppCompatTextView successTextView;

  @NonNull
  public final AppCompatTextView textView2;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarCloseHolder;

  @NonNull
  public final ConstraintLayout toolbarConstraintLayout;

  @NonNull
  public final AppCompatTextView toolbarTitleTextView;

  @NonNull
  public final ConstraintLayout updateConnectionConstraintLayout;

  @NonNull
  public final View view;

  /**
   * _localFieldCount goes straight to the base class. The views are assigned by parameter
   * position, so the argument order in the implementing subclass must match this signature
   * exactly.
   */
  protected FragmentDataPartnerAlreadyErrorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView alreadySuccessRemoveTextView,
      AppCompatImageView backImageView, AppCompatImageView connectedPartnerImageView,
      AppCompatTextView dataPartnerErrorNoteTextView,
      AppCompatTextView dataPartnerRemoveNoteTextView, AppCompatImageView partnerLogoImageView,
      ProgressBar partnerLogoProgressBar, ConstraintLayout removeConstraintLayout,
      AppCompatTextView successTextView, AppCompatTextView textView2, Toolbar toolbar,
      ConstraintLayout toolbarCloseHolder, ConstraintLayout toolbarConstraintLayout,
      AppCompatTextView toolbarTitleTextView, ConstraintLayout updateConnectionConstraintLayout,
      View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadySuccessRemoveTextView = alreadySuccessRemoveTextView;
    this.backImageView = backImageView;
    this.connectedPartnerImageView = connectedPartnerImageView;
    this.dataPartnerErrorNoteTextView = dataPartnerErrorNoteTextView;
    this.dataPartnerRemoveNoteTextView = dataPartnerRemoveNoteTextView;
    this.partnerLogoImageView = partnerLogoImageView;
    this.partnerLogoProgressBar = partnerLogoProgressBar;
    this.removeConstraintLayout = removeConstraintLayout;
    this.successTextView = successTextView;
    this.textView2 = textView2;
    this.toolbar = toolbar;
    this.toolbarCloseHolder = toolbarCloseHolder;
    this.toolbarConstraintLayout = toolbarConstraintLayout;
    this.toolbarTitleTextView = toolbarTitleTextView;
    this.updateConnectionConstraintLayout = updateConnectionConstraintLayout;
    this.view = view;
  }

  /**
   * Uses the default binding component; root and attachToRoot keep their LayoutInflater meaning,
   * where root supplies layout parameters and is the parent only when attachToRoot is true.
   */
  @NonNull
  public static FragmentDataPartnerAlreadyErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadyErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id passed here decides which binding the mapper creates, so it must stay
    // fragment_data_partner_already_error for the cast to this type to hold.
    return ViewDataBinding.<FragmentDataPartnerAlreadyErrorBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_error, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and no attachment, the same as calling the four-argument form with
   * null and false.
   */
  @NonNull
  public static FragmentDataPartnerAlreadyErrorBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadyErrorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDataPartnerAlreadyErrorBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_error, null, false, component);
  }

  /**
   * Binds an existing, already inflated view of this layout instead of inflating a new one.
   */
  public static FragmentDataPartnerAlreadyErrorBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDataPartnerAlreadyErrorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast succeeds only when the mapper returns this layout's binding; DataBinderMapperImpl
    // throws for a root whose tag belongs to another layout.
    return (FragmentDataPartnerAlreadyErrorBinding)bind(component, view, R.layout.fragment_data_partner_already_error);
  }
}
