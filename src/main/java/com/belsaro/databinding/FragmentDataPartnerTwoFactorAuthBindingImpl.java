package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_data_partner_two_factor_auth. No code reads a view through it.
 */
public class FragmentDataPartnerTwoFactorAuthBindingImpl extends RootBinding {

    public FragmentDataPartnerTwoFactorAuthBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
