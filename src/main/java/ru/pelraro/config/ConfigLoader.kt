package ru.pelraro.config

import ru.pelraro.config.dto.ConfigurationType
import ru.pelraro.config.factory.ConfigCommandProvider
import ru.pelraro.config.factory.ExtendedConfigCommandProvider

/**
 * Lets callers obtain configuration command providers. Two overloads create a plain request, with
 * or without NetworkStorageParams, and a separate method builds an RB request. Which provider type
 * backs each method is left to implementations.
 */
interface ConfigLoader {

    fun createRequest(): ConfigCommandProvider

    fun createRequest(params: NetworkStorageParams): ConfigCommandProvider

    fun createRbRequest(): ExtendedConfigCommandProvider

    /**
     * Has the same fields as ConfigLoadCommand.Params: checkers per type, segments, behavior name
     * and optional current OMICRON version, hash and segment.
     */
    data class NetworkStorageParams(
            val configOutdatingCheckers: Map<ConfigurationType, ConfigOutdatingChecker>,
            val segments: List<String>, val behaviorName: String,
            val currentOmicronConfigVersion: String?,
            val currentOmicronConfigHash: String?,
            val currentOmicronSegment: String?
    )
}
