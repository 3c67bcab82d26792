/*
 * Plugs KabuAccountHandoverFragment into the AndroidAnnotations lifecycle. During onCreate it
 * reads the hasTicket and loginStatus arguments and obtains the dialog, API and user helpers. It
 * then inflates the handover layout, binds three layouts and two click targets, and calls
 * afterViews. A per-instance OnViewChangedNotifier is installed while onCreate runs, so the
 * registration made in init_ lands on it; onViewCreated later fires that notifier, which calls
 * back onViewChanged. getHandoverInfo is overridden so the parent's version runs on a
 * BackgroundExecutor thread, and the nested builder stores arguments under the same keys the
 * fragment reads back.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.UserHelper_;
import jp.co.garnetia.service.KuraApiHelper_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuAccountHandoverFragment_ extends KabuAccountHandoverFragment implements BeanHolder, HasViews, OnViewChangedListener {

  /**
   * Bundle key shared by the builder's hasTicket setter and injectFragmentArguments_; both sides
   * must use the same string or the value is never read back.
   */
  public static final String HAS_TICKET_ARG = "hasTicket";

  public static final String LOGIN_STATUS_ARG = "loginStatus";

  /**
   * Root view returned from onCreateView; it is null before that call and after onDestroyView,
   * which is exactly when internalFindViewById yields null.
   */
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Beans stored through putBean, keyed by their class; a second put for the same class replaces
   * the first, and getBean returns null for a class never put.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current so it can be restored once
    // super.onCreate returns; registerOnViewChangedListener inside init_ attaches to whichever
    // notifier is current, which here is this fragment's own.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // init_ runs before super.onCreate, so the argument fields and the three helpers are already
    // set when the parent's onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) (contentView_ == null? null: contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A view returned by the parent takes precedence; the layout is inflated only when that is
    // null, with attachToRoot false because the fragment manager adds the view to the container
    // itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_kabu_account_handover, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the root and the bound layouts releases the destroyed view hierarchy while the
    // fragment object may live on; onViewChanged binds them again when a new view is created.
    contentView_ = null;
    loginScreenTransferText = null;
    logoutScreenTransferText = null;
    containerTransferView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mUserHelper = UserHelper_.getInstance_(getActivity(), this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Must follow super.onViewCreated; it calls onViewChanged on this fragment because init_
    // registered it with this notifier.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static KabuAccountHandoverFragment_.FragmentBuilder_ builder() {
    return new KabuAccountHandoverFragment_.FragmentBuilder_();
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
    // An id missing from the layout leaves its field null; the two click targets below get
    // listeners only when found.
    loginScreenTransferText = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_kabu_handover_is_login));
    logoutScreenTransferText = ((LinearLayout) hasViews.internalFindViewById(R.id.ll_kabu_handover_is_logout));
    containerTransferView = ((LinearLayout) hasViews.internalFindViewById(R.id.container1));
    View viewClickId = hasViews.internalFindViewById(R.id.tv_kabu_transfer_account_info);
    View viewClickId_ = hasViews.internalFindViewById(R.id.tv_kabu_receive_account_info);
    if (viewClickId != null) {
      viewClickId.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          KabuAccountHandoverFragment_.this.clickTransferAccountInfo();
        }

      }
      );
    }
    if (viewClickId_ != null) {
      viewClickId_.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          KabuAccountHandoverFragment_.this.clickReceiveAccountInfoDialog();
        }

      }
      );
    }
    // Called last so afterViews sees every field bound above.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Each field is set only when its key is present, so an argument the builder never supplied
      // keeps the field's default; a null Bundle leaves both untouched.
      if (args_.containsKey(HAS_TICKET_ARG)) {
        hasTicket = args_.getBoolean(HAS_TICKET_ARG);
      }
      if (args_.containsKey(LOGIN_STATUS_ARG)) {
        loginStatus = args_.getInt(LOGIN_STATUS_ARG);
      }
    }
  }

  void getHandoverInfo() {
    // Returns at once; the parent's getHandoverInfo runs later on a BackgroundExecutor thread
    // rather than the caller's.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          KabuAccountHandoverFragment_.super.getHandoverInfo();
        } catch (Throwable e) {
          // Anything thrown, errors included, is passed to the default uncaught-exception handler
          // instead of being lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  /**
   * Example: builder().hasTicket(true).loginStatus(2).build() yields a
   * KabuAccountHandoverFragment_ whose arguments hold true and 2, which injectFragmentArguments_
   * copies into hasTicket and loginStatus during onCreate.
   */
  public static class FragmentBuilder_
      extends FragmentBuilder<KabuAccountHandoverFragment_.FragmentBuilder_, KabuAccountHandoverFragment> {


    @Override
    public KabuAccountHandoverFragment build() {
      KabuAccountHandoverFragment_ fragment_ = new KabuAccountHandoverFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public KabuAccountHandoverFragment_.FragmentBuilder_ hasTicket(boolean hasTicket) {
      args.putBoolean(HAS_TICKET_ARG, hasTicket);
      return this;
    }

    public KabuAccountHandoverFragment_.FragmentBuilder_ loginStatus(int loginStatus) {
      args.putInt(LOGIN_STATUS_ARG, loginStatus);
      return this;
    }

  }

}
