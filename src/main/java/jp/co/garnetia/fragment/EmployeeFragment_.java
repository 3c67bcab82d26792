/*
 * Wires a fragment to its layout, preferences, four helper objects and six views through the
 * AndroidAnnotations runtime. onCreate runs init_ before the superclass's onCreate. init_ creates
 * the preference wrapper, registers this fragment for view callbacks and obtains the helpers.
 * After onViewCreated fires the notifier, onViewChanged caches the views, attaches handlers to the
 * barcode frame and the banner, then calls afterViews. showImage is redirected to the main thread,
 * so the superclass's display code can be triggered from any thread.
 */
package jp.co.garnetia.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EmployeeFragment_ extends EmployeeFragment implements BeanHolder, HasViews, OnViewChangedListener {

private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
private View contentView_;
private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

@Override
public void onCreate(Bundle savedInstanceState) {
    // Swaps in this fragment's notifier only for init_, so the listener registered there lands on
    // it; the previous notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
}

@SuppressWarnings("unchecked")
@Override
public<T extends View> T internalFindViewById(int id) {
    View view = contentView_;
    if (view == null) {
        return null;
    }
    return (T) view.findViewById(id);
}

@Override
public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // The superclass's view wins. Otherwise the employee layout is inflated unattached, since the
    // fragment manager adds it to the container.
    if (contentView_ == null) {
        contentView_ = inflater.inflate(R.layout.fragment_employee, container, false);
    }
    return contentView_;
}

@Override
public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // All six cached views are nulled with the root, so the fragment keeps no references into a
    // destroyed hierarchy.
    employeeName = null;
    barcodeWrap = null;
    barcodeImage = null;
    animationImage = null;
    bannerEmployee = null;
    progressBar = null;
}

private void init_(Bundle savedInstanceState) {
    // Built from getActivity(), so onCreate requires the fragment to be attached already.
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mUserHelper = UserHelper_.getInstance_(getActivity(), this);
    mReservationUtil = ReservationUtil_.getInstance_(getActivity(), this);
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
@Override
public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
}

@Override
public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
}

@Override
public void onViewChanged(HasViews hasViews) {
    employeeName = ((TextView) hasViews.internalFindViewById(R.id.tv_employee_name));
    barcodeWrap = ((FrameLayout) hasViews.internalFindViewById(R.id.barcode_wrap));
    barcodeImage = ((ImageView) hasViews.internalFindViewById(R.id.iv_barcode));
    animationImage = ((ImageView) hasViews.internalFindViewById(R.id.mutenmaru_animation));
    bannerEmployee = ((ImageView) hasViews.internalFindViewById(R.id.banner_employee));
    progressBar = ((ProgressBar) hasViews.internalFindViewById(R.id.progress_bar));
    // Handlers are bound only when the view was found; a null field simply leaves that tap
    // unhandled.
    if (barcodeWrap!= null) {
        barcodeWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeFragment_.this.barcodeWrap();
            }
        });
    }
    if (bannerEmployee!= null) {
        bannerEmployee.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmployeeFragment_.this.bannerEmployee();
            }
        });
    }
    afterViews();
}

@Override
public void showImage(final Bitmap barcodeBmp) {
    // Posts the work to the main thread with zero delay. The override returns at once, and the
    // bitmap is drawn on the main thread afterwards.
    UiThreadExecutor.runTask("", new Runnable() {
        @Override
        public void run() {
            // The superclass version is named explicitly; calling showImage here would re-enter
            // this override and post again without end.
            EmployeeFragment_.super.showImage(barcodeBmp);
        }
    }, 0L);
}

public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, EmployeeFragment>
{


    @Override
    public EmployeeFragment build() {
        // This builder adds no keys of its own, so the arguments hold only what the inherited
        // builder methods put there.
        EmployeeFragment_ fragment_ = new EmployeeFragment_();
        fragment_.setArguments(args);
        return fragment_;
    }

}

}
