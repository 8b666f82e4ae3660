/*
 * Builds the app-wide Dagger graph from the listed modules and member-injects DalvitorApplication.
 * Because of @Singleton, bindings with that scope give one instance per component.
 */
package di

import app.modules.NetworkModule
import app.modules.NetworkServicesModule
import app.modules.PlayerModule
import app.modules.SystemServicesModule
import com.dalvitor.mediaportal.DalvitorApplication
import dagger.BindsInstance
import dagger.Component
import dagger.android.AndroidInjector
import dagger.android.support.AndroidSupportInjectionModule
import javax.inject.Singleton

@Singleton
@Component(
    modules = [
        AndroidSupportInjectionModule::class,
        NetworkModule::class,
        NetworkServicesModule::class,
        PlayerModule::class,
        SystemServicesModule::class,
        BindingsModule::class,
        ViewModelModule::class,
        InjectorsModule::class
    ]
)
interface AppComponent : AndroidInjector<DalvitorApplication> {

    /**
     * The application instance has to be passed to application() before build(). It then becomes a
     * binding that any module can request.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(app: DalvitorApplication): Builder

        fun build(): AppComponent
    }
}
