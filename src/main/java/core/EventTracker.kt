package core

import com.valdano.intent.sdk.core.ObjectFactoryInitializationStrategy
import models.EventPayload
import tortatia.SecondaryPrefs

/**
 * Builds named events and queues them in the secondary prefs (key "1bca992e", joined with "@%#"),
 * where EventApi keeps the events it failed to send; the next EventSyncTask sends the queue.
 */
class EventTracker : ObjectFactoryInitializationStrategy {
    lateinit var objectFactory: ObjectFactory

    override fun init(objectFactory: ObjectFactory, initializationBundle: ObjectFactory.InitializationBundle?) {
        this.objectFactory = objectFactory
    }

    override fun isCachingAllowed(): Boolean = true

    fun createEvent(name: String): EventPayload = objectFactory.get(EventPayload::class.java).apply {
        put("eventName", name)
        put("eventTime", System.currentTimeMillis())
    }

    fun track(event: EventPayload) {
        val queue = objectFactory.get(SecondaryPrefs::class.java)
        synchronized(QUEUE_LOCK) {
            val existing = queue.getPrefs().getString(QUEUE_KEY, null)
            val text = event.toJsonString()
            queue.putStringPref(QUEUE_KEY, existing?.let { "$it$SEPARATOR$text" } ?: text)
        }
    }

    companion object {
        const val QUEUE_KEY = "1bca992e"
        const val SEPARATOR = "@%#"
        @JvmField
        val QUEUE_LOCK = Any()
    }
}
