/*
 * Shows a shop popup on the map with reservation, takeout and delivery actions, and fills its
 * labels and buttons from asynchronous API calls. onViewCreated binds the views, creates the
 * helpers and shows a loading dialog. For a logged-in user with a live API it first fetches the
 * user's reservation, whose callback then runs initViews; otherwise initViews runs at once.
 * initViews starts the takeout/delivery request and the nearest-reservation-time request, and only
 * the latter, or the API-down branch, hides the loading dialog. Each action handler first calls
 * the activity's back handling, then routes by login state to login, email authentication,
 * call-name registration or the target screen.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.google.gson.JsonObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import jp.co.garnetia.MainActivity
import jp.co.garnetia.R
import jp.co.garnetia.data.KuraPreference
import jp.co.garnetia.di.SharedPrefsProvider
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_
import jp.co.garnetia.helper.ShopDialogHelper
import jp.co.garnetia.helper.ShopDialogHelper_
import jp.co.garnetia.helper.UserHelper
import jp.co.garnetia.helper.UserHelper_
import jp.co.garnetia.helper.UserType
import jp.co.garnetia.model.api.AppInformationResponse
import jp.co.garnetia.model.api.CreateResponse
import jp.co.garnetia.model.api.ReservationResponse
import jp.co.garnetia.model.api.TakeoutOrderInfoResponse
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.util.KuraApplication
import jp.co.garnetia.util.LogUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Takes the shop id, the shop name and whether the popup sits on the home screen. shopId feeds the
 * per-shop API calls and the shop-related destinations, and isOnHomeScreen only decides whether a
 * background tap closes the popup.
 */
class SearchClickFragment
/**
 * Constructor.
 */
(private val shopId: String?, private val shopName: String?, private val isOnHomeScreen: Boolean) : Fragment(), View.OnClickListener, AlertDialogFragment.OnAlertDialogClickListener {

  // These helpers are created in initializeAttributes and stay null until onViewCreated has run
  // it; every `!!` access below relies on that order.
  private var mApiHelper: KuraApiHelper? = null
  private var mErrorHelper: KuraApiErrorHelper<*>? = null
  private var mNavigationHelper: NavigationHelper? = null
  private var mShopDialogHelper: ShopDialogHelper? = null

  // Host activity captured at view creation. The API callbacks read strings through it and cast it
  // to MainActivity to pass on the reservation state.
  private var mActivity: Activity? = null
  private var mFragmentManager: FragmentManager? = null

  /* UI Components */
  /**
   * Layout holding Holiday message.
   */
  private var mHolidayMessageLayout: LinearLayout? = null
  /**
   * Layout holding nearest time of reservation.
   */
  private var mNearestReservationTimeLayout: LinearLayout? = null
  /**
   * Layout holding reservation closed message.
   */
  private var mNearestReservationCloseLayout: LinearLayout? = null

  private var mShopName: TextView? = null
  private var mNearestReservationTime: TextView? = null
  private var mNearestReservationClose: TextView? = null
  private var mReservationButton: ImageView? = null
  private var mTakeoutButton: ImageView? = null
  private var mDeliveryButton: ImageView? = null
  private var mTakeoutMessage: TextView? = null
  private var mDeliveryMessage: TextView? = null
  private var btnDetails: ImageView? = null
  private var btnClose: ImageView? = null
  private var rlModalWrapper: RelativeLayout? = null

  private var mUserHelper: UserHelper? = null
  private var info: AppInformationResponse? = null

  /**
   * Helper class for dialog.
   */
  private var mDialogHelper: DialogHelper? = null

  // True only after getReservationAllShop finds a reservation with a non-zero id. It is reset to
  // false on each view creation and passed on to the reservation input screen.
  private var mHasReservation: Boolean = false

  /**
   * {@inheritDoc}
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_shop_map_modal, container, false)
  }

  /**
   * {@inheritDoc}
   */
  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // initializeAttributes must run first, because it creates mDialogHelper and mUserHelper, which
    // the next lines dereference with `!!`.
    initializeAttributes(view)
    mDialogHelper!!.showLoadingDialog()

    // On this branch initViews is deferred: getReservationAllShop calls it after each response or
    // failure, so the popup content loads only once the reservation lookup has answered.
    if (mUserHelper!!.userType != UserType.NOTLOGIN && kuraPrefs.isApiAlive) {
      getReservationAllShop()
    } else {
      initViews()
    }
    // The `as` cast throws if the host's application object is not a KuraApplication.
    this.info = (mActivity?.application as KuraApplication).informationResponse
    // Builds the shop dialog for shopId through ShopDialogHelper right after the API requests have
    // been started, without waiting for their results.
    val dialog = mShopDialogHelper!!.searchShopDialog(shopId)
    mShopDialogHelper!!.buildShopDialogFragment(dialog)
  }

  /**
   * Initialize all components used.
   * @param view - Layout of fragment.
   */
  private fun initializeAttributes(view: View) {
    mActivity = activity
    // Uses the activity's fragment manager, so the navigations below add or replace fragments in
    // the activity's containers rather than in children of this fragment.
    mFragmentManager = requireActivity().supportFragmentManager
    mHasReservation = false

    mHolidayMessageLayout = view.findViewById(R.id.ll_holiday_wrapper)
    mNearestReservationTimeLayout = view.findViewById(R.id.ll_reservation_time_wrapper)
    mNearestReservationCloseLayout = view.findViewById(R.id.ll_reservation_close_wrapper)

    mShopName = view.findViewById(R.id.tv_shop_name)
    mNearestReservationTime = view.findViewById(R.id.tv_reservation_time)
    mNearestReservationClose = view.findViewById(R.id.tv_reservation_close)
    mReservationButton = view.findViewById(R.id.iv_btn_reservation)
    mTakeoutButton = view.findViewById(R.id.iv_btn_takeout)
    mDeliveryButton = view.findViewById(R.id.iv_btn_delivery)
    mTakeoutMessage = view.findViewById(R.id.tv_takeout_message)
    mDeliveryMessage = view.findViewById(R.id.tv_delivery_message)
    btnDetails = view.findViewById(R.id.iv_btn_details)
    btnClose = view.findViewById(R.id.iv_btn_close)
    rlModalWrapper = view.findViewById(R.id.rl_modal_wrapper)

    // All six clickable views share this fragment as their listener, and onClick dispatches on the
    // view id.
    mReservationButton!!.setOnClickListener(this)
    mTakeoutButton!!.setOnClickListener(this)
    mDeliveryButton!!.setOnClickListener(this)
    btnDetails!!.setOnClickListener(this)
    btnClose!!.setOnClickListener(this)
    rlModalWrapper!!.setOnClickListener(this)

    mApiHelper = KuraApiHelper_.getInstance_(activity, this)
    mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
    mUserHelper = UserHelper_.getInstance_(activity, this)
    mDialogHelper = DialogHelper_.getInstance_(activity, this)
    mNavigationHelper = NavigationHelper_.getInstance_(activity, this)
    mShopDialogHelper = ShopDialogHelper_.getInstance_(activity, this)
  }

  /**
   * Handles on click events.
   * @param v - View that triggered the event.
   */
  override fun onClick(v: View?) {
    // A null view or an id not listed here matches no branch and is ignored.
    when (v?.id) {
      R.id.iv_btn_reservation -> clickReservationButton()
      R.id.iv_btn_takeout -> clickBtnTakeout()
      R.id.iv_btn_delivery -> clickBtnDelivery()
      R.id.iv_btn_details -> clickShopDetailButton()
      R.id.iv_btn_close -> clickCloseButton()
      R.id.rl_modal_wrapper -> clickBackground()
    }
  }

  /**
   * Initializes all views and acquires takeout and reservation info from API.
   */
  private fun initViews() {
    // Takeout information is requested whatever isApiAlive says; only the nearest-reservation
    // request below depends on it.
    mShopName!!.text = shopName
    // setup takeout information
    getTakeoutInformation()
    // API Call to get reservation info
    if (!kuraPrefs.isApiAlive) {
      // With the API marked down no reservation request is made, so the loading dialog shown in
      // onViewCreated is hidden here. Otherwise the nearest-time callback hides it.
      mDialogHelper!!.hideLoadingDialog()
    } else {
      getReservationNearestTime()
    }
  }

  /**
   * Show takeout buttons.
   */
  private fun showTakeoutUI() {
    mTakeoutButton!!.visibility = View.VISIBLE
    mTakeoutMessage!!.visibility = View.VISIBLE
  }

  /**
   * Hide takeout buttons.
   */
  private fun hideTakeoutUI() {
    mTakeoutButton!!.visibility = View.GONE
    mTakeoutMessage!!.visibility = View.GONE
  }

  /**
   * Show disabled takeout button.
   */
  private fun deactivateTakeoutButton() {
    // Keeps the button on screen but with a disabled image, no clicks and no message. A shop that
    // allows takeout but has no slot thus looks different from one without takeout, which
    // hideTakeoutUI removes entirely.
    mTakeoutButton!!.visibility = View.VISIBLE
    mTakeoutButton!!.setImageResource(R.drawable.map_btn_takeout_disable)
    mTakeoutButton!!.isEnabled = false
    mTakeoutMessage!!.visibility = View.GONE
  }

  /**
   * Show delivery buttons.
   */
  private fun showDeliveryUI() {
    mDeliveryButton!!.visibility = View.VISIBLE
    mDeliveryMessage!!.visibility = View.VISIBLE
  }

  /**
   * Hide delivery buttons.
   */
  private fun hideDeliveryUI() {
    mDeliveryButton!!.visibility = View.GONE
    mDeliveryMessage!!.visibility = View.GONE
  }

  /**
   * Show disabled delivery button.
   */
  private fun deactivateDeliveryButton() {
    // Same disabled state as deactivateTakeoutButton, applied to the delivery button and its
    // message.
    mDeliveryButton!!.visibility = View.VISIBLE
    mDeliveryButton!!.setImageResource(R.drawable.map_btn_delivery_disabled)
    mDeliveryButton!!.isEnabled = false
    mDeliveryMessage!!.visibility = View.GONE
  }

  /**
   * Retrieve the shop has Takeout option information form API.
   */
  private fun getTakeoutInformation() {
    // Sends the access-key string resource and shopId. The response drives the takeout controls
    // and the delivery controls separately, and this request never hides the loading dialog.
    mApiHelper!!.getTakeoutOrderInformation(getString(R.string.takeout_server_access_key), shopId).enqueue(object : Callback<TakeoutOrderInfoResponse> {
      override fun onResponse(call: Call<TakeoutOrderInfoResponse>, response: Response<TakeoutOrderInfoResponse>) {
        if (response.isSuccessful && response.body() != null) {
          val result = response.body()
          //next avaliable scheduling as per JSON response
          val sdfNearestYearFormat = SimpleDateFormat("yyyyMMdd")
          // Dates are reduced to yyyyMMdd strings so getNearestTime can compare calendar days.
          // Server timestamps must match yyyy-MM-dd HH:mm, or parse throws ParseException.
          val sdfResponseFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
          // get current system time
          val now = Date(System.currentTimeMillis())
          val strNow = sdfNearestYearFormat.format(now)
          LogUtil.d("現在時刻（年月日）: $strNow")
          if (result!!.getToShopStatus() != null) {
            // Takeout is offered only when the status is 0 and shopId differs from the
            // no_takeout_shop resource. Any other status hides the takeout controls, and so does a
            // null status.
            if (result.getToShopStatus() == 0 && shopId != mActivity!!.getString(R.string.no_takeout_shop)) { // shop has takeout option
              //get first avaliable scheduling date as per response
              if (result.getToShortestDatetime() == null) {
                // The status allows takeout but no earliest slot is given, so the button is shown
                // disabled.
                deactivateTakeoutButton()
              } else {
                showTakeoutUI()
                //parsing to get scheduled date and time
                try {
                  // The null check above makes the argument non-null here. The button is already
                  // visible from showTakeoutUI, and a malformed value lands in the catch, which
                  // disables it.
                  val sdfResponseDate = sdfResponseFormat.parse(result.getToShortestDatetime())
                  val strResponseDate: String? = if (sdfResponseDate != null) {
                    sdfNearestYearFormat.format(sdfResponseDate)
                  } else {
                    null
                  }
                  //logic to check next avaliable scheduling date and time.
                  val strNearestTime = getNearestTime(strResponseDate, strNow, sdfResponseDate)
                  // The callback can arrive after the fragment is detached. In that case the
                  // isAdded check skips only the text update; the visibility changes above have
                  // already been applied.
                  if (isAdded) {
                    mTakeoutMessage!!.text = String.format(mActivity!!.getString(R.string.text_nearest_takeout), strNearestTime)
                  }
                } catch (e: ParseException) {
                  deactivateTakeoutButton()
                  e.printStackTrace()
                }
              }
            } else {
              hideTakeoutUI()
            }
          } else {
            hideTakeoutUI()
          }
          // show/hide delivery (配達) button
          if (result.getDeliveryFlg() != null && result.getDeliveryFlg() == 1) {
            // Delivery is decided apart from takeout: only a delivery flag of exactly 1 shows it,
            // with the same null-slot and parse-failure handling as takeout.
            if (result.getToShortestDatetimeDelivery() == null) {
              deactivateDeliveryButton()
            } else {
              showDeliveryUI()
              //パースして日付と時間に
              try {
                val sdfResponseDate = sdfResponseFormat.parse(result.getToShortestDatetimeDelivery())
                val strResponseDate: String? = if (sdfResponseDate != null) {
                  sdfNearestYearFormat.format(sdfResponseDate)
                } else {
                  null
                }
                val strNearestTime = getNearestTime(strResponseDate, strNow, sdfResponseDate)
                //テキストを更新
                if (isAdded) {
                  mDeliveryMessage!!.text = String.format(mActivity!!.getString(R.string.text_nearest_delivery), strNearestTime)
                }
              } catch (e: ParseException) {
                deactivateDeliveryButton()
                e.printStackTrace()
              }
            }
          } else {
            hideDeliveryUI()
          }
        } else {
          // An unsuccessful response or an empty body hides both takeout and delivery.
          hideTakeoutUI()
          hideDeliveryUI()
        }
      }

      override fun onFailure(call: Call<TakeoutOrderInfoResponse>, t: Throwable) {
        LogUtil.i(t.toString())
        // A network failure hides only the takeout controls; the delivery controls keep whatever
        // visibility they already had.
        hideTakeoutUI()
      }
    })
  }

  /**
   * Retrieve all the reservation information form API.
   */
  private fun getReservationAllShop() {
    // The result is pushed to MainActivity, which is skipped when the host is another activity,
    // and is kept in mHasReservation for the reservation button.
    val resCall = mApiHelper!!.getReservationAll()

    resCall.enqueue(object : Callback<ReservationResponse> {
      override fun onResponse(call: Call<ReservationResponse>, response: Response<ReservationResponse>) {
        if (response.isSuccessful && response.body() != null) {
          val result = response.body()
          val reservation = result!!.reservation
          // A reservation whose id is 0 is treated the same as no reservation.
          if (reservation != null && reservation.id != 0) {
            mHasReservation = true
            (mActivity as? MainActivity)?.updateWithReservation(result.reservation)
          } else {
            (mActivity as? MainActivity)?.updateWithoutReservation()
          }
        } else {
          // Non-success responses go to the error helper together with the call and this callback.
          // The lambda passed in tells MainActivity that there is no reservation.
          mErrorHelper!!.errorCheckForKotlin(response, resCall, this,
              {
                (mActivity as? MainActivity)?.updateWithoutReservation()
              })
        }
        // Runs after both branches, so the popup content still loads when the reservation lookup
        // returned an error.
        initViews()
      }

      override fun onFailure(call: Call<ReservationResponse>, t: Throwable) {
        LogUtil.i(t.toString())
        (mActivity as? MainActivity)?.updateWithoutReservation()
        initViews()
      }
    })
  }

  /**
   * Call API to get nearest reservation time for specific shop and update UI.
   */
  private fun getReservationNearestTime() {
    // The response is read as raw JSON. The fields reserve.nearest_reservation_time and
    // reserve.outOfBusiness_Reason choose between a time, a closed message, a holiday message and
    // a disabled reservation button.
    val resCall = mApiHelper!!.getReservationNearestTime(shopId)
    resCall.enqueue(object : Callback<JsonObject> {
      override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
        // A body without a "reserve" object goes to the error path.
        if (response.isSuccessful && response.body() != null
            && response.body()!!.get("reserve")?.isJsonObject == true) {
          // The dialog is hidden before parsing, so an exception in the block below still leaves
          // it dismissed.
          mDialogHelper!!.hideLoadingDialog()

          try {
            // get returns null for an absent key, and calling isJsonNull on it throws. The generic
            // catch below takes that exception, and no reservation message is shown.
            if (response.body()!!.getAsJsonObject("reserve").get("nearest_reservation_time").isJsonNull) {
              // When there is neither a time nor a reason, the closed message and the holiday
              // layout are both shown.
              if (response.body()!!.getAsJsonObject("reserve").get("outOfBusiness_Reason").isJsonNull) {
                setNearestClose(mActivity!!.getString(R.string.text_reservation_close))
                mHolidayMessageLayout!!.visibility = View.VISIBLE
              } else {
                // Reason code 2 shows the reservation_null text and disables the reservation
                // button. Every other non-null reason shows only the closed text.
                if(response.body()!!.getAsJsonObject("reserve").get("outOfBusiness_Reason").asInt == 2){
                  setNearestClose(mActivity!!.getString(R.string.text_reservation_null))
                  mReservationButton!!.setImageResource(R.drawable.map_btn_reserve_disabled)
                  mReservationButton!!.isEnabled = false
                }else { // any other reason
                  setNearestClose(mActivity!!.getString(R.string.text_reservation_close))
                }
              }
            } else {
              val time = response.body()!!.getAsJsonObject("reserve").get("nearest_reservation_time").asString
              // The literal "close" from the server is shown as the closed message, not as a time.
              if (time != null && time != "close") {
                setNearestTime(time)
              } else { // time is null OR time is "close"
                setNearestClose(mActivity!!.getString(R.string.text_reservation_close))
              }
            }
          } catch (e: Exception) {
            e.printStackTrace()
          }
        }
        else {
          // The error helper receives this callback along with the call, and the loading dialog is
          // hidden afterwards.
          mErrorHelper!!.errorCheckForKotlin(response, resCall, this)

          mDialogHelper!!.hideLoadingDialog()
        }
      }

      override fun onFailure(call: Call<JsonObject>, t: Throwable) {
        LogUtil.i(t.toString())
        mDialogHelper!!.hideLoadingDialog()
      }
    })
  }


  /**
   * Shows nearest time of reservation.
   * @param - time.
   */
  private fun setNearestTime(time: String) {
    // Only makes the time row visible; nothing here hides the closed row.
    mNearestReservationTimeLayout!!.visibility = View.VISIBLE

    mNearestReservationTime!!.text = time
  }

  /**
   * Shows closed message.
   * @param - message.
   */
  private fun setNearestClose(msg: String) {
    mNearestReservationCloseLayout!!.visibility = View.VISIBLE
    mNearestReservationClose!!.text = msg
  }

  /**
   * Handles reservation button click event.
   */
  private fun clickReservationButton() {
    // The back action runs before routing. Order of checks: a user who is not logged in goes to
    // login, a user for whom isKuraIdUser holds goes to email authentication, a user without a
    // registered call name is checked against the server, and anyone else goes straight to the
    // reservation screen.
    mActivity!!.onBackPressed()

    if (mUserHelper!!.userType == UserType.NOTLOGIN) {
      gotoLogin()
    } else if (mUserHelper!!.isKuraIdUser(kuraPrefs.userName)) {
      gotoEmailAuth()
    } else if (mUserHelper!!.userType != UserType.NOTLOGIN && !kuraPrefs.isCallNameRegistered) {
      // userType cannot be NOTLOGIN here, because the first branch took that case, so this branch
      // turns on isCallNameRegistered alone.
      mDialogHelper!!.showLoadingDialog()
      // Without an access token the server is not asked, and the re-input dialog appears at once.
      if (kuraPrefs.accessToken.isNotEmpty()) {
        mApiHelper!!.getUserInfo().enqueue(object : Callback<CreateResponse> {
          // Failure and a missing name both raise the re-input dialog tagged
          // CHANGE_INFO_DIALOG_TAG, which onDialogClick answers by opening the registration
          // screen.
          override fun onFailure(call: Call<CreateResponse>, t: Throwable) {
            LogUtil.i(t.toString())
            mDialogHelper!!.hideLoadingDialog()
            mDialogHelper!!.buildAlertDialogFromId("INFO_REINPUT_USER")
            mDialogHelper!!.showAlertDialog(null, CHANGE_INFO_DIALOG_TAG)
          }

          override fun onResponse(call: Call<CreateResponse>, response: Response<CreateResponse>) {
            mDialogHelper!!.hideLoadingDialog()
            // An unsuccessful response or an empty body only hides the loading dialog, and no
            // navigation happens.
            if (response.isSuccessful && response.body() != null) {
              // The name counts as missing when it is null, empty or equal to the fixed literal
              // compared here. A real name is recorded in isCallNameRegistered, so later taps skip
              // this request.
              if (response.body()!!.getMe().getName() == null
                  || response.body()!!.getMe().getName()!!.isEmpty()
                  || response.body()!!.getMe().getName() == "会員") {
                mDialogHelper!!.buildAlertDialogFromId("INFO_REINPUT_USER")
                mDialogHelper!!.showAlertDialog(null, CHANGE_INFO_DIALOG_TAG)
              } else {
                kuraPrefs.isCallNameRegistered = true
                gotoReserveShop(mHasReservation)
              }
            }
          }
        })
      } else {
        mDialogHelper!!.hideLoadingDialog()
        mDialogHelper!!.buildAlertDialogFromId("INFO_REINPUT_USER")
        mDialogHelper!!.showAlertDialog(null, CHANGE_INFO_DIALOG_TAG)
      }
    } else {
      gotoReserveShop(mHasReservation)
    }
  }

  /**
   * Handles takeout button click event.
   */
  private fun clickBtnTakeout() {
    mActivity!!.onBackPressed()
    if (mUserHelper!!.userType == UserType.NOTLOGIN) {
      gotoLogin()
    } else if (mUserHelper!!.isKuraIdUser(kuraPrefs.userName)) {
      gotoEmailAuth()
    } else {
      // The takeout URL is the takeout_order_url resource with shopId appended directly. The web
      // view is added over over_view and put on the back stack, so back returns from it.
      val strTakeoutUrl = getString(R.string.takeout_order_url) + shopId
      val fragmentManager = requireActivity().supportFragmentManager
      val transaction = fragmentManager.beginTransaction()
      transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(strTakeoutUrl))
      transaction.addToBackStack(null)
      transaction.commit()
      KuraGAHelper.sendGAEvent(activity, "user_action_takeoutButton", "Order", "kuraApp.takeoutButton", "店舗ポップアップ(地図画面)", null)
    }
  }

  /**
   * Handles delivery button click event.
   */
  private fun clickBtnDelivery() {
    mActivity!!.onBackPressed()
    if (mUserHelper!!.userType == UserType.NOTLOGIN) {
      gotoLogin()
    } else if (mUserHelper!!.isKuraIdUser(kuraPrefs.userName)) {
      gotoEmailAuth()
    } else {
      // The delivery URL is a fixed resource without shopId, so every shop opens the same delivery
      // page.
      val strDeliveryUrl = getString(R.string.delivery_webView_url)
      val fragmentManager = requireActivity().supportFragmentManager
      val transaction = fragmentManager.beginTransaction()
      transaction.add(R.id.over_view, WebViewTakeoutFragment.newInstance(strDeliveryUrl))
      transaction.addToBackStack(null)
      transaction.commit()
      KuraGAHelper.sendGAEvent(activity, "user_action_deliveryButton", "Order", "kuraApp.deliveryButton", "店舗ポップアップ(地図画面)", null)
    }
  }

  /**
   * Handles ShopDetails button clikc event.
   */
  private fun clickShopDetailButton() {
    mActivity!!.onBackPressed()
    gotoShopDetail()
  }

  /**
   * Handles close button click event.
   */
  private fun clickCloseButton() {
    mActivity!!.onBackPressed()
  }

  /**
   * Handles Background click event.
   */
  private fun clickBackground() {
    // On the home screen a background tap keeps the popup open; elsewhere it closes it the same
    // way the close button does.
    if (!isOnHomeScreen) {
      mActivity!!.onBackPressed()
    }
  }

  /**
   * Handles the selection of dialog for login or call name change.
   * @param which - either POSITIVE or NEGATIVE
   * @param tag - dialog's tag
   */
  override fun onDialogClick(which: Int, tag: String?) {
    // Only the positive button acts; the negative button and any other value do nothing.
    when (which) {
      DialogInterface.BUTTON_POSITIVE -> {
        if (LOGIN_DIALOG_TAG == tag) {
          mActivity!!.onBackPressed()
          gotoLogin()
        } else if (CHANGE_INFO_DIALOG_TAG == tag) {
          (mActivity as MainActivity).setLoginSuccessTargetTab(0)
          // Sets login-success target tab 0 on the host, whose `as` cast requires a MainActivity.
          // It then adds RegistrationFragment in "modify" mode on the back stack under the name
          // callNameSettingComplete.
          val fragmentManager = mFragmentManager!!.beginTransaction()
          fragmentManager.add(R.id.sub_contents_container, RegistrationFragment.newInstance("modify"))
          fragmentManager.addToBackStack("callNameSettingComplete")
          fragmentManager.commit()
        }
      }
    }
  }

  /**
   * Take the user to reserve shop fragment.
   * @param hasReservation - Does the user already have a reservation?
   */
  private fun gotoReserveShop(hasReservation: Boolean) {
    val fragmentManager = mFragmentManager!!.beginTransaction()
    // Replaces whatever sub_contents_container holds, unlike the add used for email auth and
    // registration. It also passes on whether a reservation already exists.
    fragmentManager.replace(R.id.sub_contents_container, ReserveShopInputFragment.newInstance(shopId, shopName, hasReservation,null))
    fragmentManager.addToBackStack(null)
    fragmentManager.commit()
    KuraGAHelper.sendGAEvent(activity, "user_action_map_fromRvDtl", "Reservation", "KuraApp.openMapFromRv", null, null)
  }

  /**
   * Take the user to shop detail fragment.
   */
  private fun gotoShopDetail() {
    val fragmentManager = mFragmentManager!!.beginTransaction()
    // Replaces the sub_contents_container content with the detail screen for this same shop id and
    // name.
    fragmentManager.replace(R.id.sub_contents_container, ShopDetailFragment(shopId, shopName, true))
    fragmentManager.addToBackStack(null)
    fragmentManager.commit()
  }

  /**
   * Take user to Login fragment.
   */
  private fun gotoLogin() {
    (mActivity as MainActivity).setLoginSuccessTargetTab(0)
    // Login replaces the content of over_view, with slide-up and slide-down animations for enter,
    // exit and their back-stack reverses. The `as MainActivity` cast above requires that host.
    val fragment = LoginFragment()
    val fragmentManager = mFragmentManager!!.beginTransaction()
    fragmentManager.setCustomAnimations(R.anim.modal_slide_up, R.anim.modal_slide_down, R.anim.modal_slide_up, R.anim.modal_slide_down)
    fragmentManager.replace(R.id.over_view, fragment)
    fragmentManager.addToBackStack(null)
    fragmentManager.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
    fragmentManager.commit()
  }

  /**
   * Take user to E-Mail Authentication fragment.
   */
  private fun gotoEmailAuth() {
    val emailConfirmationFragment = EmailAuthFragment.newInstance(true)
    val fragmentManager = mFragmentManager!!.beginTransaction()
    // Added rather than replaced, so the screen below stays in the container under the email
    // authentication screen.
    fragmentManager.add(R.id.sub_contents_container, emailConfirmationFragment)
    fragmentManager.addToBackStack(null)
    fragmentManager.commit()
  }

  // Formats the earliest slot as M/d HH:mm when it falls on a later calendar day and as HH:mm
  // otherwise. The day difference subtracts the yyyyMMdd strings as integers: the next day within
  // a month gives 1, and crossing a month end gives a larger jump that is still at least 1. The
  // same day gives 0 and an earlier day a negative value, and both take the time-only form.
  private fun getNearestTime (strCompareResponseDate: String?, strNowDate: String, formatResponseDate: Date?): String{
    var strDate= ""
    // A null Date returns an empty string before any arithmetic.
    val responseDate = formatResponseDate ?: return strDate
    // Both callers pass a null string only together with a null Date, which already returned
    // above, so they never reach the 0 fallback. A non-numeric string would throw
    // NumberFormatException.
    val intDiffDate = (strCompareResponseDate?.toInt() ?: 0) - strNowDate.toInt()

    strDate = if (intDiffDate >= 1) {
      val sdfNowNearestTimeFormat = SimpleDateFormat("M/d HH:mm")
      sdfNowNearestTimeFormat.format(responseDate)
    } else {
      val sdfNowNearestTimeFormat = SimpleDateFormat("HH:mm")
      sdfNowNearestTimeFormat.format(responseDate)
    }

    return strDate
  }

  companion object {

    /**
     * Tag for Dialogs.
     */
    private const val CHANGE_INFO_DIALOG_TAG = "changeInfoDialog"

    /**
     * Matched in onDialogClick to close the popup and send the user to login.
     */
    private const val LOGIN_DIALOG_TAG = "loginDialog"

    /**
     * Fetched once when the companion object is first used, so every instance shares the same
     * KuraPreference object.
     */
    val kuraPrefs: KuraPreference = SharedPrefsProvider.getKuraPreference()
  }
}
