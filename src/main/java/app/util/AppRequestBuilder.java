/*
 * Makes chained calls on a Glide RequestBuilder keep returning AppRequestBuilder instead of the
 * base type, so inherited and app-level calls can be mixed in one chain without casts. Apart from
 * withRequestListener, each method calls the superclass method of the same name and casts the
 * result, adding no behaviour of its own. The casts rely on the inherited methods returning this
 * builder or an object of the same runtime class; any other result would throw ClassCastException
 * at the call site. Instances are created by AppRequestManager.as, which can reach the
 * package-private constructor.
 */
package app.util;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import y1.f_2;

public class AppRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private so builders come from AppRequestManager, which passes its Glide instance,
     * itself as the request manager, the target resource class and its context.
     */
    AppRequestBuilder(@NonNull Glide glide,
                      @NonNull RequestManager requestManager,
                      Class<TranscodeType> transcodeClass,
                      Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> p0(
            @Nullable RequestListener<TranscodeType> requestListener) {
        // Takes a request listener and keeps the returned chain typed as AppRequestBuilder.
        return (AppRequestBuilder<TranscodeType>) super.p0(requestListener);
    }

    @NonNull
    @Override
    public AppRequestBuilder<TranscodeType> apply(@NonNull BaseRequestOptions<?> o) {
        // Options of any BaseRequestOptions subtype, including a plain RequestOptions, still yield
        // an AppRequestBuilder here.
        return (AppRequestBuilder<TranscodeType>) super.apply(o);
    }

    @NonNull
    public AppRequestBuilder<TranscodeType> withRequestListener(@Nullable RequestListener<TranscodeType> requestListener) {
        // Not an override: it exposes the inherited C0 under a descriptive name and keeps the app
        // return type, so a listener can be passed without leaving the chain.
        return (AppRequestBuilder<TranscodeType>) super.C0(requestListener);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> D0(@Nullable Object model) {
        return (AppRequestBuilder<TranscodeType>) super.D0(model);
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> load(@Nullable String string) {
        // Returning the narrowed type lets a string load be followed by app-level calls without a
        // cast.
        return (AppRequestBuilder<TranscodeType>) super.load(string);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> U() {
        return (AppRequestBuilder<TranscodeType>) super.U();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> V() {
        return (AppRequestBuilder<TranscodeType>) super.V();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> W() {
        return (AppRequestBuilder<TranscodeType>) super.W();
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> override(int w, int h) {
        // Width and height are passed through unchanged; any checking of them happens in the
        // inherited method.
        return (AppRequestBuilder<TranscodeType>) super.override(w, h);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> a0(int size) {
        return (AppRequestBuilder<TranscodeType>) super.a0(size);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> priority(@NonNull Priority priority) {
        return (AppRequestBuilder<TranscodeType>) super.priority(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public <Y> AppRequestBuilder<TranscodeType> set(
            @NonNull Option<Y> option, @NonNull Y value) {
        // The type parameter Y ties the value to the option's declared type, so a mismatched value
        // fails at compile time rather than when the request runs.
        return (AppRequestBuilder<TranscodeType>) super.set(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> h0(
            @NonNull f_2 signature) {
        return (AppRequestBuilder<TranscodeType>) super.h0(signature);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> sizeMultiplier(float sizeMultiplier) {
        return (AppRequestBuilder<TranscodeType>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> j0(
            boolean skipMemoryCache) {
        return (AppRequestBuilder<TranscodeType>) super.j0(skipMemoryCache);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> m0(
            @NonNull Transformation<Bitmap> transformation) {
        return (AppRequestBuilder<TranscodeType>) super.m0(transformation);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> o0(
            boolean isTransformationRequired) {
        return (AppRequestBuilder<TranscodeType>) super.o0(isTransformationRequired);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    @CheckResult
    public AppRequestBuilder<TranscodeType> downsample(@NonNull DownsampleStrategy strategy) {
        return (AppRequestBuilder<TranscodeType>) super.downsample(strategy);
    }

    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> clone() {
        // The cast relies on the inherited clone producing an object of this runtime class; a copy
        // built by constructing a plain RequestBuilder would fail here.
        return (AppRequestBuilder<TranscodeType>) super.clone();
    }

    @NonNull
    @CheckResult
    @Override
    public AppRequestBuilder<TranscodeType> decode(@NonNull Class<?> resourceClass) {
        return (AppRequestBuilder<TranscodeType>) super.decode(resourceClass);
    }
}
