/*
 * Dagger factory for ViewModelFactory that passes it the map from each ViewModel class to the
 * provider that creates it. The map is fetched from its provider on every get call, and each call
 * returns a new ViewModelFactory.
 */
package app.util;

import androidx.lifecycle.ViewModel;

import dagger.internal.Factory;

import java.util.Map;

import javax.inject.Provider;

public final class ViewModelMapFactory implements Factory<ViewModelFactory> {

    private final Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviders;

    public ViewModelMapFactory(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviders) {
        this.viewModelProviders = viewModelProviders;
    }

    @Override
    public ViewModelFactory get() {
        return new ViewModelFactory(viewModelProviders.get());
    }

    public static ViewModelMapFactory create(Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelProviders) {
        return new ViewModelMapFactory(viewModelProviders);
    }
}
