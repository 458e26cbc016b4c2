package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

/**
 * A binding that holds only its layout's root and binds no variables: the base of the bindings
 * whose users read no view through them.
 */
public abstract class RootBinding extends ViewDataBinding {

    protected RootBinding(@Nullable Object bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Clears the layout tag that the mapper checked, and marks the root as bound.
        root.setTag(null);
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
