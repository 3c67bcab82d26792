/*
 * Subclass of ReservationUtil that supplies its helpers and Activity and moves the slower methods
 * off the caller's thread. Each factory call builds a new instance whose init_ gets KuraApiHelper_
 * and KuraApiErrorHelper_ instances for the stored context and root fragment. init_ assigns the
 * static mActivity only when the context is an Activity. The overridden fetch, sync, QR save and
 * order-count methods each submit their superclass body to BackgroundExecutor and return at once.
 */
package jp.co.garnetia.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.net.URL;

import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;

import org.androidannotations.api.BackgroundExecutor;

public final class ReservationUtil_
    extends ReservationUtil
{

    private Context context_;
    /**
     * Passed through to the helper factories only; null when the single-argument factory is used.
     */
    private Object rootFragment_;

    private ReservationUtil_(Context context) {
        context_ = context;
        init_();
    }

    public static ReservationUtil_ getInstance_(Context context) {
        // Each call returns a new instance; instances share nothing beyond ReservationUtil's
        // static fields.
        return new ReservationUtil_(context);
    }

    private ReservationUtil_(Context context, Object rootFragment) {
        context_ = context;
        rootFragment_ = rootFragment;
        init_();
    }

    public static ReservationUtil_ getInstance_(Context context, Object rootFragment) {
        return new ReservationUtil_(context, rootFragment);
    }

    private void init_() {
        mApiHelper = KuraApiHelper_.getInstance_(context_, rootFragment_);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(context_, rootFragment_);
        if (context_ instanceof Activity) {
            // A non-Activity context leaves the static mActivity holding whatever an earlier
            // instance assigned, or null.
            mActivity = ((Activity) context_);
        } else {
            Log.w("ReservationUtil_", ("Due to Context class "+ context_ .getClass().getSimpleName())+", the @RootContext Activity won't be populated");
        }
    }

    public void rebind(Context context) {
        // Replaces the context and runs init_ again, which gets new helper instances; the root
        // fragment from construction is kept.
        context_ = context;
        init_();
    }

    @Override
    void getReservationAllShop() {
        // Submitted with an empty id, no delay and an empty serial; any Throwable is passed to the
        // default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReservationUtil_.super.getReservationAllShop();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void syncUserInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReservationUtil_.super.syncUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveCacheQrCodeFromUrl(final Context context, final URL url, final String save_path_str, final String img_file_name) {
        // The parameters are final so the task can use them after this method returns; the cached
        // file appears later.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReservationUtil_.super.saveCacheQrCodeFromUrl(context, url, save_path_str, img_file_name);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void saveCacheQrCodeFromBitmap(final Context context, final Bitmap bitmap, final String save_path_str, final String img_file_name) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReservationUtil_.super.saveCacheQrCodeFromBitmap(context, bitmap, save_path_str, img_file_name);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getTakeoutAndDeliveryOrderNumber() {
        // The request is only submitted here; the stored counts change once the task's call
        // completes.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ReservationUtil_.super.getTakeoutAndDeliveryOrderNumber();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
