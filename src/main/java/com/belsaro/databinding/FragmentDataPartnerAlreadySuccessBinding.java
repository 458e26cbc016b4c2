/*
 * Gives typed access to the views of the fragment_data_partner_already_success layout through
 * fifteen public final fields. A subclass looks up the views, casts them and passes them to the
 * protected constructor, which stores each one once. The inflate and bind overloads without a
 * component argument fill in DataBindingUtil.getDefaultComponent() and forward to the deprecated
 * overloads that take one. Those overloads hand the layout id to ViewDataBinding, which builds the
 * binding and returns it typed as this class.
 */
package com.belsaro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
 * Holds one non-null reference for each view that it binds in fragment_data_partner_already_success.
 * Each field is assigned once, in the constructor, and cannot be reassigned.
 */
public abstract class FragmentDataPartnerAlreadySuccessBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView alreadySuccessRemoveTextView;

  @NonNull
  public final AppCompatImageView backImageView;

  @NonNull
  public final ImageView connectedPartnerImageView;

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
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarCloseHolder;

  @NonNull
  public final ConstraintLayout toolbarConstraintLayout;

  @NonNull
  public final ConstraintLayout toolbarDoneHolder;

  @NonNull
  public final AppCompatTextView toolbarDoneTextView;

  @NonNull
  public final AppCompatTextView toolbarTitleTextView;

  /**
   * Typed as a plain View, so only View members are available on it without a cast.
   */
  @NonNull
  public final View view;

  /**
   * Parameters come in alphabetical field order rather than layout order, so a caller must pass
   * each view in exactly this position; _localFieldCount goes to ViewDataBinding as the number of
   * observable fields the binding tracks.
   */
  protected FragmentDataPartnerAlreadySuccessBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView alreadySuccessRemoveTextView,
      AppCompatImageView backImageView, ImageView connectedPartnerImageView,
      AppCompatTextView dataPartnerRemoveNoteTextView, AppCompatImageView partnerLogoImageView,
      ProgressBar partnerLogoProgressBar, ConstraintLayout removeConstraintLayout,
      AppCompatTextView successTextView, Toolbar toolbar, ConstraintLayout toolbarCloseHolder,
      ConstraintLayout toolbarConstraintLayout, ConstraintLayout toolbarDoneHolder,
      AppCompatTextView toolbarDoneTextView, AppCompatTextView toolbarTitleTextView, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadySuccessRemoveTextView = alreadySuccessRemoveTextView;
    this.backImageView = backImageView;
    this.connectedPartnerImageView = connectedPartnerImageView;
    this.dataPartnerRemoveNoteTextView = dataPartnerRemoveNoteTextView;
    this.partnerLogoImageView = partnerLogoImageView;
    this.partnerLogoProgressBar = partnerLogoProgressBar;
    this.removeConstraintLayout = removeConstraintLayout;
    this.successTextView = successTextView;
    this.toolbar = toolbar;
    this.toolbarCloseHolder = toolbarCloseHolder;
    this.toolbarConstraintLayout = toolbarConstraintLayout;
    this.toolbarDoneHolder = toolbarDoneHolder;
    this.toolbarDoneTextView = toolbarDoneTextView;
    this.toolbarTitleTextView = toolbarTitleTextView;
    this.view = view;
  }

  /**
   * With attachToRoot true the inflated tree is added to root; with false, root only supplies
   * layout parameters and the caller adds the returned root view itself.
   */
  @NonNull
  public static FragmentDataPartnerAlreadySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument on inflateInternal gives the result this class's type, and the layout id
    // fixes which layout is inflated.
    return ViewDataBinding.<FragmentDataPartnerAlreadySuccessBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_success, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent by way of the overload below, for callers that attach the view later.
   */
  @NonNull
  public static FragmentDataPartnerAlreadySuccessBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadySuccessBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the tree unattached, and the layout parameters of
    // its root element are not applied until it is added to a container.
    return ViewDataBinding.<FragmentDataPartnerAlreadySuccessBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_success, null, false, component);
  }

  /**
   * Wraps a view already inflated from this layout instead of inflating a new one, using the
   * default component.
   */
  public static FragmentDataPartnerAlreadySuccessBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDataPartnerAlreadySuccessBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_data_partner_already_success tree; the
    // protected ViewDataBinding.bind receives that layout id to build the matching binding.
    return (FragmentDataPartnerAlreadySuccessBinding)bind(component, view, R.layout.fragment_data_partner_already_success);
  }
}
