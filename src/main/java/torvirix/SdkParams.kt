/*
 * ocpCheckParams reads the "dataForSdk" entry as a JSONObject, or uses an empty InstrumentStore
 * when it is absent, and converts the string form to InstrumentStore with JsonConverter.
 */
package torvirix

import bundle.BaseBundle
import data.JsonConverter
import org.json.JSONObject

internal class SdkParams: BaseBundle() {

    @JvmField
    var cachedInstruments: ArrayList<FlagStore>? = null

    fun ocpCheckParams(): InstrumentStore {
        val configJson = get("dataForSdk") as JSONObject? ?: InstrumentStore()
        return JsonConverter.fromJsonString(
            configJson.toString(),
            objectFactory,
            InstrumentStore::class.java
        )
    }
}
