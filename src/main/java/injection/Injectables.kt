package injection

import dagger.android.support.DaggerAppCompatActivity
import dagger.android.support.DaggerDialogFragment
import dagger.android.support.DaggerFragment

/**
 * Base types that inject their subclasses' @Inject members through dagger-android
 * (each concrete subclass has a @ContributesAndroidInjector entry in di.InjectorsModule).
 */
typealias InjectableActivity = DaggerAppCompatActivity

typealias InjectableFragment = DaggerFragment

typealias InjectableDialogFragment = DaggerDialogFragment
