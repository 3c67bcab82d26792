/*
 * Shows a shop's current waiting status and lets the user pick a party size and request a place in
 * the queue. afterViews starts getReservationExternalWaitTime; both callbacks rebuild the
 * party-size spinner and then call setWaitInfo, which renders from mInfo. The spinner position
 * becomes mSelectedNumber, and the pair mSelectedNumber > 0 and mInfo != null is what both
 * setReservationButton and the click handler use to allow a reservation. The positive button on
 * the confirm dialog sends createExternalReservation. On success a finish dialog appears, and its
 * positive button shows a one-time review dialog and switches the activity to tab 2.
 */
package jp.co.garnetia.fragment;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import jp.co.garnetia.MainActivity;
import jp.co.garnetia.R;
import jp.co.garnetia.helper.DialogHelper;
import jp.co.garnetia.helper.KuraGAHelper;
import jp.co.garnetia.model.api.ExternalReservationResponse;
import jp.co.garnetia.model.api.WaitInfoResponse;
import jp.co.garnetia.service.KuraApiErrorHelper;
import jp.co.garnetia.service.KuraApiHelper;
import jp.co.garnetia.util.KuraPreference_;
import jp.co.garnetia.util.LogUtil;
import jp.co.garnetia.util.ReservationUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReserveShopExternalFragment
  extends Fragment
  implements AlertDialogFragment.OnAlertDialogClickListener
{
  /**
   * Default returned by getFirstReservationStatus when the preference key has never been written,
   * meaning the review dialog has not yet been shown.
   */
  public static final int PREFERENCE_INIT = 0;
  public static final int PREFERENCE_RESERVATION_COMPLETED = 1;
  /**
   * The same text is written out literally in iv_btn_shop_fav and onDialogClick, so those literals
   * must stay equal to this value for the confirm flow to work.
   */
  private static final String RESERVATION_CONFIRM_DIALOG_TAG = "reservationConfirmDialog";
  private static final String RESERVATION_FINISH_DIALOG_TAG = "reservationFinishDialog";
  static KuraPreference_ kuraPrefs;
  Boolean hasReservation;
  ImageView iv_btn_shop_fav;
  KuraApiHelper mApiHelper;
  DialogHelper mDialogHelper;
  KuraApiErrorHelper mErrorHelper;
  /**
   * Stays null until a wait-info response is parsed through every getter. While it is null,
   * setWaitInfo shows the error text and a reservation cannot be started.
   */
  private WaitInfoResponse.Waiting_infos.Waiting_info mInfo;
  /**
   * Holds the spinner position, not the item text, and it is used directly as the party size.
   * Position 0 counts as no choice: position 3 shows "3名" and is sent as "3".
   */
  private int mSelectedNumber;
  ReservationUtil resrUtil;
  String shopId;
  String shopName;
  private int statusCode;
  Spinner sp_select_external_reservation_num;
  TextView tv_external_reservation_status;
  TextView tv_reservation_person_number;
  TextView tv_reservation_wait_number;
  TextView tv_reservation_wait_time;
  TextView tv_shop_name;
  
  void afterViews()
  {
    getReservationExternalWaitTime();
  }
  
  void getReservationExternalWaitTime()
  {
    this.mDialogHelper.showLoadingDialog();
    // Uses the shopId injected from the fragment arguments.
    final Call<WaitInfoResponse> resCall = this.mApiHelper.getWaitInfo(this.shopId);
    resCall.enqueue(new Callback<WaitInfoResponse>()
    {
      public void onFailure(Call<WaitInfoResponse> call, Throwable throwable)
      {
        LogUtil.i(throwable.toString());
        ReserveShopExternalFragment.this.mDialogHelper.hideLoadingDialog();
        // The spinner is built even when the request fails. mInfo is not changed here, so on a
        // first load it stays null and setWaitInfo shows the error text.
        ReserveShopExternalFragment.this.initSelectNumberView();
        ReserveShopExternalFragment.this.setWaitInfo();
      }
      
      public void onResponse(Call<WaitInfoResponse> call, Response<WaitInfoResponse> response)
      {
        ReserveShopExternalFragment.this.mDialogHelper.hideLoadingDialog();
        ReserveShopExternalFragment.this.initSelectNumberView();
        if ((response.isSuccessful()) && (response.body() != null))
        {
          LogUtil.e(response.body().toString());
          try
          {
            // Any exception in this getter chain, such as a null intermediate object, is
            // swallowed. mInfo then keeps its earlier value, which is null on a first load.
            ReserveShopExternalFragment.this.mInfo = response.body().getItems().getWaitingInfos().getWaitingInfo();
          }
          catch (Exception e) {}
        }
        else
        {
          // Unsuccessful or empty responses are passed to the error helper together with the call
          // and this callback.
          ReserveShopExternalFragment.this.mErrorHelper.errorCheck(response, resCall, this);
        }
        // Runs after both branches, so the status area is rendered on every response.
        ReserveShopExternalFragment.this.setWaitInfo();
      }
    });
  }
  
  void initSelectNumberView()
  {
    this.tv_shop_name.setText(this.shopName);
    String[] numbers = getResources().getStringArray(R.array.external_reservation_num);
    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, numbers);
    this.sp_select_external_reservation_num.setAdapter(adapter);
    this.sp_select_external_reservation_num.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        // Every selection re-evaluates the reservation button image, so a choice at position 0
        // switches it back to the disabled image.
        ReserveShopExternalFragment.this.mSelectedNumber = position;
        ReserveShopExternalFragment.this.tv_reservation_person_number.setText(ReserveShopExternalFragment.this.mSelectedNumber + "名");
        ReserveShopExternalFragment.this.setReservationButton();
      }
      
      public void onNothingSelected(AdapterView<?> parent)
      {
        // Leaves mSelectedNumber at its last value and only refreshes the button.
        ReserveShopExternalFragment.this.setReservationButton();
      }
    });
  }
  
  void setWaitInfo()
  {
    if (this.mInfo != null) {
      // A negative waiting count matches neither branch, so the wait texts keep whatever they
      // showed before.
      if (this.mInfo.getWaiting_number() > 0)
      {
        this.tv_reservation_wait_time.setText(this.mInfo.getWaiting_time() + "分");
        this.tv_reservation_wait_number.setText(this.mInfo.getWaiting_number() + "組");
      }
      else if (this.mInfo.getWaiting_number() == 0)
      {
        this.tv_reservation_wait_time.setText(getString(R.string.text_no_wait));
        this.tv_reservation_wait_number.setText(getString(R.string.text_no_wait));
      }
    }
    else
    {
      // 0 is View.VISIBLE. Nothing in this class hides the status text again once it has been
      // shown.
      this.tv_external_reservation_status.setVisibility(0);
      this.tv_external_reservation_status.setText(getString(R.string.text_wait_error));
    }
  }
  
  void setReservationButton()
  {
    if ((this.mSelectedNumber > 0) && (this.mInfo != null)) {
      // The image only reflects state; clicks are gated separately by the same condition in
      // iv_btn_shop_fav.
      this.iv_btn_shop_fav.setImageResource(R.drawable.reserve_btn_reserve);
    } else {
      this.iv_btn_shop_fav.setImageResource(R.drawable.reserve_btn_reserve_disabled);
    }
  }
  
  void iv_btn_shop_fav()
  {
    // This check is what actually blocks a reservation, because the view stays clickable while it
    // shows the disabled image.
    if ((this.mSelectedNumber > 0) && (this.mInfo != null))
    {
      // Example: with 2 selected, the message reads "2名様で受付します。…", using the same count that is
      // sent to the API.
      String message = this.mSelectedNumber + "名様で受付します。\nよろしいですか？";
      this.mDialogHelper.buildAlertDialog(getString(R.string.ttl_wait_reserve_confirm), message, getString(R.string.dialog_default_ok2), null, getString(R.string.dialog_default_cancel2));
      this.mDialogHelper.showAlertDialog(this, "reservationConfirmDialog");
    }
  }
  
  void createExternalReservation()
  {
    this.mDialogHelper.showLoadingDialog();
    // The party size is sent as the decimal string of the spinner position.
    final Call<ExternalReservationResponse> resCall = this.mApiHelper.externalReceive(this.shopId, String.valueOf(this.mSelectedNumber));
    resCall.enqueue(new Callback<ExternalReservationResponse>()
    {
      public void onFailure(Call<ExternalReservationResponse> call, Throwable throwable)
      {
        LogUtil.i(throwable.toString());
        // A transport failure only hides the loading dialog; the user sees no message and can tap
        // again.
        ReserveShopExternalFragment.this.mDialogHelper.hideLoadingDialog();
      }
      
      public void onResponse(Call<ExternalReservationResponse> call, Response<ExternalReservationResponse> response)
      {
        ReserveShopExternalFragment.this.mDialogHelper.hideLoadingDialog();
        if ((response.isSuccessful()) && (response.body() != null) && (response.body().getResponse() != null))
        {
          // The reserve value from the response is given to resrUtil before the finish dialog is
          // built and shown.
          ReserveShopExternalFragment.this.resrUtil.hasReservation(response.body().getResponse().getReserve());
          ReserveShopExternalFragment.this.mDialogHelper.buildAlertDialogFromId("INFO_COMPLETE_EXTERNAL_DIALOG_RESERVATION");
          ReserveShopExternalFragment.this.mDialogHelper.showAlertDialog(ReserveShopExternalFragment.this, "reservationFinishDialog");
          // The analytics event carries shopId as its last argument; the failure path below sends
          // the matching failure event.
          KuraGAHelper.sendGAEvent(ReserveShopExternalFragment.this.getActivity(), "user_action_reservationSuccess", "Reservation", "kuraApp.makeReservationSuccess", "順番待ち予約", ReserveShopExternalFragment.this.shopId);
        }
        else
        {
          ReserveShopExternalFragment.this.mErrorHelper.errorCheck(response, resCall, this);
          KuraGAHelper.sendGAEvent(ReserveShopExternalFragment.this.getActivity(), "user_action_reservationFailure", "Reservation", "kuraApp.makeReservationFailure", "順番待ち予約", ReserveShopExternalFragment.this.shopId);
        }
      }
    });
  }
  
  public void onDialogClick(int which, String tag)
  {
    switch (which)
    {
    default: 
      break;
    // Other buttons and dismissals do nothing.
    case DialogInterface.BUTTON_POSITIVE: 
      // The confirm tag starts the request. The finish tag ends the flow by going to tab 2.
      if (("reservationConfirmDialog".equals(tag)) && (which == DialogInterface.BUTTON_POSITIVE))
      {
        createExternalReservation();
      }
      else if (("reservationFinishDialog".equals(tag)) && (which == DialogInterface.BUTTON_POSITIVE))
      {
        // The review dialog appears only on the first completed reservation. Writing
        // PREFERENCE_RESERVATION_COMPLETED afterwards means later completions skip it.
        if (getFirstReservationStatus() == PREFERENCE_INIT)
        {
          FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
          // Added over R.id.over_view and put on the back stack, so Back removes it.
          transaction.add(R.id.over_view, new ReviewDialogFragment());
          transaction.addToBackStack(null);
          transaction.commit();
          setFirstReservationStatus(PREFERENCE_RESERVATION_COMPLETED);
        }
        ((MainActivity)getActivity()).gotoTab(2);
      }
      break;
    }
  }
  
  private void setFirstReservationStatus(int status)
  {
    // Mode 0 is Context.MODE_PRIVATE. getPreferences is scoped to the hosting activity, so this
    // flag lasts across fragment instances and app restarts.
    getActivity().getPreferences(0).edit().putInt("firstReservationStatus", status).apply();
  }
  
  private int getFirstReservationStatus()
  {
    return getActivity().getPreferences(0).getInt("firstReservationStatus", PREFERENCE_INIT);
  }
}
