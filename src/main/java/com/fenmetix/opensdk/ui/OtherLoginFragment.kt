/*
 * Lets the user choose another sign-in method, with an agreement checkbox plus contract and
 * privacy links. initView builds the method list from SignInRepository, may drop the guest entry,
 * and lays it out as a two-column grid or a plain list. A tap on a method goes through
 * loginTypeClick, which may require the agreement. It then shows the loading view and broadcasts a
 * Navigator event that opens that method's page. The views found in initView are kept in fields
 * that contractNotChecked and the progress overrides read later.
 */
package com.fenmetix.opensdk.ui

import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenmetix.libopensdk.base.AbstractLoginFragment
import com.fenmetix.libopensdk.bus.Navigator
import com.fenmetix.libopensdk.constant.UIPageType
import com.fenmetix.libopensdk.model.SignInInfo
import com.fenmetix.libopensdk.repository.InitConfigRepository
import com.fenmetix.libopensdk.repository.SignInRepository
import com.fenmetix.libopensdk.util.OpenSDKUtil
import com.fenmetix.libopensdk.util.ScreenUtil
import com.fenmetix.libopensdk.util.TextViewUtil
import com.fenmetix.opensdk.otherlogin.R

class OtherLoginFragment : AbstractLoginFragment() {

    /**
     * These stay null until initView runs, and contractNotChecked treats a null container or
     * checkbox as nothing to enforce.
     */
    private var loading: LinearLayout? = null
    private var contractContainer: LinearLayout? = null
    private var checkBox: CheckBox? = null

    override fun setRootLayoutId(): Int {
        return R.layout.opensdk_other_login_fragment
    }

    override fun initView(rootView: View) {
        loading = rootView.findViewById(R.id.loading)

        val backBtn = rootView.findViewById<ImageView>(R.id.back)
        backBtn.setOnClickListener {
            onBack()
        }

        val closeBtn = rootView.findViewById<ImageView>(R.id.close)
        closeBtn.setOnClickListener {
            onClose()
        }

        backBtn.visibility = android.view.View.INVISIBLE

        closeBtn.visibility = android.view.View.VISIBLE

        val otherLoginRecyclerView = rootView.findViewById<RecyclerView>(R.id.other_login)
        val signInInfoList = SignInRepository.findAll()
        val signInInfos = signInInfoList.toMutableList()

        // Guest login is left out when OpenSDKUtil.CAN_GUEST_LOGIN is false, and only the first
        // GUEST entry is removed. For example, [GUEST, EMAIL_CODE] becomes [EMAIL_CODE].
        val loginInfoToRemove = signInInfos.firstOrNull {
            !OpenSDKUtil.CAN_GUEST_LOGIN && it.pageId == UIPageType.GUEST
        }
        loginInfoToRemove?.let { signInInfos.remove(it) }

        //marginApart
        val marginMili = ScreenUtil.dip2px(activity, 6f)
        otherLoginRecyclerView.addItemDecoration(ItemDecorationSpace(marginMili))
        // Positions index the filtered signInInfos, which is the same list handed to the adapter,
        // so a tapped row maps to its own entry.
        val itemClick: (Int) -> Unit = { position ->
            loginTypeClick(signInInfos[position])
        }
        val otherLoginAdapter = OtherLoginRecyclerViewAdapter(activity, signInInfos, itemClick)
        // The layout is chosen from the count of all repository keys, not the filtered list. Two
        // keys with guest removed still give a two-column grid holding one item.
        if (SignInRepository.findAllKeys().size > 1) {
            otherLoginRecyclerView.layoutManager = GridLayoutManager(activity, 2)
        } else {
            otherLoginRecyclerView.layoutParams =
                RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            otherLoginRecyclerView.layoutManager = LinearLayoutManager(activity)
        }
        otherLoginRecyclerView.adapter = otherLoginAdapter

        contractContainer = rootView.findViewById<LinearLayout>(R.id.contract_container)
        val contractConfig = InitConfigRepository.getContractConfig()
        // The contract section is shown only when the switch string is exactly "true", and a null
        // config hides it. INVISIBLE keeps the section's space in the layout.
        if (contractConfig?.switch == "true") {
            contractContainer?.visibility = View.VISIBLE
        } else {
            contractContainer?.visibility = View.INVISIBLE
        }
        checkBox = rootView.findViewById(R.id.check_contract)
        checkBox?.isChecked = true

        // The back button starts INVISIBLE and is shown only when isShowBackBtn returns true.
        val showBackBtn = isShowBackBtn()
        if (showBackBtn) {
            backBtn?.visibility = View.VISIBLE
        }

        val otherPrivacyAgree = rootView.findViewById<TextView>(R.id.other_privacy_agree)
        val alreadyRead = getString(R.string.opensdk_already_read)
        val contract = getString(R.string.game_contract_url)
        val contractAnd = getString(R.string.opensdk_contract_and)
        val privacy = getString(R.string.game_privacy_url)
        // The click parts are the contract and privacy substrings of the full sentence, and the
        // callback gets the tapped part's text. If both texts were equal, the when would always
        // take the contract branch.
        val completeString = alreadyRead + contract + contractAnd + privacy
        val clickPart = arrayOf(contract, privacy)
        val color = resources.getColor(R.color.opensdk_blueView)
        // Without LinkMovementMethod the clickable spans would not receive taps.
        otherPrivacyAgree.movementMethod = LinkMovementMethod.getInstance()
        otherPrivacyAgree.setText(
            TextViewUtil.addClickPart(
                color,
                completeString,
                clickPart
            ) { name ->
                when (name) {
                    contract -> {
                        displayContract()
                    }

                    privacy -> {
                        displayPrivacy()
                    }

                }
            },
            TextView.BufferType.SPANNABLE
        )
    }

    override fun withStrMap(data: MutableMap<String, String>) {
        if (TextUtils.isEmpty(data["check_status"])) {

        }
    }

    /**
     * Email-code and mobile-code methods skip the agreement check. Any other method is blocked
     * with a toast while the agreement is visible and unchecked.
     */
    private fun loginTypeClick(signInInfo: SignInInfo) {
        if (contractNotChecked() && (signInInfo.pageId != UIPageType.EMAIL_CODE && signInInfo.pageId != UIPageType.MOBILE_CODE)) {
            showToast(resources.getString(R.string.opensdk_agreement_not_checked))
            return
        }
        showProgress()

        val navigatorEvent = Navigator.buildEvent()
            .pageId(signInInfo.pageId)
            .context(activity)
            .bridge(this)
            .withStr("back_button", true.toString())
            .withStr("close_button", true.toString())
        // check_status carries the checkbox state as "true" or "false" to the opened page.
        navigatorEvent.withStr("check_status", checkBox!!.isChecked.toString())
            .broadcast()
    }

    /**
     * Unlike loginTypeClick, this event carries no context, bridge or extra strings.
     */
    private fun displayContract() {
        Navigator.buildEvent()
            .pageId(UIPageType.GAME_CONTRACT)
            .broadcast()
    }

    private fun displayPrivacy() {
        Navigator.buildEvent()
            .pageId(UIPageType.GAME_PRIVACY)
            .broadcast()
    }

    /**
     * This returns false whenever the contract section is hidden, so the agreement is enforced
     * only while the user can see it.
     */
    private fun contractNotChecked(): Boolean {
        return contractContainer != null && contractContainer!!.visibility == View.VISIBLE && checkBox != null && !checkBox!!.isChecked
    }


    /**
     * The loading view is shown before the base class's own progress handling runs.
     */
    override fun showProgress() {
        loading?.visibility = View.VISIBLE
        super.showProgress()
    }

    /**
     * The loading view is removed with GONE, which frees its space, before the base class hides
     * its progress.
     */
    override fun hideProgress() {
        loading?.visibility = View.GONE
        super.hideProgress()
    }

}
