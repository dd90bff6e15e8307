package ne

import androidx.lifecycle.ViewModel

/** Base of the app's view models: AndroidX ViewModels, kept by their fragment or activity. */
open class BaseViewModel : ViewModel()
