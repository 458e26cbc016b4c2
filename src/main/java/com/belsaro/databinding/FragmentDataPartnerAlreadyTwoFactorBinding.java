/*
 * Gives typed access to the sixteen views of the fragment_data_partner_already_two_factor layout
 * through public final fields that are set once, in the protected constructor. A subclass looks
 * the views up and passes them in. The inflate and bind overloads without a component argument
 * fill in DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take
 * one, which hand this layout id to ViewDataBinding to build the binding. Next to
 * FragmentDataPartnerAlreadySuccessBinding it lacks toolbarDoneHolder and toolbarDoneTextView and
 * adds updateConnectionConstraintLayout, dataPartnerSuccessProgressNoteTextView and textView2.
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

public abstract class FragmentDataPartnerAlreadyTwoFactorBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView alreadySuccessRemoveTextView;

  @NonNull
  public final AppCompatImageView backImageView;

  /**
   * An AppCompatImageView here but a plain ImageView in FragmentDataPartnerAlreadySuccessBinding,
   * so code serving both screens can rely only on ImageView members.
   */
  @NonNull
  public final AppCompatImageView connectedPartnerImageView;

  @NonNull
  public final AppCompatTextView dataPartnerRemoveNoteTextView;

  @NonNull
  public final AppCompatTextView dataPartnerSuccessProgressNoteTextView;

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

  /**
   * Typed as a plain View, so only View members are available on it without a cast.
   */
  @NonNull
  public final View view;

  /**
   * Parameters are in alphabetical field order, not layout order, and each view must arrive in its
   * exact position; _localFieldCount tells ViewDataBinding how many observable fields to track.
   */
  protected FragmentDataPartnerAlreadyTwoFactorBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView alreadySuccessRemoveTextView,
      AppCompatImageView backImageView, AppCompatImageView connectedPartnerImageView,
      AppCompatTextView dataPartnerRemoveNoteTextView,
      AppCompatTextView dataPartnerSuccessProgressNoteTextView,
      AppCompatImageView partnerLogoImageView, ProgressBar partnerLogoProgressBar,
      ConstraintLayout removeConstraintLayout, AppCompatTextView successTextView,
      AppCompatTextView textView2, Toolbar toolbar, ConstraintLayout toolbarCloseHolder,
      ConstraintLayout toolbarConstraintLayout, AppCompatTextView toolbarTitleTextView,
      ConstraintLayout updateConnectionConstraintLayout, View view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.alreadySuccessRemoveTextView = alreadySuccessRemoveTextView;
    this.backImageView = backImageView;
    this.connectedPartnerImageView = connectedPartnerImageView;
    this.dataPartnerRemoveNoteTextView = dataPartnerRemoveNoteTextView;
    this.dataPartnerSuccessProgressNoteTextView = dataPartnerSuccessProgressNoteTextView;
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
   * attachToRoot true adds the inflated tree to root; false lets root only supply layout
   * parameters.
   */
  @NonNull
  public static FragmentDataPartnerAlreadyTwoFactorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadyTwoFactorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // The type argument on inflateInternal gives the result this class's type, and the layout id
    // picks what is inflated.
    return ViewDataBinding.<FragmentDataPartnerAlreadyTwoFactorBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_two_factor, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentDataPartnerAlreadyTwoFactorBinding inflate(
      @NonNull LayoutInflater inflater) {
    // Inflates with no parent through the overload below.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerAlreadyTwoFactorBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable Object component) {
    // With a null root and attachToRoot false the tree stays unattached, and its root element's
    // layout parameters wait until a container adds it.
    return ViewDataBinding.<FragmentDataPartnerAlreadyTwoFactorBinding>inflateInternal(inflater, R.layout.fragment_data_partner_already_two_factor, null, false, component);
  }

  public static FragmentDataPartnerAlreadyTwoFactorBinding bind(@NonNull View view) {
    // Binds a view already inflated from this layout, with the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDataPartnerAlreadyTwoFactorBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The cast assumes view is the root of a fragment_data_partner_already_two_factor tree.
    return (FragmentDataPartnerAlreadyTwoFactorBinding)bind(component, view, R.layout.fragment_data_partner_already_two_factor);
  }
}
