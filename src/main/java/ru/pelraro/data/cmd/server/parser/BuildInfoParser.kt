/*
 * Maps a build-info JSON object to BetaState from its "build" int and "beta_time" long; missing
 * keys throw JSONException.
 */
package ru.pelraro.data.cmd.server.parser

import org.json.JSONObject
import ru.pelraro.logic.beta.BetaState

class BuildInfoParser : JsonParser() {
    override fun parse(jsonObject: JSONObject): BetaState {
        return BetaState(
                buildVersionNumber = jsonObject.getInt("build"),
                expiredDate = jsonObject.getLong("beta_time")
        )
    }

    companion object
}
