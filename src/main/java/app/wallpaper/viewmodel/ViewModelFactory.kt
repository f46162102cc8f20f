/*
 * Builds view models from whichever constructor ran: a category id yields a HomePageViewModel and
 * an ImageEntity a PreviewViewModel, with factoryType recording the choice.
 */
package app.wallpaper.viewmodel

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.wallpaper.db.ImageEntity

class ViewModelFactory : ViewModelProvider.NewInstanceFactory {
    
    private val application: Application
    private val factoryType: Int
    private val argument: Any
    
    constructor(application: Application, image: ImageEntity) {
        factoryType = 1
        this.application = application
        this.argument = image
    }
    
    constructor(application: Application, categoryId: String) {
        factoryType = 0
        this.application = application
        this.argument = categoryId
    }
    
    /**
     * modelClass is not consulted, so callers must request the class matching the constructor
     * used, or a ClassCastException surfaces where the result is used.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when (factoryType) {
            0 -> HomePageViewModel(application, argument as String) as T
            else -> PreviewViewModel(application, argument as ImageEntity) as T
        }
    }
}
