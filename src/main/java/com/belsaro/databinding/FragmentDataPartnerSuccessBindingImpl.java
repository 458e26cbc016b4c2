package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_data_partner_success. No code reads a view through it.
 */
public class FragmentDataPartnerSuccessBindingImpl extends RootBinding {

    public FragmentDataPartnerSuccessBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
