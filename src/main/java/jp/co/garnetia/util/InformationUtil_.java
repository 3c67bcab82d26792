/*
 * Exists only to set the inherited context field, which getPushInfomations passes to the push
 * service.
 */
package jp.co.garnetia.util;

import android.content.Context;

/**
 * Wires InformationUtil's context. Every getInstance_ call returns a new instance.
 */
public final class InformationUtil_
    extends InformationUtil
{

    private InformationUtil_(Context context) {
        this.context = context;
    }

    public static InformationUtil_ getInstance_(Context context) {
        return new InformationUtil_(context);
    }

    /**
     * rootFragment is ignored, so this builds the same instance as the one-argument form.
     */
    public static InformationUtil_ getInstance_(Context context, Object rootFragment) {
        return new InformationUtil_(context);
    }
}
