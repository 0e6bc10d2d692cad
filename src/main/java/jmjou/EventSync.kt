package jmjou

import app.config.sync.SdkConfigSync
import app.events.EventApi
import core.EventTracker
import core.ServiceLocator
import logging.Logger
import tortatia.SecondaryPrefs

/**
 * Sends the queued events (EventTracker.track and EventApi's failed sends) to the payment server;
 * EventApi puts back those that fail.
 */
suspend fun EventSyncTask() {
    try {
        val objectFactory = ServiceLocator.container()
        val queue = objectFactory.get(SecondaryPrefs::class.java)
        val stored = synchronized(EventTracker.QUEUE_LOCK) {
            queue.getPrefs().getString(EventTracker.QUEUE_KEY, null).also {
                queue.getPrefs().edit().remove(EventTracker.QUEUE_KEY).apply()
            }
        }
        if (!stored.isNullOrEmpty()) {
            EventApi.sendEvents(objectFactory, stored.split(EventTracker.SEPARATOR).toTypedArray())
        }
    } catch (e: Exception) {
        Logger.error("EventSyncTask", "unable to sync events", e)
    }
}

/** The sync that init starts: the merchant's startup config. */
suspend fun ConfigSyncTask() {
    try {
        SdkConfigSync.syncConfig(ServiceLocator.container())
    } catch (e: Exception) {
        Logger.error("EventSyncTask", "unable to sync sdk config", e)
    }
}
