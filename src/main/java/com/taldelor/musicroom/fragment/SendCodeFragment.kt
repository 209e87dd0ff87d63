/*
 * Collects a dialing prefix and phone number, asks the server to send a verification code, then
 * opens AuthCodeFragment with both values. The country list is fetched once, on the first tap of
 * the country row. The picker built from it is kept in botSheet and reused on later taps. Picking
 * a country writes its prefix into the same view that sendCode reads. Each request's disposable is
 * registered with RxNetLife under this fragment's net key.
 */
package com.taldelor.musicroom.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.taldelor.component.BaseFragment
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.R
import com.taldelor.musicroom.bean.CountryInfo
import com.taldelor.musicroom.module.AllNetModule
import com.taldelor.musicroom.widget.CountryPickerFragment
import com.taldelor.util.KeyboardUtils
import io.reactivex.android.schedulers.AndroidSchedulers

class SendCodeFragment : BaseFragment<BasePresenter>() {

    private val allNetModule = AllNetModule()

    private var botSheet: CountryPickerFragment? = null

    override fun initView() {
        requireView().findViewById<FrameLayout>(R.id.login_ph_country_fl).setOnClickListener {
            showCountryList()
        }
        requireView().findViewById<Button>(R.id.login_ph_btn).setOnClickListener {
            sendCode()
        }
        requireView().findViewById<ImageButton>(R.id.login_ph_back).setOnClickListener {
            popBackStack()
        }

        // Opens the soft keyboard on the phone field as soon as the view is set up.
        KeyboardUtils.showSoftInput(requireView().findViewById<EditText>(R.id.login_ph_edit), true)

    }



    private fun sendCode() {

        // The prefix comes from this view. Only a picker selection changes it, so until then it
        // holds whatever the layout sets.
        val pre = requireView().findViewById<TextView>(R.id.login_ph_pre).text.toString()
        val phone =
            requireView().findViewById<EditText>(R.id.login_ph_edit).text.toString()

        // isBlank rejects both empty and whitespace-only input, so no loading indicator is shown
        // and no request is made.
        if (phone.isBlank()) {
            showTipMessage(getString(R.string.input_phone))
            return
        }

        showLoading()
        val disposable = allNetModule.sendCode(pre, phone)
            ?.subscribe({
                dismissLoading()
                var authCodeFragment: AuthCodeFragment =
                    AuthCodeFragment()
                val bundle = Bundle()
                // Both values go to the next screen as arguments under these keys.
                bundle.putString("phoneCode", pre)
                bundle.putString("phoneNumber", phone)
                authCodeFragment.arguments = bundle
                startFragment(authCodeFragment)
            }, {
                dismissLoading()
                showNetErrorMsg(it)
            })
        RxNetLife.getNetLife().add(getNetKey(), disposable)
    }

    private fun showCountryList() {
        // If the fetch fails, botSheet stays null, so the next tap tries the request again.
        if (botSheet == null) {
            showLoading()
            val disposable = allNetModule.getCountryList()
                ?.observeOn(AndroidSchedulers.mainThread())
                ?.subscribe({
                    dismissLoading()
                    initBotSheet(it)
                    showBotSheet()
                }, {
                    dismissLoading()
                    showNetErrorMsg(it)
                })
            RxNetLife.getNetLife().add(getNetKey(), disposable)
        } else {
            showBotSheet()
        }
    }

    private fun showBotSheet() {
        botSheet?.show(childFragmentManager, "country")
        // The listener is set again on each show, replacing the earlier one. The adapter's items
        // are cast to CountryInfo.
        botSheet?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { adapter, _, position ->
            botSheet?.dismiss()
            val info = adapter.data[position] as CountryInfo
            requireView().findViewById<TextView>(R.id.login_ph_pre)
                .text = info.mobilePrefix
            requireView().findViewById<TextView>(R.id.login_ph_country)
                .text = info.countryEn
        })
    }

    private fun initBotSheet(list: ArrayList<CountryInfo>) {
        val args = Bundle()
        // The list reaches the picker as a parcelable ArrayList under the key "data".
        args.putParcelableArrayList("data", list)
        botSheet = CountryPickerFragment().apply { arguments = args }
    }

    override fun setFragmentView(): Int {
        return R.layout.fragment_login_phone
    }

    /**
     * No presenter is used here, so this returns null.
     */
    override fun createPresenter(): BasePresenter? {
        return null
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
