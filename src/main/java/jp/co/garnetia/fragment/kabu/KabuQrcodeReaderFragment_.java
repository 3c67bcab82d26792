/*
 * Connects KabuQrcodeReaderFragment to the AndroidAnnotations runtime. onCreate obtains the
 * DialogHelper_ instance and registers for view notifications before the parent runs, and
 * onCreateView falls back to inflating the QR reader layout. onViewCreated then leads to
 * onViewChanged, which binds the DecoratedBarcodeView, sends clicks on the close image to
 * clickQrCodeReaderScreen and finally calls afterViews. The builder has no setters, so the
 * fragment is built with an arguments Bundle that holds nothing.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuQrcodeReaderFragment_
    extends KabuQrcodeReaderFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    /**
     * This notifier is held per instance and receives this listener during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Backing store for BeanHolder; getBean returns null for a class that was never stored.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The dialog helper exists before the parent's onCreate runs, and the previously current
        // notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier_ = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier_);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Outside the view's lifetime there is no root, and lookups return null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // fragment_kabu_qrcode_reader is used only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_kabu_qrcode_reader, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // The scanner view reference is dropped along with the root so that the destroyed
        // hierarchy is not held.
        this.barcodeView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Uses getActivity(), which is available once the fragment is attached, as it is during
        // onCreate.
        mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The parent's onViewCreated completes before the barcode view is bound.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static KabuQrcodeReaderFragment_ .FragmentBuilder_ builder() {
        return new KabuQrcodeReaderFragment_ .FragmentBuilder_();
    }

    @Override
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    @Override
    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // barcodeView is null if the layout lacks R.id.barcode_view, and afterViews would then see
        // null.
        barcodeView = ((DecoratedBarcodeView) hasViews.internalFindViewById(R.id.barcode_view));
        {
            View view = hasViews.internalFindViewById(R.id.iv_close_btn);
            // The close handler is attached only when the close image exists.
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        KabuQrcodeReaderFragment_ .this.clickQrCodeReaderScreen();
                    }

                }
                );
            }
        }
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<KabuQrcodeReaderFragment_ .FragmentBuilder_, KabuQrcodeReaderFragment>
    {


        @Override
        public KabuQrcodeReaderFragment build() {
            // The subclass is created so that helper injection and view binding take place; the
            // builder's Bundle is set as the arguments.
            KabuQrcodeReaderFragment_ fragment_ = new KabuQrcodeReaderFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
