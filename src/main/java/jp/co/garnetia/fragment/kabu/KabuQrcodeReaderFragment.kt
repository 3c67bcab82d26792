/*
 * Scans one QR code with a ZXing-based DecoratedBarcodeView and, if the text is a ticket-add link
 * carrying a valid serial code, opens KabuSerialCodeVerificationDialogFragment; otherwise it shows
 * an error alert. Camera permission is checked on each resume, and scanning only starts once
 * barcodeView.resume() is called after permission is confirmed. If a permission request is denied,
 * flagDialogClick is set so the next onResume skips the check once. If a rationale is due, a
 * dialog is shown instead, and its positive button reaches openSettings through onDialogClick by
 * tag.
 */
package jp.co.garnetia.fragment.kabu

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import jp.co.garnetia.R
import jp.co.garnetia.fragment.AlertDialogFragment
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.util.ValidationUtil

open class KabuQrcodeReaderFragment : Fragment(), AlertDialogFragment.OnAlertDialogClickListener,
    View.OnClickListener {

    private var mActivity: Activity? = null
    private var externalSerialNo: String? = null
    /**
     * Set to true only when the scanned text contains the ticket-type parameter name, and never
     * reset in this class.
     */
    private var isMealTicket: Boolean = false
    /**
     * Set when the camera request is denied and cleared in onResume, so the resume that follows
     * the system permission dialog does not re-request at once.
     */
    private var flagDialogClick = false

    // Fragments
    protected var mFragmentManager: FragmentManager? = null

    // View
    private lateinit var barcodeView: DecoratedBarcodeView
    private lateinit var ivCloseBtn: ImageView

    // Dialog
    private lateinit var mDialogHelper: DialogHelper

    companion object {
        private const val PERMISSIONS_REQUEST_CAMERA = 1000
        private const val OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG = "openSettingsForCameraPermissions"
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.fragment_kabu_qrcode_reader, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeAttributes(view)
        barcodeView.setStatusText("")
        // decodeSingle delivers at most one result and then stops, but no frames are decoded until
        // resume() runs in permissionCheck or onRequestPermissionsResult.
        barcodeView.decodeSingle(object : BarcodeCallback {
            override fun barcodeResult(result: BarcodeResult) {
                val customSchemeQueryParamTicketType = getString(R.string.custom_scheme_query_param_ticket_type)
                // Matches anywhere in the raw text, not only in the query part.
                if (result.toString().contains(customSchemeQueryParamTicketType)) {
                    isMealTicket = true
                }
                showSerialCodeVerificationDialog(result.toString())
            }

            override fun possibleResultPoints(resultPoints: List<ResultPoint>) {}
        })
    }

    private fun initializeAttributes(view: View) {
        mActivity = activity
        mFragmentManager = requireActivity().supportFragmentManager
        barcodeView = view.findViewById(R.id.barcode_view)
        ivCloseBtn = view.findViewById(R.id.iv_close_btn)
        ivCloseBtn.setOnClickListener(this)
        mDialogHelper = DialogHelper_.getInstance_(mActivity, this)
    }

    override fun onResume() {
        super.onResume()

        // onResume fires again when the system permission dialog closes, which is why one check is
        // skipped after a denial.
        if (!flagDialogClick) {
            permissionCheck()
        }
        flagDialogClick = false
    }

    override fun onPause() {
        super.onPause()
        barcodeView.pause()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_close_btn -> {
                clickQrCodeReaderScreen()
            }
        }
    }

    // 許諾取得
    private fun permissionCheck() {
        try {
            // Any exception here, including a null mActivity, is printed and swallowed, and the
            // scanner then stays paused.
            val permissionCamera = ContextCompat.checkSelfPermission(mActivity!!, Manifest.permission.CAMERA)
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                // True after an earlier denial. In that case a dialog tagged for settings is shown
                // rather than a fresh request, and a positive click is routed to openSettings by
                // onDialogClick.
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity!!, Manifest.permission.CAMERA)){
                    mDialogHelper.buildAlertDialog(
                        getString(R.string.dialogCameraPermissionDeniedTitle),
                        getString(R.string.dialogCameraPermissionDeniedBody2),
                        getString(R.string.dialogCameraPermissionDeniedPositive),
                        null,
                        getString(R.string.dialogCameraPermissionDeniedNegative))

                    mDialogHelper.showAlertDialog(
                        this,
                        OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG)
                } else {
                    requestPermissions(arrayOf(Manifest.permission.CAMERA), PERMISSIONS_REQUEST_CAMERA)
                }
            } else {
                barcodeView.resume()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Only index 0 is read since only CAMERA is requested, and requestCode is not checked. An
        // empty array, as on a cancelled request, changes nothing, so the next onResume checks
        // again.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume()
        } else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_DENIED) {
            flagDialogClick = true
        }
    }

    private fun showSerialCodeVerificationDialog(displayValue: String) {
        // Runs before either branch, so the scanner screen is left whether or not the code is
        // valid.
        mActivity!!.onBackPressed()
        // チケット追加用のQRコードだった場合
        if (isExternalStartTicketAddDialog(displayValue)) {
            val transaction: FragmentTransaction = mFragmentManager!!.beginTransaction()
            transaction.add(R.id.over_view, KabuSerialCodeVerificationDialogFragment(externalSerialNo, isMealTicket, true, "アプリ"), "KabuSerialCodeVerificationDialogFragment")
            // On the back stack, so a later back press removes the dialog fragment.
            transaction.addToBackStack("KabuSerialCodeVerificationDialogFragment")
            transaction.commit()
        } else {
            mDialogHelper.buildAlertDialog(
                getString(R.string.dialogQrcodeErrorTitle),
                getString(R.string.dialogTicketQrcodeReaderErrorBody),
                null,
                null,
                getString(R.string.dialogNetworkErrorNegative))
            // No listener and no tag, so the error dialog's button triggers nothing in
            // onDialogClick.
            mDialogHelper.showAlertDialog(null, null)
        }
        return
    }

    private fun isExternalStartTicketAddDialog(displayValue: String): Boolean {
        val uri: Uri = Uri.parse(displayValue)
        val customSchemePathDialogAddTicket = getString(R.string.custom_scheme_path_dialog_add_ticket)
        val customSchemeQueryParamTicketType = getString(R.string.custom_scheme_query_param_ticket_type)
        // Passes if the path contains either the add-ticket path or the ticket-type parameter
        // name. Opaque or path-less strings return false here, so getQueryParameter is never
        // reached for URIs that do not support it.
        if (uri.path == null
            || (!uri.path!!.contains(customSchemePathDialogAddTicket) && !uri.path!!.contains(customSchemeQueryParamTicketType))) {
            return false
        }
        // Written to the field as a side effect, and read by showSerialCodeVerificationDialog when
        // it builds the dialog fragment.
        externalSerialNo = uri.getQueryParameter(getString(R.string.custom_scheme_query_param_activation_code))
        if (externalSerialNo == null) {
            return false
        }
        // Strips spaces and control characters at both ends, for example " 1234\n" becomes "1234",
        // before ValidationUtil judges the value.
        externalSerialNo = externalSerialNo!!.trim { it <= ' ' }
        return ValidationUtil.isSerialCode(externalSerialNo)
    }


    private fun clickQrCodeReaderScreen() {
        mActivity!!.onBackPressed()
        return
    }

    /**
     * ダイアログのボタン押下時の処理
     *
     * @param which -1: positive button
     */
    override fun onDialogClick(which: Int, tag: String?) {
        // Only the positive button with the settings tag acts, and every other button or tag is
        // ignored.
        when (which) {
            DialogInterface.BUTTON_POSITIVE -> {
                when (tag) {
                    OPEN_SETTINGS_FOR_CAMERA_PERMISSIONS_TAG -> openSettings()

                }
            }
        }
        return
    }

    /**
     * 設定画面に移動
     */
    private fun openSettings() {
        // A package: URI makes ACTION_APPLICATION_DETAILS_SETTINGS open this app's own details
        // page, where camera permission can be granted by hand.
        val uri = Uri.parse("package:" + mActivity!!.packageName)
        startActivity(
            Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                uri
            )
        )
        return
    }
}
