/*
 * Supplies the home page image list for one category, or for all images when categoryId is empty.
 * sortState holds a sort mode and page index; each change switches pagedImages to a new query,
 * filters repeated lists and runs results through SortChangeMapper, which sets sortUnchanged. A
 * preference listener, registered in init and removed in onCleared, resets the page or moves mode
 * 1 to mode 2 when pagination changes.
 */
package app.wallpaper.viewmodel

import android.app.Application
import android.content.SharedPreferences
import android.util.Log
import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.wallpaper.db.ImageEntity
import app.wallpaper.util.CallerStackUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HomePageViewModel(
    application: Application,
    private val categoryId: String
) : BaseAppViewModel(application), SharedPreferences.OnSharedPreferenceChangeListener {
    
    /**
     * First is the sort mode chosen in the when below, second is the page index; it starts on page
     * 0.
     */
    val sortState = MutableLiveData(Pair(settings.getSortBy(), 0))
    val paginationEnabled = MutableLiveData(settings.isPaginationEnabled())
    val imageCount: LiveData<Int>
    val pagedImages: LiveData<List<ImageEntity>>
    
    /**
     * Starting at (-1, -1) means the first delivered list is never flagged as unchanged.
     */
    private var lastSortBy = Pair(-1, -1)
    /**
     * True only when the newest list came from mode 1 with the same pair as the previous delivery;
     * only SortChangeMapper writes it.
     */
    var sortUnchanged = false
        private set
    
    // Remembers the last sort pair and flags a repeated request for sort mode 1 with the same page
    inner class SortChangeMapper(
        private val viewModel: HomePageViewModel,
        private val sortBy: Pair<Int, Int>
    ) : Function<List<ImageEntity>, List<ImageEntity>> {
        override fun apply(input: List<ImageEntity>): List<ImageEntity> {
            viewModel.sortUnchanged =
                sortBy.first == 1 &&
                viewModel.lastSortBy.first == sortBy.first &&
                viewModel.lastSortBy.second == sortBy.second
            viewModel.lastSortBy = sortBy
            return input
        }
    }
    
    init {
        // An empty categoryId counts across all images; otherwise the count is limited to that
        // category.
        imageCount = if (categoryId.isEmpty()) {
            database.appDatabase.imageDao().countImages(-1)
        } else {
            database.appDatabase.imageDao().countImagesByCategory(categoryId, -1)
        }
        
        // switchMap drops the previous source whenever sortState changes, so only the latest mode
        // and page feed pagedImages.
        pagedImages = Transformations.switchMap(sortState) { sortBy ->
            // With pagination on, pages hold 198 images; otherwise everything is loaded at once
            val offset = if (settings.isPaginationEnabled()) sortBy.second * 198 else 0
            val limit = if (settings.isPaginationEnabled()) 198 else Int.MAX_VALUE
            val msg = "images - pair: $sortBy"
            Log.d("WALL_newyear#" + CallerStackUtil.getStackTrace(msg)[2].className?.substringAfterLast('.'), msg)
            
            val source: LiveData<List<ImageEntity>> = when (sortBy.first) {
                1 -> {
                    if (categoryId.isEmpty()) {
                        database.appDatabase.imageDao().getAllImages(-1)
                    } else {
                        database.appDatabase.imageDao().getImagesByCategory(categoryId, -1)
                    }
                }
                2 -> database.queryImages(categoryId, offset, limit)
                3 -> {
                    if (categoryId.isEmpty()) {
                        database.appDatabase.imageDao().getPagedImages(-1, offset, limit)
                    } else {
                        database.appDatabase.imageDao().getPagedImagesByCategory(categoryId, -1, offset, limit)
                    }
                }
                else -> database.queryImages(categoryId, offset, limit)
            }
            
            // Drops emissions equal to the previous list, so the mapper runs only when the data
            // differs.
            val intermediate = Transformations.distinctUntilChanged(source)
            
            val result = MediatorLiveData<List<ImageEntity>>()
            // A fresh mapper per sortState value carries that pair and compares it with lastSortBy
            // on delivery.
            val mapper = SortChangeMapper(this, sortBy)
            result.addSource(intermediate) { value -> result.value = mapper.apply(value) }
            result
        }
        
        // Paired with the unregister call in onCleared, which stops pagination changes reaching a
        // cleared view model.
        settings.preferences.registerOnSharedPreferenceChangeListener(this)
    }
    
    override fun onCleared() {
        val msg = "onCleared"
        Log.d("WALL_newyear#" + CallerStackUtil.getStackTrace(msg)[2].className?.substringAfterLast('.'), msg)
        settings.preferences.unregisterOnSharedPreferenceChangeListener(this)
    }
    
    fun updateSortValue(sortBy: Int) {
        val current = sortState.value ?: return
        sortState.value = Pair(current.first, sortBy)
    }
    
    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences, key: String?) {
        val msg = "onSharedPreferenceChanged - key: $key"
        Log.d("WALL_newyear#" + CallerStackUtil.getStackTrace(msg)[2].className?.substringAfterLast('.'), msg)
        
        if (key == "key_pagination") {
            // Unconfined starts the block at once on the calling thread, and Android calls this
            // listener on the main thread, which setting LiveData.value requires.
            viewModelScope.launch(Dispatchers.Unconfined) {
                paginationEnabled.value = settings.isPaginationEnabled()
                
                // Mode 1 loads everything unpaged, so turning pagination on moves it to mode 2
                // page 0 and saves that choice; every other case returns to page 0.
                if (settings.isPaginationEnabled() && settings.getSortBy() == 1) {
                    val editor = settings.preferences.edit()
                    editor.putInt("key_sort_by", 2)
                    editor.apply()
                    sortState.value = Pair(2, 0)
                } else {
                    updateSortValue(0)
                }
            }
        }
    }
}
