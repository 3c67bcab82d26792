/*
 * Plugs KabuAccountHandoverVerificationFragment into the AndroidAnnotations lifecycle. onCreate
 * builds a KuraPreference_, copies the id, pin and tickets arguments into fields, and obtains the
 * dialog, API and UUID helpers. onCreateView inflates the verification layout. onViewChanged binds
 * the ID and PIN texts, the ticket RecyclerView and the no-ticket text, hooks the register button
 * to clickActivateTicketHandover and calls afterViews. A per-instance OnViewChangedNotifier,
 * swapped in during onCreate and fired from onViewCreated, drives that binding.
 * activateTicketHandover is overridden so the parent's version runs on a BackgroundExecutor
 * thread, and the builder carries id, pin and a serializable ticket response.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.helper.KabuUUIDHelper_;
import jp.co.garnetia.model.api.TicketHandoverInfoResponse;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuAccountHandoverVerificationFragment_
    extends KabuAccountHandoverVerificationFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String ID_ARG = "id";

  public static final String PIN_ARG = "pin";

  /**
   * Key for the ticket response, written with putSerializable by the builder and read with
   * getSerializable in injectFragmentArguments_.
   */
  public static final String TICKETS_ARG = "tickets";

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Bean store keyed by class; later puts replace earlier ones, and absent classes read back as
   * null.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The fragment's own notifier is current while init_ registers the listener; the previous one
    // is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Preferences, arguments and helpers are all set before the parent's onCreate executes.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before onCreateView and after onDestroyView, so lookups outside that window find
    // nothing.
    return (T) (contentView_ == null ? null : contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Reached only when the parent returns null; attachToRoot is false because the fragment
      // manager attaches the view.
      contentView_ = inflater.inflate(R.layout.fragment_kabu_account_handover_verification, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Dropping the view references, including the RecyclerView, frees the old hierarchy;
    // onViewChanged rebinds them for a new view.
    contentView_ = null;
    handoverIdText = null;
    handoverPinText = null;
    ticketListView = null;
    noTicketView = null;
  }

  private void init_(Bundle savedInstanceState) {
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    mKabuUUIDHelper = KabuUUIDHelper_.getInstance_(getActivity(), this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged on this fragment after the parent's onViewCreated.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static KabuAccountHandoverVerificationFragment_.FragmentBuilder_ builder() {
    return new KabuAccountHandoverVerificationFragment_.FragmentBuilder_();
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
    handoverIdText = ((TextView) hasViews.internalFindViewById(R.id.kabu_handover_receive_id_text));
    handoverPinText = ((TextView) hasViews.internalFindViewById(R.id.kabu_handover_receive_pin_text));
    // A missing id leaves its field null; the register listener below is attached only when its
    // view is found.
    ticketListView = ((RecyclerView) hasViews.internalFindViewById(R.id.kabu_handover_receive_ticket_list));
    noTicketView = ((TextView) hasViews.internalFindViewById(R.id.kabu_handover_only_history));
    View viewClickId = hasViews.internalFindViewById(R.id.tv_kabu_register_account_info);
    if (viewClickId != null) {
      viewClickId.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          KabuAccountHandoverVerificationFragment_.this.clickActivateTicketHandover();
        }

      }
      );
    }
    // Called after every field and listener is in place.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      if (args_.containsKey(ID_ARG)) {
        // Fields change only for keys that are present, so absent arguments keep their defaults,
        // and a null Bundle changes nothing.
        id = args_.getString(ID_ARG);
      }
      if (args_.containsKey(PIN_ARG)) {
        pin = args_.getString(PIN_ARG);
      }
      if (args_.containsKey(TICKETS_ARG)) {
        // getSerializable returns a Serializable, so a cast is needed; a value of any other type
        // stored under this key would throw ClassCastException here.
        tickets = ((TicketHandoverInfoResponse) args_.getSerializable(TICKETS_ARG));
      }
    }
  }

  void activateTicketHandover() {
    // Returns at once; the parent's activateTicketHandover runs later on a BackgroundExecutor
    // thread.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          KabuAccountHandoverVerificationFragment_.super.activateTicketHandover();
        } catch (Throwable e) {
          // Any throwable goes to the default uncaught-exception handler instead of being
          // swallowed by the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<KabuAccountHandoverVerificationFragment_.FragmentBuilder_, KabuAccountHandoverVerificationFragment> {


    @Override
    public KabuAccountHandoverVerificationFragment build() {
      KabuAccountHandoverVerificationFragment_ fragment_ = new KabuAccountHandoverVerificationFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public KabuAccountHandoverVerificationFragment_.FragmentBuilder_ id(String id) {
      args.putString(ID_ARG, id);
      return this;
    }

    public KabuAccountHandoverVerificationFragment_.FragmentBuilder_ pin(String pin) {
      args.putString(PIN_ARG, pin);
      return this;
    }

    public KabuAccountHandoverVerificationFragment_.FragmentBuilder_ tickets(TicketHandoverInfoResponse tickets) {
      // putSerializable accepts the response because TicketHandoverInfoResponse is Serializable;
      // injectFragmentArguments_ reads it back under the same key with a cast.
      args.putSerializable(TICKETS_ARG, tickets);
      return this;
    }

  }

}
