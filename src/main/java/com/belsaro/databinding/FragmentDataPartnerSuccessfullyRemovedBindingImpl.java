package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of fragment_data_partner_successfully_removed. No code reads a view through it.
 */
public class FragmentDataPartnerSuccessfullyRemovedBindingImpl extends RootBinding {

    public FragmentDataPartnerSuccessfullyRemovedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
