/*
 * Turns one bonus JSON object from the server into a Bonus model, building its nested promo code,
 * its partner with a shop list, and its date range through private helpers. The helpers throw on
 * any missing or mistyped field, and parse catches those errors. Any such error, or a date not in
 * year-month-day form, is logged and makes parse return null instead of throwing. A null input
 * also yields null without logging.
 */
package ru.pelraro.data.cmd.server.parser

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.Partner
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.bonus.model.Shop
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "BonusParser", logLevel = Level.D)
internal class BonusParser : JsonParser() {

    /**
     * A null input skips the let block entirely, so the function returns null.
     */
    override fun parse(jsonObject: JSONObject?): Bonus? = jsonObject?.let {
        // Stays null if any getter or date parse below throws, so callers get either a fully built
        // Bonus or nothing.
        var bonus: Bonus? = null
        try {
            bonus = Bonus(
                    shortDescription = jsonObject.getString("short_description"),
                    longDescription = jsonObject.getString("long_description"),
                    promoImage = jsonObject.getString("promo_image"),
                    promoCode = parsePromoCode(jsonObject),
                    partner = parsePartner(jsonObject),
                    dateFrom = parseDate(jsonObject.getString("date_from")),
                    dateTo = parseDate(jsonObject.getString("date_to")),
                    discountPercent = jsonObject.getString("discount"))
        } catch (e: JSONException) {
            LOG.e("Unable to parse bonus entity!", e)
        } catch (e: ParseException) {
            LOG.e("Unable to parse bonus entity!", e)
        }
        bonus
    }

    /**
     * Requires a "promo_code" object with a long id and string code and bar_code, otherwise
     * JSONException reaches parse.
     */
    private fun parsePromoCode(jsonObject: JSONObject): PromoCode {
        return with(jsonObject.getJSONObject("promo_code")) {
            PromoCode(id = getLong("id"),
                    code = getString("code"),
                    barcode = getString("bar_code"))
        }
    }

    private fun parsePartner(jsonObject: JSONObject): Partner {
        return with(jsonObject.getJSONObject("partner")) {
            // Shops are read from the outer object passed in, not from the with receiver, so
            // parseShops looks up "partner" again itself.
            Partner(logo = getString("logo"),
                    shops = parseShops(jsonObject),
                    shortDescription = getString("title"))
        }
    }

    private fun parseShops(jsonObject: JSONObject): MutableList<Shop> {
        val jsonArray = jsonObject.getJSONObject("partner").getJSONArray("shops")
        val shops = mutableListOf<Shop>()
        // An empty "shops" array yields an empty list; any shop missing one of its three string
        // keys aborts the whole bonus.
        for (i in 0 until jsonArray.length()) {
            val shopJson = jsonArray.getJSONObject(i)
            with(shopJson) {
                shops.add(Shop(address = getString("short_address"),
                        addressDetails = getString("long_address"),
                        openingHours = getString("hours")))
            }
        }
        return shops
    }

    private fun parseDate(dateInString: String): Date {
        // A fresh formatter is made per call because SimpleDateFormat is not thread-safe; its
        // ParseException is caught in parse.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return simpleDateFormat.parse(dateInString)
    }

    companion object {
        private val LOG = Log.getLog(BonusParser::class.java)
    }
}
