/*
 * Backend stand-in, the payment SDK's part (see StubServer): the calls that the SDK makes to the
 * hosts of pelravik.ApiEnvironment.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

final class PaymentApi {

    private PaymentApi() {}

    static void register(StubServer server) {
        JsonObject payment = server.state.getAsJsonObject("payment");
        // startup config: GET /apis/pg-meta/apis/sdk/v3/merchants/{merchantId}/config
        server.route("/apis/pg-meta/apis/sdk/v3/merchants/", request -> {
            String[] parts = request.path().split("/");
            JsonObject merchant = payment.getAsJsonObject("merchants").getAsJsonObject(parts[parts.length - 2]);
            if (!request.path().endsWith("/config") || merchant == null) {
                request.replyJson(404, result("MERCHANT_NOT_FOUND"));
                return;
            }
            JsonObject reply = result("SUCCESS");
            JsonObject data = new JsonObject();
            data.add("sdkStartupConfig", merchant.get("sdkStartupConfig"));
            reply.add("data", data);
            request.replyJson(200, reply);
        });
        // event ingestion with a primer token: {"events": [...], "sdkContext": {...}}
        server.route("/apis/pg-ingestion/client/v1/events/batch", request -> {
            String token = request.header("Authorization");
            if (token == null || token.isBlank()) {
                request.replyJson(401, result("UNAUTHORIZED"));
                return;
            }
            store(payment, request.json(), "token", token);
            request.replyJson(200, result("SUCCESS"));
        });
        // event ingestion with an app id: {"request": Base64 of the same body}, signed in X-SDK-CHECKSUM
        server.route("/apis/pg-ingestion/apis/sdk/v3/event", request -> {
            String encoded = request.json().get("request").getAsString();
            String appId = request.header("X-APP-ID");
            String expected = sha256Hex(encoded + "/apis/sdk/v3/event" + payment.get("sdkSalt").getAsString());
            if (appId == null || appId.isBlank() || !expected.equals(request.header("X-SDK-CHECKSUM"))) {
                request.replyJson(401, result("INVALID_CHECKSUM"));
                return;
            }
            String body = new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8);
            store(payment, JsonParser.parseString(body).getAsJsonObject(), "appId", appId);
            request.replyJson(200, result("SUCCESS"));
        });
        registerSavedInstruments(server, payment);
    }

    // ---- saved instruments (PhonePeUserAccount) ----

    /**
     * POST {"mappingId": id} with the primer token in Authorization, under /apis/pg (release) or
     * /apis/pg-sandbox (simulator). A user who has not given consent (an unknown id has not) gets
     * CONSENT_INTENT with the wallet app's link URL of that mode; else SAVED_INSTRUMENTS with the
     * stored instruments and, in dataForSdk, the one-click check's sub-entity and amount.
     */
    private static void registerSavedInstruments(StubServer server, JsonObject payment) {
        for (String base : new String[] {"/apis/pg", "/apis/pg-sandbox"}) {
            server.route(base + "/v1/sdk/saved-instruments", request -> {
                String token = request.header("Authorization");
                if (token == null || token.isBlank()) {
                    request.replyJson(401, result("UNAUTHORIZED"));
                    return;
                }
                String mappingId = request.json().get("mappingId").getAsString();
                JsonObject account = payment.getAsJsonObject("userAccounts").getAsJsonObject(mappingId);
                JsonObject reply = new JsonObject();
                if (account == null || !account.get("consentGiven").getAsBoolean()) {
                    String scheme = base.endsWith("-sandbox") ? "ppesim" : "ppe";
                    reply.addProperty("type", "CONSENT_INTENT");
                    reply.addProperty("intentUrl", scheme + "://linkinstruments?mappingId=" + mappingId);
                } else {
                    reply.addProperty("type", "SAVED_INSTRUMENTS");
                    reply.add("instrumentList", account.get("instruments"));
                    reply.add("dataForSdk", account.get("oneClickCheck"));
                }
                request.replyJson(200, reply);
            });
        }
    }

    /** Keeps each event with the credential it came with and the sender's context. */
    private static void store(JsonObject payment, JsonObject body, String authKind, String auth) throws IOException {
        JsonArray events = payment.getAsJsonArray("events");
        for (JsonElement element : body.getAsJsonArray("events")) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            event.addProperty(authKind, auth);
            event.add("sdkContext", body.get("sdkContext"));
            events.add(event);
        }
    }

    private static JsonObject result(String code) {
        JsonObject json = new JsonObject();
        json.addProperty("success", "SUCCESS".equals(code));
        json.addProperty("code", code);
        return json;
    }

    static String sha256Hex(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
