/*
 * Subclass that builds the fragment from arguments, injects its helpers and views, and moves
 * selected methods onto other threads. FragmentBuilder_ stores shopName, shopId and hasReservation
 * in the argument Bundle, and init_ reads them back during onCreate. onViewCreated triggers
 * onViewChanged, which binds the views, attaches the button click handler and then calls
 * afterViews. The wait-info and reservation requests are started through BackgroundExecutor, while
 * initSelectNumberView and setWaitInfo are posted to the UI thread because they touch views.
 */
package jp.co.garnetia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper_;
import jp.co.garnetia.service.KuraApiErrorHelper_;
import jp.co.garnetia.service.KuraApiHelper_;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.ReservationUtil_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ReserveShopExternalFragment_
  extends ReserveShopExternalFragment
  implements BeanHolder, HasViews, OnViewChangedListener
{
  /**
   * Argument keys shared by FragmentBuilder_ when writing and injectFragmentArguments_ when
   * reading; both use these same strings.
   */
  public static final String HAS_RESERVATION_ARG = "hasReservation";
  public static final String SHOP_ID_ARG = "shopId";
  public static final String SHOP_NAME_ARG = "shopName";
  /**
   * Null before onCreateView and after onDestroyView; during those periods internalFindViewById
   * returns null.
   */
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  private final Map<Class<?>, Object> beans_ = new HashMap<>();
  
  public static FragmentBuilder_ builder()
  {
    return new FragmentBuilder_();
  }
  
  public <T extends View> T internalFindViewById(int id)
  {
    if (this.contentView_ == null) {
      return null;
    }
    return this.contentView_.findViewById(id);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    // The notifier is swapped in temporarily so that registerOnViewChangedListener inside init_
    // attaches to this fragment's own notifier. The previous notifier is restored after
    // super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(this.onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (this.contentView_ == null) {
      // Used only when the superclass supplies no view. attachToRoot is false because the fragment
      // manager adds the returned view to the container itself.
      this.contentView_ = inflater.inflate(R.layout.fragment_reserve_shop_external, container, false);
    }
    return this.contentView_;
  }
  
  public void onDestroyView()
  {
    super.onDestroyView();
    // These references are dropped along with the old view hierarchy. onViewChanged binds fresh
    // ones the next time a view is created.
    this.contentView_ = null;
    this.sp_select_external_reservation_num = null;
    this.tv_shop_name = null;
    this.tv_reservation_wait_time = null;
    this.tv_reservation_wait_number = null;
    this.tv_reservation_person_number = null;
    this.tv_external_reservation_status = null;
    this.iv_btn_shop_fav = null;
  }
  
  private void init_(Bundle savedInstanceState)
  {
    // kuraPrefs is static, so each fragment creation replaces the instance shared by all
    // instances.
    kuraPrefs = new KuraPreference_(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // The helpers are fetched after the arguments are injected, and each receives this fragment as
    // the second argument.
    this.mApiHelper = KuraApiHelper_.getInstance_(getActivity(), this);
    this.mErrorHelper = KuraApiErrorHelper_.getInstance_(getActivity(), this);
    this.mDialogHelper = DialogHelper_.getInstance_(getActivity(), this);
    this.resrUtil = ReservationUtil_.getInstance_(getActivity(), this);
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged only once the view exists, so the lookups in it can find the views.
    this.onViewChangedNotifier_.notifyViewChanged(this);
  }
  
  public <T> T getBean(Class<T> key)
  {
    // Unchecked cast; returns null for a class that was never stored.
    return (T) this.beans_.get(key);
  }
  
  public <T> void putBean(Class<T> key, T value)
  {
    this.beans_.put(key, value);
  }
  
  public void onViewChanged(HasViews hasViews)
  {
    this.sp_select_external_reservation_num = ((Spinner)hasViews.internalFindViewById(R.id.sp_select_external_reservation_num));
    this.tv_shop_name = ((TextView)hasViews.internalFindViewById(R.id.tv_shop_name));
    this.tv_reservation_wait_time = ((TextView)hasViews.internalFindViewById(R.id.tv_reservation_wait_time));
    this.tv_reservation_wait_number = ((TextView)hasViews.internalFindViewById(R.id.tv_reservation_wait_number));
    this.tv_reservation_person_number = ((TextView)hasViews.internalFindViewById(R.id.tv_reservation_person_number));
    this.tv_external_reservation_status = ((TextView)hasViews.internalFindViewById(R.id.tv_external_reservation_status));
    this.iv_btn_shop_fav = ((ImageView)hasViews.internalFindViewById(R.id.iv_btn_shop_fav));
    // The click handler is attached only when the layout contains the button.
    if (this.iv_btn_shop_fav != null) {
      this.iv_btn_shop_fav.setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View view)
        {
          ReserveShopExternalFragment_.this.iv_btn_shop_fav();
        }
      });
    }
    // Called after every view binding, so a recreated view reloads the wait info.
    afterViews();
  }
  
  private void injectFragmentArguments_()
  {
    Bundle arguments = getArguments();
    if (arguments != null)
    {
      if (arguments.containsKey("shopName")) {
        this.shopName = arguments.getString("shopName");
      }
      if (arguments.containsKey("shopId")) {
        this.shopId = arguments.getString("shopId");
      }
      if (arguments.containsKey("hasReservation")) {
        // Read as a Serializable to match putSerializable in the builder; when the key is absent
        // the field stays null.
        this.hasReservation = ((Boolean)arguments.getSerializable("hasReservation"));
      }
    }
  }
  
  void initSelectNumberView()
  {
    // Callbacks from getReservationExternalWaitTime can arrive off the main thread, so the spinner
    // setup is handed to the UI thread.
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        ReserveShopExternalFragment_.super.initSelectNumberView();
      }
    }, 0L);
  }
  
  void setWaitInfo()
  {
    UiThreadExecutor.runTask("", new Runnable()
    {
      public void run()
      {
        ReserveShopExternalFragment_.super.setWaitInfo();
      }
    }, 0L);
  }
  
  void getReservationExternalWaitTime()
  {
    // The request setup, including showLoadingDialog, runs as a background task. An exception
    // thrown there is passed to the default uncaught handler instead of being lost.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ReserveShopExternalFragment_.super.getReservationExternalWaitTime();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  void createExternalReservation()
  {
    // Same background routing as the wait-info request. It is reached from the confirm dialog's
    // positive button.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "")
    {
      public void execute()
      {
        try
        {
          ReserveShopExternalFragment_.super.createExternalReservation();
        }
        catch (Throwable e)
        {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }
  
  public static class FragmentBuilder_
    extends FragmentBuilder<FragmentBuilder_, ReserveShopExternalFragment>
  {
    public ReserveShopExternalFragment build()
    {
      // Returns the subclass so that injection and view binding happen, even though the declared
      // type is the base fragment.
      ReserveShopExternalFragment_ fragment_ = new ReserveShopExternalFragment_();
      fragment_.setArguments(this.args);
      return fragment_;
    }
    
    public FragmentBuilder_ hasReservation(Boolean hasReservation)
    {
      // Stored as a Serializable Boolean so that null can be passed and later read back by
      // injectFragmentArguments_.
      this.args.putSerializable("hasReservation", hasReservation);
      return this;
    }
    
    public FragmentBuilder_ shopId(String shopId)
    {
      this.args.putString("shopId", shopId);
      return this;
    }
    
    public FragmentBuilder_ shopName(String shopName)
    {
      this.args.putString("shopName", shopName);
      return this;
    }
  }
}
