// Stand-in for the Sourcepoint consent SDK (not served): config DSL and a consent lib whose message is a plain
// dialog with "accept all" / "reject all"; the choice is kept per property and reported through the SpClient.
package com.sourcepoint.cmplibrary.creation

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.sourcepoint.cmplibrary.SpClient
import com.sourcepoint.cmplibrary.SpConsentLib
import com.sourcepoint.cmplibrary.exception.CampaignType
import com.sourcepoint.cmplibrary.model.ConsentAction
import com.sourcepoint.cmplibrary.model.PMTab
import com.sourcepoint.cmplibrary.model.exposed.ActionType
import com.sourcepoint.cmplibrary.model.exposed.GDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SPConsents
import com.sourcepoint.cmplibrary.model.exposed.SPGDPRConsent
import com.sourcepoint.cmplibrary.model.exposed.SpConfig

class SpConfigDataBuilder {
    private var accountId = 0
    private var propertyName = ""
    private val campaigns = mutableMapOf<CampaignType, Map<String, String>>()

    fun addAccountId(accountId: Int) = apply { this.accountId = accountId }
    fun addPropertyName(propertyName: String) = apply { this.propertyName = propertyName }
    fun addCampaign(campaign: Pair<CampaignType, Map<String, String>>) = apply { campaigns += campaign }
    fun build() = SpConfig(accountId, propertyName, campaigns)
}

fun config(block: SpConfigDataBuilder.() -> Unit): SpConfig = SpConfigDataBuilder().apply(block).build()

fun makeConsentLib(spConfig: SpConfig, activity: Activity, spClient: SpClient): SpConsentLib =
    DialogConsentLib(spConfig, activity, spClient)

/** The vendor categories of the stand-in's property; the backend stand-in's cmp_config names the same ids. */
private val STAND_IN_CATEGORIES = listOf("pd", "cx", "am", "ma", "ad", "p1")

private class DialogConsentLib(
    private val spConfig: SpConfig,
    private val activity: Activity,
    private val client: SpClient,
) : SpConsentLib {
    private val store = activity.getSharedPreferences("sourcepoint-stand-in", Context.MODE_PRIVATE)
    private val key = "accepted-${spConfig.accountId}-${spConfig.propertyName}"
    private var dialog: Dialog? = null

    // Like the SDK, the message shows only while no choice is stored; a stored choice is reported at once.
    override fun loadMessage(authId: String?) {
        val stored = store.getStringSet(key, null)
        // Decides on the stored choice alone, where the SDK asks Sourcepoint's servers whether a
        // message is due.
        if (stored == null) client.onUIReady(messageView()) else finish(stored.toList())
    }

    // Shows the same accept/reject message rather than a privacy manager, and ignores every
    // argument.
    override fun loadPrivacyManager(pmId: String, pmTab: PMTab, campaignType: CampaignType, useGroupPmIfAvailable: Boolean) =
        client.onUIReady(messageView())

    override fun showView(view: View) {
        dialog = Dialog(activity).apply { setContentView(view); setCancelable(false); show() }
    }

    override fun removeView(view: View) = dispose()

    override fun dispose() {
        dialog?.dismiss()
        dialog = null
    }

    private fun messageView(): View = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(activity).apply { text = "We use cookies and similar technologies." })
        addView(choiceButton(this, "Accept all", ActionType.ACCEPT_ALL))
        addView(choiceButton(this, "Reject all", ActionType.REJECT_ALL))
    }

    private fun choiceButton(view: View, label: String, type: ActionType) = Button(activity).apply {
        text = label
        setOnClickListener {
            val action = client.onAction(view, object : ConsentAction { override val actionType = type })
            // Categories come from the fixed list, all or none; in the SDK they come back from
            // Sourcepoint's servers.
            val accepted = if (action.actionType == ActionType.ACCEPT_ALL) STAND_IN_CATEGORIES else emptyList()
            store.edit().putStringSet(key, accepted.toSet()).apply()
            client.onUIFinished(view)
            finish(accepted)
        }
    }

    private fun finish(accepted: List<String>) {
        val consents = SPConsents(SPGDPRConsent(object : GDPRConsent {
            override var tcData: Map<String, Any?> = emptyMap()
            // Always empty here, where the SDK gives the TCF consent string.
            override val consentString = ""
            override val acceptedCategories = accepted
        }))
        client.onConsentReady(consents)
        client.onSpFinished(consents)
    }
}
