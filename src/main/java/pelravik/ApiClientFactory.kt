/*
 * Hands out the HttpNetworkClient that the given ObjectFactory builds or caches.
 */
package pelravik

import core.ObjectFactory

object ApiClientFactory {
    @JvmStatic
    fun create(objectFactory: ObjectFactory): NetworkClient = objectFactory.get(HttpNetworkClient::class.java)
}
