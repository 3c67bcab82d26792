/*
 * Subclass of QrCodeReaderFragment that fills its dependencies, binds the preview SurfaceView and
 * close button, and moves selected base methods to the right thread. onCreate runs init_, which
 * loads the QR code and order web view URLs from resources and gets API, navigation, dialog and
 * error helpers with this fragment as root. onViewCreated then fires onViewChanged, which binds
 * views and calls afterViews. closeFragment is posted to the UI thread, while getUserInfo,
 * smartphoneOrderAuth and getSmartphoneOrderAuthToken run on a background executor and return at
 * once.
 */
package jp.co.garnetia.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.NavigationHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QrCodeReaderFragment_
        extends QrCodeReaderFragment
        implements BeanHolder, HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's notifier is made current only while init_ runs, so the registration
        // inside init_ lands on it, and the earlier notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null) ? null : ((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating the QR reader layout when the base provides no view, without
        // attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_qr_code_reader, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The surface reference is dropped with the view so it is not used after destruction;
        // onViewChanged assigns it again for a new view.
        mSurfaceView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // getActivity() is available here because onCreate runs while the fragment is attached to
        // its activity.
        Resources resources_ = getActivity().getResources();
        kuraPrefs = new KuraPreference_(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        qrCodeUrl = resources_.getString(R.string.smartphone_order_qrcode_url);
        orderWebViewUrl = resources_.getString(R.string.smartphone_order_webview_url);
        mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
        mNavigationHelper = NavigationHelper_.getInstance_(getActivity(), this);
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
        mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // May be null if the layout lacks this id, since internalFindViewById returns null when no
        // view is found or no content view exists.
        mSurfaceView = ((SurfaceView) hasViews.internalFindViewById(R.id.preview_window));
        View view_iv_qrcode_reader_close = hasViews.internalFindViewById(R.id.iv_qrcode_reader_close);
        if (view_iv_qrcode_reader_close != null) {
            view_iv_qrcode_reader_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QrCodeReaderFragment_.this.closeWindow();
                }
            });
        }
        // Runs after the surface and the close listener are bound, so afterViews can use both.
        afterViews();
    }

    @Override
    void closeFragment(final String closeFragmentTag) {
        // Posted to the UI thread with no delay, so the fragment change happens on the main thread
        // whichever thread calls this, and the call returns before it is done.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                QrCodeReaderFragment_.super.closeFragment(closeFragmentTag);
            }
        }, 0L);
    }

    @Override
    void getUserInfo() {
        // Runs the base request on a background executor; a Throwable from it is handed to the
        // default uncaught-exception handler instead of vanishing inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    QrCodeReaderFragment_.super.getUserInfo();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void smartphoneOrderAuth() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    QrCodeReaderFragment_.super.smartphoneOrderAuth();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void getSmartphoneOrderAuthToken(final Integer user_id, final String date_of_birth, final Integer sex) {
        // The three arguments are captured as final values when called and passed unchanged to the
        // base method on the background thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    QrCodeReaderFragment_.super.getSmartphoneOrderAuthToken(user_id, date_of_birth, sex);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, QrCodeReaderFragment> {
        @Override
        public QrCodeReaderFragment build() {
            // Builds this subclass rather than the base type so the lifecycle wiring above is
            // present; arguments come from the builder's bundle.
            QrCodeReaderFragment_ fragment_ = new QrCodeReaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
