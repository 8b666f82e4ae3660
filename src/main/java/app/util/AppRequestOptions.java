/*
 * Makes each chainable RequestOptions method return AppRequestOptions, so an options chain started
 * here stays typed as AppRequestOptions throughout. Each method calls the superclass method of the
 * same name and casts the result, adding no behaviour. The casts rely on the inherited methods
 * returning this object or a copy of the same runtime class; anything else would throw
 * ClassCastException. AppRequestManager uses this type for the default options it stores.
 */
package app.util;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

import y1.b_2;
import y1.f_2;

/**
 * Final, so the runtime class behind every cast here is exactly AppRequestOptions and no subclass
 * can change what these methods return.
 */
public final class AppRequestOptions extends RequestOptions {
    @Override public AppRequestOptions diskCacheStrategy(DiskCacheStrategy strategy) { return (AppRequestOptions) super.diskCacheStrategy(strategy); }
    @Override public AppRequestOptions downsample(DownsampleStrategy strategy) { return (AppRequestOptions) super.downsample(strategy); }
    @Override public AppRequestOptions j() { return (AppRequestOptions) super.j(); }
    @Override public AppRequestOptions k(b_2 value) { return (AppRequestOptions) super.k(value); }
    @Override public AppRequestOptions S() { return (AppRequestOptions) super.S(); }
    @Override public AppRequestOptions U() { return (AppRequestOptions) super.U(); }
    @Override public AppRequestOptions V() { return (AppRequestOptions) super.V(); }
    @Override public AppRequestOptions W() { return (AppRequestOptions) super.W(); }
    @Override public AppRequestOptions override(int width, int height) { return (AppRequestOptions) super.override(width, height); }
    @Override public AppRequestOptions a0(int size) { return (AppRequestOptions) super.a0(size); }
    @Override public AppRequestOptions priority(Priority priority) { return (AppRequestOptions) super.priority(priority); }
    @Override public <Y> AppRequestOptions set(Option<Y> option, Y value) { return (AppRequestOptions) super.set(option, value); }
    @Override public AppRequestOptions h0(f_2 signature) { return (AppRequestOptions) super.h0(signature); }
    @Override public AppRequestOptions sizeMultiplier(float sizeMultiplier) { return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier); }
    @Override public AppRequestOptions j0(boolean skipMemoryCache) { return (AppRequestOptions) super.j0(skipMemoryCache); }
    @Override public AppRequestOptions m0(Transformation<Bitmap> transformation) { return (AppRequestOptions) super.m0(transformation); }
    @Override public AppRequestOptions o0(boolean isTransformationRequired) { return (AppRequestOptions) super.o0(isTransformationRequired); }
    /**
     * AppRequestManager calls this on a fresh instance to copy plain RequestOptions into the app
     * type; the argument may be any BaseRequestOptions subtype.
     */
    @Override public AppRequestOptions apply(BaseRequestOptions<?> options) { return (AppRequestOptions) super.apply(options); }
    @Override public AppRequestOptions c() { return (AppRequestOptions) super.c(); }
    @Override public AppRequestOptions d() { return (AppRequestOptions) super.d(); }
    /**
     * The cast requires the inherited clone to produce an AppRequestOptions, as a copy made
     * through Object.clone does.
     */
    @Override public AppRequestOptions clone() { return (AppRequestOptions) super.clone(); }
    @Override public AppRequestOptions decode(Class<?> resourceClass) { return (AppRequestOptions) super.decode(resourceClass); }
    @Override public AppRequestOptions g() { return (AppRequestOptions) super.g(); }
}
