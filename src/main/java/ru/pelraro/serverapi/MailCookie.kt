/*
 * An immutable cookie that renders either as a full attribute string or as the bare name=value
 * pair.
 */
package ru.pelraro.serverapi

data class MailCookie(private val name: String, private val value: String, val domain : String? = "", private val isSecure: Boolean = false, private val isHttpOnly: Boolean = false) {
    fun toCookieString(): String {
        val sb = StringBuilder()
        sb.append(name + "=" + value + ";")
        // Only a null domain leaves out the domain attribute.
        if (domain != null) {
            sb.append("domain=" + domain + ";")
        }
        if (isSecure) {
            sb.append("Secure;")
        }
        if (isHttpOnly) {
            sb.append("HttpOnly;")
        }
        return sb.toString()
    }

    /**
     * Carries no attributes, for places where only the name and value are sent.
     */
    fun toNameValueString() = name + "=" + value
}
