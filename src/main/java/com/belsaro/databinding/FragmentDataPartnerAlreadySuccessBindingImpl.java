/*
 * Builds the binding for fragment_data_partner_already_success by letting mapBindings walk the
 * root view once into an array, then casting each slot into the parent's fields. In that array,
 * slot 0 is the root and slots 1 to 15 hold the views listed in sViewsWithIds. No variable is
 * stored and no observable field is tracked, so the rebind cycle only moves mDirtyFlags:
 * invalidateAll sets it and requests a rebind, executeBindings clears it, and hasPendingBindings
 * reports whether it is still set. Each method that touches mDirtyFlags holds the lock on this.
 */
package com.belsaro.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.belsaro.R;

public class FragmentDataPartnerAlreadySuccessBindingImpl extends FragmentDataPartnerAlreadySuccessBinding {

    /**
     * Null, so mapBindings binds no included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Keys are view ids and values are slots in the bindings array;
        // R.id.alreadySuccessRemoveTextView maps to 15, so the constructor reads bindings[15] into
        // alreadySuccessRemoveTextView.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.toolbarConstraintLayout, 1);
        sViewsWithIds.put(R.id.toolbar, 2);
        sViewsWithIds.put(R.id.toolbarTitleTextView, 3);
        sViewsWithIds.put(R.id.toolbarCloseHolder, 4);
        sViewsWithIds.put(R.id.backImageView, 5);
        sViewsWithIds.put(R.id.toolbarDoneHolder, 6);
        sViewsWithIds.put(R.id.toolbarDoneTextView, 7);
        sViewsWithIds.put(R.id.partnerLogoImageView, 8);
        sViewsWithIds.put(R.id.connectedPartnerImageView, 9);
        sViewsWithIds.put(R.id.partnerLogoProgressBar, 10);
        sViewsWithIds.put(R.id.successTextView, 11);
        sViewsWithIds.put(R.id.view, 12);
        sViewsWithIds.put(R.id.removeConstraintLayout, 13);
        sViewsWithIds.put(R.id.dataPartnerRemoveNoteTextView, 14);
        sViewsWithIds.put(R.id.alreadySuccessRemoveTextView, 15);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public FragmentDataPartnerAlreadySuccessBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the array length: the root in slot 0 plus fifteen id entries in slots 1 to 15.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private FragmentDataPartnerAlreadySuccessBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the parent's parameter order, so slot numbers jump around; the 0 tells
        // ViewDataBinding there are no observable fields.
        super(bindingComponent, root, 0
            , (androidx.appcompat.widget.AppCompatTextView) bindings[15]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[5]
            , (android.widget.ImageView) bindings[9]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[14]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (android.widget.ProgressBar) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[13]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[2]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[1]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[6]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[7]
            , (androidx.appcompat.widget.AppCompatTextView) bindings[3]
            , (android.view.View) bindings[12]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the root view's plain tag before setRootTag attaches this binding to the root, so
        // a later lookup on that view finds this instance.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Field initializers ran when super returned, so this narrows mDirtyFlags from all ones to
        // 0x1 and asks for a first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Stores nothing and returns true for every variableId.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returning false means no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and resets the flags under the same lock as invalidateAll, so hasPendingBindings
        // reads false after a pass; no view is changed.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
