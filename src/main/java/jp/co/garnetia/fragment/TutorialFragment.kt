/*
 * Shows a paged tutorial inside a fragment. onCreateView inflates the layout, and onViewCreated
 * binds the views, attaches a TutorialPagerAdapter to the ViewPager, links the CircleIndicator and
 * swaps the paragraph text as pages change. initializeAttributes must run before the page listener
 * is added, because the listener writes to the lateinit fields mDialogText and mDialogCloseButton.
 * Either close control removes the fragment through a fragment transaction.
 */
package jp.co.garnetia.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import jp.co.garnetia.R
import jp.co.garnetia.adapter.TutorialPagerAdapter
import jp.co.garnetia.helper.DialogHelper
import jp.co.garnetia.helper.DialogHelper_
import jp.co.garnetia.helper.KuraGAHelper
import jp.co.garnetia.service.KuraApiErrorHelper
import jp.co.garnetia.service.KuraApiErrorHelper_
import jp.co.garnetia.service.KuraApiHelper
import jp.co.garnetia.service.KuraApiHelper_
import jp.co.garnetia.view.CircleIndicator

class TutorialFragment : Fragment(), View.OnClickListener {

    private lateinit var mBannerViewPager: ViewPager
    private var mCustomPagerAdapter: TutorialPagerAdapter? = null
    private lateinit var mBannerIndicator: CircleIndicator
    private lateinit var mDialogText: TextView
    private lateinit var mDialogCloseButton: ImageView
    private lateinit var mDialogHelper: DialogHelper
    private lateinit var closeTutorial: ImageView
    private lateinit var mErrorHelper: KuraApiErrorHelper<*>
    private lateinit var mApiHelper: KuraApiHelper

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // Passing false for attachToRoot leaves attaching the returned view to the fragment
        // manager.
        return inflater.inflate(R.layout.fragment_tutorial, container, false)
    }

    /**
     * Looks up the views by id and registers this fragment as the click listener for both close
     * controls. It also gets helper instances through getInstance_, passing the hosting activity
     * and this fragment.
     */
    private fun initializeAttributes(view: View) {
        mBannerViewPager = view.findViewById(R.id.viewPager)
        mBannerIndicator = view.findViewById(R.id.indicator_unselected_background)
        mDialogText = view.findViewById(R.id.tv_dialog_text)
        mDialogCloseButton = view.findViewById(R.id.iv_btn_finish)
        closeTutorial = view.findViewById(R.id.closeTutorial)
        closeTutorial.setOnClickListener(this)
        mDialogCloseButton.setOnClickListener(this)

        mApiHelper = KuraApiHelper_.getInstance_(activity, this)
        mErrorHelper = KuraApiErrorHelper_.getInstance_(activity, this)
        mDialogHelper = DialogHelper_.getInstance_(activity, this)
    }

    /**
     * Dispatches on the clicked view's id. A null view or any other id matches no branch and does
     * nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeTutorial -> {
                closeTutorial()
            }
            R.id.iv_btn_finish -> {
                closeTutorialButton()
            }
        }
    }

    /**
     * requireFragmentManager throws IllegalStateException if the fragment is not attached. commit
     * schedules the removal rather than running it at once.
     */
    fun closeTutorial() {
        requireFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit()
    }

    /**
     * Gives the same removal as closeTutorial, reached from the finish button instead of the close
     * icon.
     */
    fun closeTutorialButton() {
        requireFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initializeAttributes(view)

        mCustomPagerAdapter = TutorialPagerAdapter(context)
        // Uses the same id as mBannerIndicator, so this is the same view, looked up again and
        // cast.
        val indicatorUnselected = view.findViewById<View>(R.id.indicator_unselected_background) as CircleIndicator
        mBannerViewPager.adapter = mCustomPagerAdapter
        indicatorUnselected.setViewPager(mBannerViewPager)

        // Update the paragraph text per page; the finish button shows only on the last page
        mBannerViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // ViewPager does not report the initial page here, so page one's text and button
            // visibility come from the layout until the user swipes.
            override fun onPageSelected(position: Int) {
                // The position is zero-based, so adding one gives page numbers 1 to 8. For
                // example, position 7 maps to case 8, which shows the finish button. Positions of
                // 8 or more match no branch and leave the text unchanged.
                when (position + 1) {
                    1 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph1)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    2 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph2)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    3 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph3)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    4 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph4)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    5 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph5)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    6 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph6)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    7 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph7)
                        mDialogCloseButton.visibility = View.GONE
                    }
                    8 -> {
                        mDialogText.setText(R.string.text_tutorial_paragraph8)
                        mDialogCloseButton.visibility = View.VISIBLE
                    }
                }
            }
        })
        // Runs every time the view is created, so the event fires again each time the view is
        // rebuilt.
        KuraGAHelper.sendGAEvent(activity, "view_open_tutorial")
    }
}
