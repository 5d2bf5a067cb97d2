/*
 * Renders a meta-thread row as its comma-separated domain list alone, handing all the work to the
 * base class's bindDomains.
 */
package ru.pelraro.ui.fragments.adapter.metathreads

import android.content.Context
import ru.pelraro.config.Configuration
import ru.pelraro.data.entities.MetaThread

internal class DomainsOnlyRenderer : MetaThreadDomainsRenderer() {

    override fun render(holder: MetaThreadViewHolder, context: Context, metaThread: MetaThread, configuration: Configuration) {
        bindDomains(holder, configuration, metaThread)
    }

}
