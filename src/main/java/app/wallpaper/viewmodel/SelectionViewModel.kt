package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.MutableLiveData

/** A page whose images can be selected for deletion: the selected ids and the selection-mode flag. */
open class SelectionViewModel(application: Application) : BaseAppViewModel(application) {
    val selectedItems: MutableMap<String, Boolean> = mutableMapOf()
    val selectionMode = MutableLiveData<Boolean>()
}
