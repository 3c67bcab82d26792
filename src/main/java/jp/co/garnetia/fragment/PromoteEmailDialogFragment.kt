/*
 * Shows a two-button prompt inside the shared custom dialog layout, as a plain Fragment rather
 * than a DialogFragment. onViewCreated first calls initializeAttributes, which looks up the views,
 * wires the click listener and gets the activity and navigation helper; only then does it set
 * visibility and texts. Taps go through onClick to one of two handlers. Both handlers back out
 * through the activity, and the positive one then opens EmailAuthFragment through the navigation
 * helper.
 */
package jp.co.garnetia.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import jp.co.garnetia.R
import jp.co.garnetia.helper.NavigationHelper
import jp.co.garnetia.helper.NavigationHelper_

class PromoteEmailDialogFragment : Fragment(), View.OnClickListener {
    // region variable
    private var tvCustomDialogTitle: TextView? = null
    /**
     * These view fields, like the title view above, stay null until initializeAttributes fills
     * them in onViewCreated. Every use goes through !!, so touching them earlier, or a layout
     * missing one of the ids, throws.
     */
    private var tvCustomDialogText: TextView? = null
    private var llCustomDialogPositiveWrapper: LinearLayout? = null
    private var tvCustomDialogPositive: TextView? = null
    private var llCustomDialogNeutralWrapper: LinearLayout? = null
    private var llCustomDialogNegativeWrapper: LinearLayout? = null
    private var tvCustomDialogNegative: TextView? = null
    /**
     * Set from getActivity in initializeAttributes and used by both click handlers for the back
     * press.
     */
    private var mActivity: Activity? = null
    /**
     * Obtained from NavigationHelper_.getInstance_ with this fragment's context and the fragment
     * itself; only the positive handler uses it.
     */
    private var mNavigationHelper: NavigationHelper? = null
    // endregion

    // region onCreateView
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_custom_dialog, container, false)
    }
    // endregion

    // region onViewCreated
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // region initialize attributes
        this.initializeAttributes(view)
        // endregion

        // region display ui
        this.tvCustomDialogTitle!!.visibility = View.VISIBLE
        this.tvCustomDialogText!!.visibility = View.VISIBLE
        this.llCustomDialogPositiveWrapper!!.visibility = View.VISIBLE
        this.llCustomDialogNegativeWrapper!!.visibility = View.VISIBLE
        // The neutral wrapper is hidden and never gets a listener, so the shared layout shows just
        // the two buttons this fragment handles.
        this.llCustomDialogNeutralWrapper!!.visibility = View.GONE

        // The layout is shared, so all four texts are filled from this prompt's string resources
        // here.
        this.tvCustomDialogTitle!!.text = this.getString(R.string.promoteEmailDialogTitle)
        this.tvCustomDialogText!!.text = this.getString(R.string.promoteEmailDialogText)
        this.tvCustomDialogPositive!!.text = this.getString(R.string.promoteEmailDialogPositive)
        this.tvCustomDialogNegative!!.text = this.getString(R.string.promoteEmailDialogNegative)
        // endregion
    }
    // endregion

    // region initializeAttributes
    private fun initializeAttributes(view: View) {
        // getActivity can return null; it is stored as-is, and the later !! in the click handlers
        // is where that would fail.
        this.mActivity = getActivity()

        this.tvCustomDialogTitle = view.findViewById<TextView>(R.id.tv_custom_dialog_title)
        this.tvCustomDialogText = view.findViewById<TextView>(R.id.tv_custom_dialog_text)

        this.llCustomDialogPositiveWrapper = view.findViewById<LinearLayout>(R.id.ll_custom_dialog_positive_wrapper)
        this.tvCustomDialogPositive = view.findViewById<TextView>(R.id.tv_custom_dialog_positive)

        this.llCustomDialogNeutralWrapper = view.findViewById<LinearLayout>(R.id.ll_custom_dialog_neutral_wrapper)

        this.llCustomDialogNegativeWrapper = view.findViewById<LinearLayout>(R.id.ll_custom_dialog_negative_wrapper)
        this.tvCustomDialogNegative = view.findViewById<TextView>(R.id.tv_custom_dialog_negative)

        // Only these two wrappers dispatch to onClick, which tells them apart by view id.
        this.llCustomDialogPositiveWrapper!!.setOnClickListener(this)
        this.llCustomDialogNegativeWrapper!!.setOnClickListener(this)

        this.mNavigationHelper = NavigationHelper_.getInstance_(this.getContext(), this)
    }
    // endregion

    // region onClick
    override fun onClick(view: View?) {
        // A null view gives a null id and matches no branch, as does any other id, so such clicks
        // do nothing.
        when (view?.id) {
            R.id.ll_custom_dialog_positive_wrapper -> this.clickPositiveButton()
            R.id.ll_custom_dialog_negative_wrapper -> this.clickNegativeButton()
        }
    }
    // endregion

    // region clickPositiveButton
    private fun clickPositiveButton() {
        // Order matters: the back press queues its pop ahead of EmailAuthFragment, so it removes
        // this dialog, not the newly added content.
        // mActivity is captured in onViewCreated. If it was null then, this line throws.
        this.mActivity!!.onBackPressed()
        this.mNavigationHelper!!.closeNavigationView()
        this.mNavigationHelper!!.addSubContents(EmailAuthFragment.newInstance(false))
    }
    // endregion

    // region clickNegativeButton
    private fun clickNegativeButton() {
        // The negative choice only backs out, with no navigation afterward.
        this.mActivity!!.onBackPressed()
    }
    // endregion
}
