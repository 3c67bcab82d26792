/*
 * Plugs KabuAccountHandoverReceiveFragment into the AndroidAnnotations lifecycle. onCreate obtains
 * the API and dialog helpers, and onCreateView inflates the receive layout. onViewChanged binds
 * the ID field, the PIN field, their error rows, the main layout and the next button, attaches
 * click, touch and focus listeners, and then calls afterView. The notifier swap in onCreate makes
 * init_ register this fragment on its own OnViewChangedNotifier, which onViewCreated then fires.
 * It reads no arguments and its builder has no setters; getHandoverTickets is overridden so the
 * parent's version runs on a BackgroundExecutor thread.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.view.SerialCodeEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuAccountHandoverReceiveFragment_
    extends KabuAccountHandoverReceiveFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Beans stored through putBean, keyed by class; a repeated put replaces the earlier bean, and a
   * missing class reads back as null.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The previous notifier is kept so it can be restored after super.onCreate; meanwhile
    // registerOnViewChangedListener in init_ registers this fragment on its own notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Helpers are assigned before super.onCreate so the parent's onCreate can already use them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Yields null before onCreateView and after onDestroyView, so every lookup in onViewChanged
    // can come back null.
    return (T) (contentView_ == null ? null : contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    // Only a null result from the parent triggers inflation; attachToRoot is false because the
    // fragment manager attaches the view.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_kabu_account_handover_receive, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping every bound view reference releases the old hierarchy; the fields stay null until
    // the next onViewChanged.
    contentView_ = null;
    receiveTicketMainLayout = null;
    handoverId = null;
    showIdFieldError = null;
    handoverPin = null;
    showPinFieldError = null;
    nextButton = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged on this fragment after the parent's onViewCreated has finished.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static KabuAccountHandoverReceiveFragment_.FragmentBuilder_ builder() {
    return new KabuAccountHandoverReceiveFragment_.FragmentBuilder_();
  }

  @SuppressWarnings("unchecked")
  public <T> T getBean(Class<T> beanClass) {
    return (T) beans_.get(beanClass);
  }

  public <T> void putBean(Class<T> beanClass, T bean) {
    beans_.put(beanClass, bean);
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // Each cast assumes the layout's view type for that id; a missing id leaves the field null and
    // skips its listener below.
    receiveTicketMainLayout = ((ConstraintLayout) hasViews.internalFindViewById(R.id.cl_receive_ticket_main));
    handoverId = ((SerialCodeEditText) hasViews.internalFindViewById(R.id.kabu_handover_receive_id_field));
    showIdFieldError = ((TableRow) hasViews.internalFindViewById(R.id.kabu_handover_receive_id_error));
    handoverPin = ((EditText) hasViews.internalFindViewById(R.id.kabu_handover_receive_pin_field));
    showPinFieldError = ((TableRow) hasViews.internalFindViewById(R.id.kabu_handover_receive_pin_error));
    nextButton = ((Button) hasViews.internalFindViewById(R.id.tv_kabu_go_to_verify_info_screen));
    if (nextButton != null) {
      nextButton.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          KabuAccountHandoverReceiveFragment_.this.clickGoToVerifyInfoScreen();
        }

      }
      );
    }
    if (receiveTicketMainLayout != null) {
      receiveTicketMainLayout.setOnTouchListener(new View.OnTouchListener() {


        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          // The parent's boolean goes back to Android: true marks the touch as consumed, false
          // lets normal touch handling continue.
          return onReceiveTicketScreenMainContent(view, motionEvent);
        }

      }
      );
    }
    if (handoverPin != null) {
      handoverPin.setOnFocusChangeListener(new View.OnFocusChangeListener() {


        @Override
        public void onFocusChange(View view, boolean hasFocus) {
          // Forwarded on both gaining and losing focus; hasFocus tells the parent which one
          // happened.
          KabuAccountHandoverReceiveFragment_.this.onPinFieldFocusChange(view, hasFocus);
        }

      }
      );
    }
    // Runs after all fields and listeners are set, so afterView can rely on them.
    afterView();
  }

  void getHandoverTickets() {
    // Returns immediately; the parent's getHandoverTickets runs later on a BackgroundExecutor
    // worker thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          KabuAccountHandoverReceiveFragment_.super.getHandoverTickets();
        } catch (Throwable e) {
          // Any throwable is sent to the default uncaught-exception handler rather than vanishing
          // in the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<KabuAccountHandoverReceiveFragment_.FragmentBuilder_, KabuAccountHandoverReceiveFragment> {


    @Override
    public KabuAccountHandoverReceiveFragment build() {
      // Returns the subclass so the lifecycle overrides above run; with no setters, only whatever
      // the base FragmentBuilder holds is passed as arguments.
      KabuAccountHandoverReceiveFragment_ fragment_ = new KabuAccountHandoverReceiveFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

  }

}
