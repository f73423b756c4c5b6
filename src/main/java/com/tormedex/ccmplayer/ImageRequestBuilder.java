/*
 * Gives the request builder k load and apply methods that return ImageRequestBuilder, so chained
 * calls keep this type. Each override forwards to its named method, which calls super and casts
 * the result.
 */
package com.tormedex.ccmplayer;

import android.content.Context;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;

public class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> implements Cloneable {
    /**
     * Package-private: only code in this package can build one, and all four values go straight to
     * k.
     */
    ImageRequestBuilder(e_2 glide, l requestManager, Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    public k a(Object object) {
        return this.loadObject(object);
    }

    @Override
    public k a(String string) {
        return this.loadString(string);
    }

    @Override
    public k b() {
        return this.cloneBuilder();
    }

    @Override
    public k a(com.a.a.g.e options) {
        return this.applyRequestOptions(options);
    }

    public ImageRequestBuilder<TranscodeType> applyRequestOptions(com.a.a.g.e options) {
        return (ImageRequestBuilder)super.a(options);
    }

    public ImageRequestBuilder<TranscodeType> loadObject(Object model) {
        return (ImageRequestBuilder)super.a(model);
    }

    /**
     * loadObject and loadString both call super.a; the argument's static type picks the overload
     * at compile time.
     */
    public ImageRequestBuilder<TranscodeType> loadString(String model) {
        return (ImageRequestBuilder)super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> cloneBuilder() {
        return (ImageRequestBuilder)super.b();
    }

    @Override
    public Object clone() {
        return this.cloneBuilder();
    }
}
