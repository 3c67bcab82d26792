/*
 * Plugs KabuAccountHandoverTransferFragment into the AndroidAnnotations lifecycle. onCreate builds
 * a KuraPreference_ for the activity and copies the id and pin arguments into fields. onCreateView
 * inflates the transfer layout, and onViewChanged binds two text views and the main layout, hooks
 * the copy icon to copyHandoverTransferInfo and calls afterViews. A per-instance
 * OnViewChangedNotifier, installed only while init_ and super.onCreate run, is what onViewCreated
 * later fires. The builder writes id and pin into the arguments Bundle under the keys the fragment
 * reads back.
 */
package jp.co.garnetia.fragment.kabu;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.util.KuraPreference_;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class KabuAccountHandoverTransferFragment_
    extends KabuAccountHandoverTransferFragment
    implements BeanHolder, HasViews, OnViewChangedListener {

  public static final String ID_ARG = "id";

  public static final String PIN_ARG = "pin";

  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  /**
   * Class-keyed bean store; putBean overwrites an existing entry and getBean returns null when
   * none exists.
   */
  private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Swapping in this fragment's notifier makes the registration in init_ target it; the old one
    // is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Preferences and arguments are in place before the parent's onCreate runs.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T internalFindViewById(int id) {
    return (T) (contentView_ == null ? null : contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState
  ) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates only when the parent returns no view; attachToRoot is false since the fragment
    // manager adds the view to the container.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_kabu_account_handover_transfer, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Clearing the bound views lets the destroyed hierarchy be released; onViewChanged binds them
    // again for the next view.
    contentView_ = null;
    handover_transfer_id = null;
    handover_transfer_pin = null;
    main = null;
  }

  private void init_(Bundle savedInstanceState) {
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged on this fragment once the parent's onViewCreated is done.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static KabuAccountHandoverTransferFragment_.FragmentBuilder_ builder() {
    return new KabuAccountHandoverTransferFragment_.FragmentBuilder_();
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
    handover_transfer_id = ((TextView) hasViews.internalFindViewById(R.id.kabu_handover_transfer_id));
    handover_transfer_pin = ((TextView) hasViews.internalFindViewById(R.id.kabu_handover_transfer_pin));
    main = ((CoordinatorLayout) hasViews.internalFindViewById(R.id.main_view));
    View viewClickId = hasViews.internalFindViewById(R.id.iv_kabu_copy_info);
    // The copy listener is attached only when the icon exists in the layout.
    if (viewClickId != null) {
      viewClickId.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          KabuAccountHandoverTransferFragment_.this.copyHandoverTransferInfo();
        }

      }
      );
    }
    // Runs after the three fields and the listener are set.
    afterViews();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // A key absent from the arguments leaves the field's default value untouched, and a null
      // Bundle skips both.
      if (args_.containsKey(ID_ARG)) {
        id = args_.getString(ID_ARG);
      }
      if (args_.containsKey(PIN_ARG)) {
        pin = args_.getString(PIN_ARG);
      }
    }
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<KabuAccountHandoverTransferFragment_.FragmentBuilder_, KabuAccountHandoverTransferFragment> {


    @Override
    public KabuAccountHandoverTransferFragment build() {
      // The arguments are attached before the fragment is returned, so they are available when
      // onCreate runs.
      KabuAccountHandoverTransferFragment_ fragment_ = new KabuAccountHandoverTransferFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Example: builder().id(a).pin(b).build() stores a and b under "id" and "pin", and
     * injectFragmentArguments_ copies them into the id and pin fields.
     */
    public KabuAccountHandoverTransferFragment_.FragmentBuilder_ id(String id) {
      args.putString(ID_ARG, id);
      return this;
    }

    public KabuAccountHandoverTransferFragment_.FragmentBuilder_ pin(String pin) {
      args.putString(PIN_ARG, pin);
      return this;
    }

  }

}
