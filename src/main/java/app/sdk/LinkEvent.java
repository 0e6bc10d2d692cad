/*
 * Events for showing the link button, instrument readiness and the consent result.
 */
package app.sdk;

public enum LinkEvent {
    ON_INSTRUMENTS_READY,
    SHOW_LINK_BUTTON,
    HIDE_LINK_BUTTON,
    ON_CONSENT_GIVEN,
    ON_CONSENT_NOT_GIVEN
}
