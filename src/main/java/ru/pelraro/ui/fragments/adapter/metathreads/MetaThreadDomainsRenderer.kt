/*
 * Base for meta-thread row renderers: subclasses implement render, and the shared bindDomains
 * builds one comma-separated domain string, then shows it in place of the subjects container. A
 * domain is set bold and black when an unread sender has the same name, but only if the
 * configuration enables bold domains.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

internal abstract class MetaThreadDomainsRenderer {

    abstract fun render(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration)

    open fun bindDomains(holder: MetaThreadViewHolder, configuration: Configuration, metaThread: MetaThread) {
        val strBuilder = SpannableStringBuilder()
        val lastDomains = metaThread.lastDomains.iterator()

        // Unread senders are collected only when bold domains are on; otherwise the empty set leaves every
        // domain unstyled.
        val senders: Set<String> = if (configuration.isMetaThreadsBoldDomainsEnabled) {
            collectUnreadSenders(metaThread.lastSenders)
        } else {
            emptySet()
        }

        // A separator is added only when another domain follows, so ["a.ru", "b.ru"] yields "a.ru,
        // b.ru" with no trailing comma, and an empty list yields empty text.
        while (lastDomains.hasNext()) {
            appendDomains(lastDomains.next(), strBuilder, senders)
            if (lastDomains.hasNext()) {
                strBuilder.append(", ")
            }
        }
        // Hides the subjects container and shows the domains view, so the two are never visible
        // together after this call.
        holder.subjectsContainer.visibility = View.GONE
        with(holder.domainsView) {
            visibility = View.VISIBLE
            text = strBuilder
        }
    }

    /**
     * The spans run from the recorded start to the new end, and SPAN_INCLUSIVE_EXCLUSIVE keeps the
     * ", " appended next from taking on the bold style and color.
     */
    private fun appendDomains(domain: String, strBuilder: SpannableStringBuilder, senders: Set<String>) {
        val lenBeforeDomain = strBuilder.length
        strBuilder.append(domain)
        if (senders.contains(domain)) {
            strBuilder.setSpan(StyleSpan(Typeface.BOLD), lenBeforeDomain, strBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            strBuilder.setSpan(ForegroundColorSpan(Color.BLACK), lenBeforeDomain, strBuilder.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
    }

    /**
     * Domains are matched against these names by exact string equality; duplicate names collapse
     * in the set, and an empty list yields an empty set.
     */
    private fun collectUnreadSenders(senders: List<MetaThread.LastSender>): HashSet<String> {
        return senders.fold(HashSet()) { acc, sender ->
            if (sender.isUnread) {
                acc.add(sender.name)
            }
            acc
        }
    }

}
