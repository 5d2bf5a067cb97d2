package ru.pelraro.config

import android.content.Context
import ru.pelraro.config.factory.ConfigCommandFactory
import ru.pelraro.config.factory.ConfigLoadCommandProvider
import ru.pelraro.config.factory.ReadConfigCommandProvider

/**
 * Builds configuration command providers from one stored Context, creating a new provider on every
 * call. The overrides declare narrower return types than ConfigLoader: ReadConfigCommandProvider,
 * ConfigCommandFactory and ConfigLoadCommandProvider.
 */
internal class ContextConfigLoader(private val context: Context) : ConfigLoader {

    override fun createRequest(): ReadConfigCommandProvider {
        return ReadConfigCommandProvider(context)
    }

    override fun createRbRequest(): ConfigCommandFactory {
        return ConfigCommandFactory(context)
    }

    override fun createRequest(params: ConfigLoader.NetworkStorageParams) =
            ConfigLoadCommandProvider(context, params)

}
