/*
 * Gives typed access to the seventeen views of the fragment_data_partner layout through public
 * final fields set once in the protected constructor. Among them are two AppCompatEditText inputs,
 * an AppCompatButton and three views typed only as View. A subclass looks the views up and passes
 * them in. The inflate and bind overloads without a component argument fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take one,
 * which pass this layout id to ViewDataBinding to build the binding.
 */
package com.belsaro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.belsaro.R;

public abstract class FragmentDataPartnerBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatImageView backImageView;

  @NonNull
  public final AppCompatButton btnConnect;

  /**
   * Typed as plain View, as are btnConnectProgressBgView and btnInActiveConnectDefaultBgView, so
   * only View members are available on these three without a cast.
   */
  @NonNull
  public final View btnConnectDefaultBgView;

  @NonNull
  public final View btnConnectProgressBgView;

  @NonNull
  public final View btnInActiveConnectDefaultBgView;

  @NonNull
  public final AppCompatTextView dataPartnerPrivacyTextView;

  @NonNull
  public final ConstraintLayout partnerHolder;

  @NonNull
  public final AppCompatImageView partnerLogoImageView;

  @NonNull
  public final ProgressBar partnerLogoProgressBar;

  @NonNull
  public final AppCompatEditText passwordEditText;

  @NonNull
  public final ConstraintLayout phoneEditLayout;

  @NonNull
  public final Toolbar toolbar;

  @NonNull
  public final ConstraintLayout toolbarCloseHolder;

  @NonNull
  public final ConstraintLayout toolbarConstraintLayout;

  @NonNull
  public final AppCompatTextView toolbarTitleTextView;

  @NonNull
  public final AppCompatEditText usernameEditText;

  @NonNull
  public final AppCompatTextView warningText;

  /**
   * Parameters are in alphabetical field order, so a caller must keep each view in exactly its
   * position; _localFieldCount is the number of observable fields ViewDataBinding tracks for this
   * binding.
   */
  protected FragmentDataPartnerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatImageView backImageView, AppCompatButton btnConnect, View btnConnectDefaultBgView,
      View btnConnectProgressBgView, View btnInActiveConnectDefaultBgView,
      AppCompatTextView dataPartnerPrivacyTextView, ConstraintLayout partnerHolder,
      AppCompatImageView partnerLogoImageView, ProgressBar partnerLogoProgressBar,
      AppCompatEditText passwordEditText, ConstraintLayout phoneEditLayout, Toolbar toolbar,
      ConstraintLayout toolbarCloseHolder, ConstraintLayout toolbarConstraintLayout,
      AppCompatTextView toolbarTitleTextView, AppCompatEditText usernameEditText,
      AppCompatTextView warningText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.backImageView = backImageView;
    this.btnConnect = btnConnect;
    this.btnConnectDefaultBgView = btnConnectDefaultBgView;
    this.btnConnectProgressBgView = btnConnectProgressBgView;
    this.btnInActiveConnectDefaultBgView = btnInActiveConnectDefaultBgView;
    this.dataPartnerPrivacyTextView = dataPartnerPrivacyTextView;
    this.partnerHolder = partnerHolder;
    this.partnerLogoImageView = partnerLogoImageView;
    this.partnerLogoProgressBar = partnerLogoProgressBar;
    this.passwordEditText = passwordEditText;
    this.phoneEditLayout = phoneEditLayout;
    this.toolbar = toolbar;
    this.toolbarCloseHolder = toolbarCloseHolder;
    this.toolbarConstraintLayout = toolbarConstraintLayout;
    this.toolbarTitleTextView = toolbarTitleTextView;
    this.usernameEditText = usernameEditText;
    this.warningText = warningText;
  }

  /**
   * attachToRoot true adds the inflated tree to root; false leaves attaching to the caller, with
   * root only supplying layout parameters.
   */
  @NonNull
  public static FragmentDataPartnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The type argument on inflateInternal gives the result this class's type;
    // R.layout.fragment_data_partner picks the layout.
    return ViewDataBinding.<FragmentDataPartnerBinding>inflateInternal(inflater, R.layout.fragment_data_partner, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, through the overload below.
   */
  @NonNull
  public static FragmentDataPartnerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDataPartnerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false leaves the tree unattached, so its root element's layout
    // parameters apply only once a container adds it.
    return ViewDataBinding.<FragmentDataPartnerBinding>inflateInternal(inflater, R.layout.fragment_data_partner, null, false, component);
  }

  /**
   * Binds a view already inflated from fragment_data_partner, using the default component.
   */
  public static FragmentDataPartnerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDataPartnerBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast assumes view is the root of a fragment_data_partner tree.
    return (FragmentDataPartnerBinding)bind(component, view, R.layout.fragment_data_partner);
  }
}
