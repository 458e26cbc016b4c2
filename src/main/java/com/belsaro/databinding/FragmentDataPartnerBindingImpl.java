/*
 * Binds the views of the data partner screen for FragmentDataPartnerBinding, with no variables and
 * no observed fields. A static table gives each view id a slot. The public constructor has
 * ViewDataBinding.mapBindings walk the inflated tree into an 18-slot array. The private
 * constructor then casts each slot to the type that the base constructor expects in that position.
 * The overrides turn every binding step into a no-op.
 */
package com.belsaro.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belsaro.R;

/**
 * Locates the views of fragment_data_partner for FragmentDataPartnerBinding. It declares no
 * variables and observes no fields.
 */
public class FragmentDataPartnerBindingImpl extends FragmentDataPartnerBinding {

    /**
     * Maps each view id to its index in the array that mapBindings fills.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root; the views take slots 1 to 17 in the order of the base constructor's
        // parameters.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.backImageView, 1);
        sViewsWithIds.put(R.id.btnConnect, 2);
        sViewsWithIds.put(R.id.btnConnectDefaultBgView, 3);
        sViewsWithIds.put(R.id.btnConnectProgressBgView, 4);
        sViewsWithIds.put(R.id.btnInActiveConnectDefaultBgView, 5);
        sViewsWithIds.put(R.id.dataPartnerPrivacyTextView, 6);
        sViewsWithIds.put(R.id.partnerHolder, 7);
        sViewsWithIds.put(R.id.partnerLogoImageView, 8);
        sViewsWithIds.put(R.id.partnerLogoProgressBar, 9);
        sViewsWithIds.put(R.id.passwordEditText, 10);
        sViewsWithIds.put(R.id.phoneEditLayout, 11);
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.toolbarCloseHolder, 13);
        sViewsWithIds.put(R.id.toolbarConstraintLayout, 14);
        sViewsWithIds.put(R.id.toolbarTitleTextView, 15);
        sViewsWithIds.put(R.id.usernameEditText, 16);
        // 17 is the highest slot, which is why the array below has 18 entries.
        sViewsWithIds.put(R.id.warningText, 17);
    }

    public FragmentDataPartnerBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 18 is the root's slot plus the 17 ids, and the null means there are no included layouts
        // to map. Adding a view needs a new id entry, a larger count and a cast at the same index
        // below.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 18, null, sViewsWithIds));
    }
    private FragmentDataPartnerBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the count of observable local fields, which matches onFieldChange having none
        // to handle.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
            , (androidx.appcompat.widget.AppCompatButton) bindings[2]
            , (android.view.View) bindings[3]
            , (android.view.View) bindings[4]
            , (android.view.View) bindings[5]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[7]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.ProgressBar) bindings[9]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[12]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[14]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[16]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[17]
            );
        // Clears the layout tag that the mapper checked, and marks the root as bound.
        root.setTag(null);
        setRootTag(root);
    }

    /**
     * Nothing is bound from variables, so there is nothing to mark dirty.
     */
    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns false for every id, telling the caller that no variable with that id exists
        // here.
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
