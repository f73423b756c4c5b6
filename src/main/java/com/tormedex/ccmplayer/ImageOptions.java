/*
 * Gives com.a.a.g.e's methods readable names that return ImageOptions, so chained calls keep this
 * type. Each named method calls the matching base method through super and casts the result. Each
 * overridden base method forwards to its named twin. Because the named methods go through super,
 * the two never call each other in a loop. A cast succeeds only when the base method returns an
 * ImageOptions object; any other object throws ClassCastException.
 */
package com.tormedex.ccmplayer;

import android.graphics.Bitmap;

import com.a.a.c.d.a.j;
import com.a.a.c.m;
import com.a.a.i_2;

public final class ImageOptions extends com.a.a.g.e implements Cloneable {
    public ImageOptions() {
    }

    /**
     * clone() and the override of a() both come here, so all three paths reach the one super.a()
     * call.
     */
    public final ImageOptions cloneOptions() {
        return (ImageOptions)super.a();
    }

    public final ImageOptions dontAnimate() {
        return (ImageOptions)super.d();
    }

    public final ImageOptions dontTransform() {
        return (ImageOptions)super.e();
    }

    public final ImageOptions optionalCenterCrop() {
        return (ImageOptions)super.f();
    }

    public final ImageOptions fitCenter() {
        return (ImageOptions)super.g();
    }

    public final ImageOptions centerInside() {
        return (ImageOptions)super.h();
    }

    @Override
    public com.a.a.g.e a() {
        return this.cloneOptions();
    }

    @Override
    public com.a.a.g.e a(float multiplier) {
        return this.setSizeMultiplier(multiplier);
    }

    @Override
    public com.a.a.g.e a(int width, int height) {
        return this.setOverride(width, height);
    }

    @Override
    public com.a.a.g.e a(j downsampleStrategy) {
        return this.setDownsample(downsampleStrategy);
    }

    /**
     * Takes raw types, so the value reaches setOption unchecked: here the compiler does not tie
     * the value's type to the option's type parameter.
     */
    @Override
    public com.a.a.g.e a(com.a.a.c.i option, Object value) {
        return this.setOption(option, value);
    }

    @Override
    public com.a.a.g.e a(m transformation) {
        return this.setTransform(transformation);
    }

    @Override
    public com.a.a.g.e a(com.a.a.g.e options) {
        return this.applyOptions(options);
    }

    @Override
    public com.a.a.g.e a(i_2 priority) {
        return this.setPriority(priority);
    }

    @Override
    public com.a.a.g.e a(boolean enabled) {
        return this.setUseAnimationPool(enabled);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.b.i strategy) {
        return this.setDiskCacheStrategy(strategy);
    }

    @Override
    public com.a.a.g.e b(com.a.a.c.h format) {
        return this.setDecodeFormat(format);
    }

    @Override
    public com.a.a.g.e b(Class resourceClass) {
        return this.setResourceClass(resourceClass);
    }

    @Override
    public com.a.a.g.e b(boolean enabled) {
        return this.setOnlyRetrieveFromCache(enabled);
    }

    public final ImageOptions setSizeMultiplier(float multiplier) {
        return (ImageOptions)super.a(multiplier);
    }

    public final ImageOptions setOverride(int width, int height) {
        return (ImageOptions)super.a(width, height);
    }

    public final ImageOptions setDownsample(j downsampleStrategy) {
        return (ImageOptions)super.a(downsampleStrategy);
    }

    /**
     * T ties value to option only for callers that use this method directly.
     */
    public final <T> ImageOptions setOption(com.a.a.c.i<T> option, T value) {
        return (ImageOptions)super.a(option, value);
    }

    /**
     * Accepts only a transformation typed on Bitmap, while the override of a(m) above takes any m
     * and passes it through unchecked.
     */
    public final ImageOptions setTransform(m<Bitmap> transformation) {
        return (ImageOptions)super.a(transformation);
    }

    public final ImageOptions applyOptions(com.a.a.g.e options) {
        return (ImageOptions)super.a(options);
    }

    public final ImageOptions setPriority(i_2 priority) {
        return (ImageOptions)super.a(priority);
    }

    public final ImageOptions setDiskCacheStrategy(com.a.a.c.b.i strategy) {
        return (ImageOptions)super.b(strategy);
    }

    public final ImageOptions setDecodeFormat(com.a.a.c.h format) {
        return (ImageOptions)super.b(format);
    }

    public final ImageOptions setResourceClass(Class<?> resourceClass) {
        return (ImageOptions)super.b(resourceClass);
    }

    /**
     * Unlike the setters around it, this one calls base a(boolean). setOnlyRetrieveFromCache calls
     * b(boolean), and the overrides a(boolean) and b(boolean) follow the same split.
     */
    public final ImageOptions setUseAnimationPool(boolean enabled) {
        return (ImageOptions)super.a(enabled);
    }

    /**
     * Makes clone() go through the base method a() instead of the default Object.clone.
     */
    @Override
    public Object clone() {
        return this.cloneOptions();
    }

    @Override
    public com.a.a.g.e d() {
        return this.dontAnimate();
    }

    public final ImageOptions setOnlyRetrieveFromCache(boolean enabled) {
        return (ImageOptions)super.b(enabled);
    }

    @Override
    public com.a.a.g.e e() {
        return this.dontTransform();
    }

    @Override
    public com.a.a.g.e f() {
        return this.optionalCenterCrop();
    }

    @Override
    public com.a.a.g.e g() {
        return this.fitCenter();
    }

    @Override
    public com.a.a.g.e h() {
        return this.centerInside();
    }
}
