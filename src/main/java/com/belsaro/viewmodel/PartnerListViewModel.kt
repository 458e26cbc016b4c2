package com.belsaro.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.belsaro.adapters.ImageListAdapter

class PartnerListViewModel : ViewModel() {
    /**
     * Every field may be replaced; fieldKey, images and title start as null.
     */
    var selectedImage = MutableLiveData<ImageListAdapter.ImageItem>()
    var fieldKey: String? = null
    var images: List<ImageListAdapter.ImageItem>? = null
    var title: String? = null
}
