/*
 * Parses a bill JSON string into MetaMailRuBill. Five fields are required: skin, show,
 * merchant_id, payment_url and detailed_url. Every other text field falls back to null when its
 * key is absent, and photos fall back to an empty list. Malformed JSON or a missing required field
 * is logged together with the raw string and becomes a null result rather than an exception.
 */
package ru.pelraro.data.cmd.server.parser

import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.logic.content.MetaMailRuBill
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MetaMailRuBillParser", logLevel = Level.D)
object MetaMailRuBillParser {
    private val LOG = Log.getLog(MetaMailRuBillParser::class.java)

    /**
     * Never lets JSONException escape; callers must handle a null result for any unparseable
     * input.
     */
    fun parse(jsonString: String): MetaMailRuBill? {
        var result: MetaMailRuBill? = null
        try {
            result = parseBill(jsonString)
        } catch (ex: JSONException) {
            LOG.w("Parsing MetaMailRuBill failed: " + jsonString, ex)
        }

        return result
    }

    /**
     * Throws JSONException from the JSONObject constructor or from any required get call, leaving
     * parse to catch it.
     */
    private fun parseBill(json: String): MetaMailRuBill {
        val billJson = JSONObject(json)
        val skin = billJson.getString("skin")
        val show = billJson.getBoolean("show")
        val merchantId = billJson.getString("merchant_id")
        val paymentUrl = billJson.getString("payment_url")
        val detailedUrl = billJson.getString("detailed_url")
        // With a null fallback, optString returns null when the key is absent, so a missing
        // optional field stays distinguishable from an empty string.
        val receiver = billJson.optString("receiver", null)
        val amount = billJson.optString("amount", null)
        val currency = billJson.optString("currency", null)
        val description = billJson.optString("description", null)
        val address = billJson.optString("address", null)
        val remainAmount = billJson.optString("remains", null)
        val totalCharged = billJson.optString("total", null)
        val phone = billJson.optString("phone", null)
        val period = billJson.optString("period", null)
        val payer = billJson.optString("payer", null)
        val previewImage = billJson.optString("preview_image", null)
        val linkReceipt = billJson.optString("link_receipt", null)
        val attachId = billJson.optString("attachid", null)
        val providerLogo = billJson.optString("provider_logo", null)
        val rechargeThreshold = billJson.optString("recharge_threshold", null)
        val amountWithDiscount = billJson.optString("amount_with_discount", null)
        val articleKoapDescription = billJson.optString("article_koap_description", null)
        val violationPlace = billJson.optString("violation_place", null)
        val describe = billJson.optString("", null)
        val dateDeadlineDiscount = billJson.optString("date_deadline_discount", null)
        val photos = parsePhotos(billJson)
        // Arguments are positional, so their order must match the MetaMailRuBill constructor
        // exactly.
        return MetaMailRuBill(skin, show, merchantId, paymentUrl, detailedUrl, amount, receiver, currency, description,
                address, remainAmount, totalCharged, phone, period, payer, previewImage, linkReceipt, attachId,
                providerLogo, rechargeThreshold, amountWithDiscount, articleKoapDescription, violationPlace, describe,
                dateDeadlineDiscount, photos)
    }

    /**
     * A missing "photos" key, or one that is not an array, gives an empty list rather than null.
     */
    private fun parsePhotos(billJson: JSONObject): List<String> {
        val result: MutableList<String> = ArrayList()
        val photosJson = billJson.optJSONArray("photos")
        if (photosJson != null) {
            for (i in 0 until photosJson.length()) {
                // Each element is stored through toString, so numbers or nested objects become
                // their text form instead of failing.
                result.add(photosJson.get(i).toString())
            }
        }
        return result
    }
}
