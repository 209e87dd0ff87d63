/*
 * Second step of phone login: it shows where the code went, reads the typed code and logs in with
 * it. A success saves the token and hands the user to Login2Activity, which must host this
 * fragment for the cast to hold; a failure closes the loading view and shows the error message.
 */
package com.taldelor.musicroom.fragment

import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import com.taldelor.component.BaseFragment
import com.taldelor.component.BasePresenter
import com.taldelor.component.net.RxNetLife
import com.taldelor.musicroom.R
import com.taldelor.musicroom.activity.Login2Activity
import com.taldelor.musicroom.repository.MusicRepository
import com.taldelor.musicroom.repository.UserModule

/**
 * 输入验证码登录；参数 phoneCode、phoneNumber 来自 SendCodeFragment
 */
class AuthCodeFragment : BaseFragment<BasePresenter>() {

    override fun initView() {
        // A missing argument becomes an empty string, so the login request still goes out with it.
        val phoneCode = arguments?.getString("phoneCode") ?: ""
        val phoneNumber = arguments?.getString("phoneNumber") ?: ""
        requireView().findViewById<TextView>(R.id.auth_code_phone).text =
            getString(R.string.code_sent_to, "$phoneCode $phoneNumber")
        requireView().findViewById<ImageButton>(R.id.auth_code_back).setOnClickListener { popBackStack() }
        requireView().findViewById<Button>(R.id.auth_code_btn).setOnClickListener {
            login(phoneCode, phoneNumber)
        }
    }

    private fun login(phoneCode: String, phoneNumber: String) {
        val code = requireView().findViewById<EditText>(R.id.auth_code_edit).text.toString()
        // A blank code is stopped here, before any loading view or request.
        if (code.isBlank()) {
            showTipMessage(getString(R.string.input_code))
            return
        }
        showLoading()
        val disposable = MusicRepository().loginWithPhone(phoneCode, phoneNumber, code)
            .subscribe({
                dismissLoading()
                // The token is saved before the activity is told, so whatever the activity does
                // next already has it.
                UserModule.saveToken(it.token)
                (activity as Login2Activity).loggedIn(it.user)
            }, {
                dismissLoading()
                showNetErrorMsg(it)
            })
        RxNetLife.getNetLife().add(getNetKey(), disposable)
    }

    override fun setFragmentView() = R.layout.fragment_auth_code

    override fun createPresenter(): BasePresenter? = null
}
