package com.valdano.intent.sdk.bridges

import com.valdano.intent.sdk.bridges.models.SDKTOWebResponse
import org.json.JSONObject

object WebBridgeUtils {
    /** The answer for the page: {"status": name, "message": message}, without message when it is null. */
    @JvmStatic
    fun createSDKToWebResponse(response: SDKTOWebResponse, message: String?): String? =
        JSONObject().put("status", response.name).put("message", message).toString()
}
