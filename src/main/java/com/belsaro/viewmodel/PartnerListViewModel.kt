package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.adapters.ImageListAdapter

class PartnerListViewModel : ViewModel() {
    /**
     * Every field may be replaced; cursor, accounts and filter start as null.
     */
    var accountLiveData = MutableLiveData<ImageListAdapter.ImageItem>()
    var cursor: String? = null
    var accounts: List<ImageListAdapter.ImageItem>? = null
    var filter: String? = null
}
