package ru.pelraro.data.cmd.server.parser

import org.json.JSONObject
import ru.pelraro.logic.beta.BetaState

class BuildInfoParser : JsonParser() {
    override fun parse(jsonObject: JSONObject): BetaState {
        return BetaState(
                build = jsonObject.getInt("build"),
                beta_time = jsonObject.getLong("beta_time")
        )
    }

    companion object
}
