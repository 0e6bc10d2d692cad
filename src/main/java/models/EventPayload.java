package models;

import bundle.BaseBundle;
import core.ObjectFactory;
import data.JsonConverter;

/**
 * One SDK event: built by EventTracker.createEvent, queued as its JSON text, and read back from
 * that text when the queue is sent.
 */
public final class EventPayload extends BaseBundle {

    public static EventPayload create(ObjectFactory objectFactory, String event) {
        EventPayload payload = JsonConverter.fromJsonString(event, objectFactory, EventPayload.class);
        if (payload == null) {
            payload = objectFactory.get(EventPayload.class);
            payload.put("event", event);
        }
        return payload;
    }
}
