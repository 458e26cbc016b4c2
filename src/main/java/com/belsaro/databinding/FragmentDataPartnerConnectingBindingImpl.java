package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_data_partner_connecting. No code reads a view through it.
 */
public class FragmentDataPartnerConnectingBindingImpl extends RootBinding {

    public FragmentDataPartnerConnectingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
