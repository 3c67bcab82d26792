/*
 * Makes the fragment recompute its date field whenever this spinner gets a selection; losing the
 * selection does nothing.
 */
package jp.co.garnetia.fragment

import android.view.View
import android.widget.AdapterView

class RegistrationSpinnerListener1(private val registrationFragment: RegistrationFragment) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        registrationFragment.updateDateField()
    }

    override fun onNothingSelected(adapterView: AdapterView<*>?) {

    }
}
