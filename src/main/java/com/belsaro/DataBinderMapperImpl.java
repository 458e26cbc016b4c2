/*
 * Maps layout resource ids and root-view tag strings to binding classes for thirteen layouts, and
 * names one dependent mapper. getDataBinder turns a layout id into a local code from 1 to 13
 * through INTERNAL_LAYOUT_ID_LOOKUP. That code picks a switch branch, which checks the root view's
 * tag before constructing the matching BindingImpl. getLayoutId goes the other way, from a tag
 * string back to a layout id through InnerLayoutIdLookup, and convertBrIdToString resolves
 * variable ids through InnerBrLookup. Every table is static, filled once in a static initializer
 * and only read afterwards.
 */
package com.belsaro;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.belsaro.databinding.FragmentDataPartnerAlreadyErrorBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerAlreadySuccessBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerAlreadyTwoFactorBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerConnectingBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerSuccessBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerSuccessfullyRemovedBindingImpl;
import com.belsaro.databinding.FragmentDataPartnerTwoFactorAuthBindingImpl;
import com.belsaro.databinding.FragmentErrorBindingImpl;
import com.belsaro.databinding.FragmentListBindingImpl;
import com.belsaro.databinding.FragmentTermsConditionsBindingImpl;
import com.belsaro.databinding.FragmentTokenExpireBindingImpl;
import com.belsaro.databinding.MainActivityBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an absent key, so 0 can mean
   * that a layout id is not mapped here.
   */
  private static final int LAYOUT_FRAGMENTDATAPARTNER = 1;

  private static final int LAYOUT_FRAGMENTDATAPARTNERALREADYERROR = 2;

  private static final int LAYOUT_FRAGMENTDATAPARTNERALREADYSUCCESS = 3;

  private static final int LAYOUT_FRAGMENTDATAPARTNERALREADYTWOFACTOR = 4;

  private static final int LAYOUT_FRAGMENTDATAPARTNERCONNECTING = 5;

  private static final int LAYOUT_FRAGMENTDATAPARTNERSUCCESS = 6;

  private static final int LAYOUT_FRAGMENTDATAPARTNERSUCCESSFULLYREMOVED = 7;

  private static final int LAYOUT_FRAGMENTDATAPARTNERTWOFACTORAUTH = 8;

  private static final int LAYOUT_FRAGMENTERROR = 9;

  private static final int LAYOUT_FRAGMENTLIST = 10;

  private static final int LAYOUT_FRAGMENTTERMSCONDITIONS = 11;

  private static final int LAYOUT_FRAGMENTTOKENEXPIRE = 12;

  private static final int LAYOUT_MAINACTIVITY = 13;

  /**
   * Keyed by R.layout resource id and valued by the local codes above; the initial capacity of 13
   * equals the number of entries put below.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(13);

  static {
    // Adding a layout needs matching edits in several places: a new local code, a put here, a case
    // with its tag string in getDataBinder, and an entry in InnerLayoutIdLookup for the reverse
    // lookup.
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner, LAYOUT_FRAGMENTDATAPARTNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_already_error, LAYOUT_FRAGMENTDATAPARTNERALREADYERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_already_success, LAYOUT_FRAGMENTDATAPARTNERALREADYSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_already_two_factor, LAYOUT_FRAGMENTDATAPARTNERALREADYTWOFACTOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_connecting, LAYOUT_FRAGMENTDATAPARTNERCONNECTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_success, LAYOUT_FRAGMENTDATAPARTNERSUCCESS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_successfully_removed, LAYOUT_FRAGMENTDATAPARTNERSUCCESSFULLYREMOVED);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_data_partner_two_factor_auth, LAYOUT_FRAGMENTDATAPARTNERTWOFACTORAUTH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_error, LAYOUT_FRAGMENTERROR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_list, LAYOUT_FRAGMENTLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_terms_conditions, LAYOUT_FRAGMENTTERMSCONDITIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.fragment_token_expire, LAYOUT_FRAGMENTTOKENEXPIRE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(com.belsaro.R.layout.main_activity, LAYOUT_MAINACTIVITY);
  }

  /**
   * Returns a binding for a single-root layout, or null when layoutId is not a key of
   * INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Unknown ids yield 0 and skip straight to the final return. Example: R.layout.fragment_list
    // gives 10, which selects the LAYOUT_FRAGMENTLIST branch.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Every mapped layout needs a tag, so a null tag throws RuntimeException instead of
      // returning null.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each branch compares the tag with "layout/" plus the layout name plus "_0" and throws
      // IllegalArgumentException on a mismatch. A view whose tag names another layout is therefore
      // rejected, not bound with the wrong class.
      switch(localizedLayoutId) {
        case  LAYOUT_FRAGMENTDATAPARTNER: {
          if ("layout/fragment_data_partner_0".equals(tag)) {
            return new FragmentDataPartnerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERALREADYERROR: {
          if ("layout/fragment_data_partner_already_error_0".equals(tag)) {
            return new FragmentDataPartnerAlreadyErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_already_error is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERALREADYSUCCESS: {
          if ("layout/fragment_data_partner_already_success_0".equals(tag)) {
            return new FragmentDataPartnerAlreadySuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_already_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERALREADYTWOFACTOR: {
          if ("layout/fragment_data_partner_already_two_factor_0".equals(tag)) {
            return new FragmentDataPartnerAlreadyTwoFactorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_already_two_factor is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERCONNECTING: {
          if ("layout/fragment_data_partner_connecting_0".equals(tag)) {
            return new FragmentDataPartnerConnectingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_connecting is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERSUCCESS: {
          if ("layout/fragment_data_partner_success_0".equals(tag)) {
            return new FragmentDataPartnerSuccessBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_success is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERSUCCESSFULLYREMOVED: {
          if ("layout/fragment_data_partner_successfully_removed_0".equals(tag)) {
            return new FragmentDataPartnerSuccessfullyRemovedBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_successfully_removed is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDATAPARTNERTWOFACTORAUTH: {
          if ("layout/fragment_data_partner_two_factor_auth_0".equals(tag)) {
            return new FragmentDataPartnerTwoFactorAuthBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_data_partner_two_factor_auth is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTERROR: {
          if ("layout/fragment_error_0".equals(tag)) {
            return new FragmentErrorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_error is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLIST: {
          if ("layout/fragment_list_0".equals(tag)) {
            return new FragmentListBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_list is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTERMSCONDITIONS: {
          if ("layout/fragment_terms_conditions_0".equals(tag)) {
            return new FragmentTermsConditionsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_terms_conditions is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTTOKENEXPIRE: {
          if ("layout/fragment_token_expire_0".equals(tag)) {
            return new FragmentTokenExpireBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_token_expire is invalid. Received: " + tag);
        }
        case  LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            return new MainActivityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for main_activity is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when localizedLayoutId is 0, because each code from 1 to 13 has a branch that
    // either returns or throws.
    return null;
  }

  /**
   * Multi-root variant: returns null for a null or empty array, and for a mapped layout throws if
   * the first view has no tag; in every case that does not throw it returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only views[0] is examined; the remaining views are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a tag such as "layout/fragment_list_0" to its R.layout id; a null or
   * unknown tag gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // A missing key gives a null Integer, and unboxing it directly would throw
    // NullPointerException, so it is mapped to 0 first.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name stored for a variable id, or null for any id other than 0, which maps to
   * "_all".
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new one-element list on each call, holding the base adapters mapper from the data
   * binding library.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * A nested holder class, so its table is built when the class is first accessed rather than when
   * DataBinderMapperImpl is loaded.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Same lazy holder pattern. Its keys must match the tag strings tested in getDataBinder exactly,
   * or getLayoutId and getDataBinder will disagree about a layout.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(13);

    static {
      sKeys.put("layout/fragment_data_partner_0", com.belsaro.R.layout.fragment_data_partner);
      sKeys.put("layout/fragment_data_partner_already_error_0", com.belsaro.R.layout.fragment_data_partner_already_error);
      sKeys.put("layout/fragment_data_partner_already_success_0", com.belsaro.R.layout.fragment_data_partner_already_success);
      sKeys.put("layout/fragment_data_partner_already_two_factor_0", com.belsaro.R.layout.fragment_data_partner_already_two_factor);
      sKeys.put("layout/fragment_data_partner_connecting_0", com.belsaro.R.layout.fragment_data_partner_connecting);
      sKeys.put("layout/fragment_data_partner_success_0", com.belsaro.R.layout.fragment_data_partner_success);
      sKeys.put("layout/fragment_data_partner_successfully_removed_0", com.belsaro.R.layout.fragment_data_partner_successfully_removed);
      sKeys.put("layout/fragment_data_partner_two_factor_auth_0", com.belsaro.R.layout.fragment_data_partner_two_factor_auth);
      sKeys.put("layout/fragment_error_0", com.belsaro.R.layout.fragment_error);
      sKeys.put("layout/fragment_list_0", com.belsaro.R.layout.fragment_list);
      sKeys.put("layout/fragment_terms_conditions_0", com.belsaro.R.layout.fragment_terms_conditions);
      sKeys.put("layout/fragment_token_expire_0", com.belsaro.R.layout.fragment_token_expire);
      sKeys.put("layout/main_activity_0", com.belsaro.R.layout.main_activity);
    }
  }
}
