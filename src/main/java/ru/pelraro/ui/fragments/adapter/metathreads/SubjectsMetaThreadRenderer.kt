/*
 * Chooses between subject lines and the domain list for a meta-thread row: with meta threads
 * enabled and at most three domains it shows the three subject views, otherwise it falls back to
 * bindDomains.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import android.view.View
import com.my.mail.R
import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

internal class SubjectsMetaThreadRenderer : MetaThreadDomainsRenderer() {

    override fun render(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration) {
        val iter = metaThread.lastDomains.iterator()
        when {
            configuration.isMetaThreadsEnabled && metaThread.lastDomains.size <= 3 -> {
                holder.domainsView.visibility = View.GONE
                holder.subjectsContainer.visibility = View.VISIBLE

                // All three calls share one iterator; this first call gets 3 when the thread has
                // exactly one domain and 1 otherwise, and the other two always get 1.
                holder.bindSubjectView(context, R.id.first_metathread_subject, iter, metaThread,
                        if (metaThread.lastDomains.size == 1) 3 else 1
                )
                holder.bindSubjectView(context, R.id.second_metathread_subject, iter, metaThread, 1)
                holder.bindSubjectView(context, R.id.third_metathread_subject, iter, metaThread, 1)
            }
            else -> bindDomains(holder, configuration, metaThread)
        }
    }

    companion object
}
