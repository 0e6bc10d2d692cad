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

    /** The payment pages' host: an https host that the SDK's WebView trusts. */
    static final String PAGE_HOST = "https://page.valdano.com";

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
        // pay requests: V1 under /apis/hermes, V2 under /apis/pg and /apis/b2b-pg ({payments,checkout}/v2/sdk/pay);
        // the sandbox environments send both under /apis/pg-sandbox
        for (String base : new String[] {"/apis/hermes/", "/apis/pg/", "/apis/b2b-pg/", "/apis/pg-sandbox/"}) {
            server.route(base, request -> {
                if (request.path().endsWith("/pg/v1/pay")) {
                    payV1(payment, request);
                } else if (request.path().endsWith("/v2/sdk/pay")) {
                    payV2(payment, request);
                } else {
                    request.replyJson(404, result("NOT_FOUND"));
                }
            });
        }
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

    /** V1: {"request": Base64 of the merchant's payload}, signed in X-CHECKSUM with the merchant's salt. */
    private static void payV1(JsonObject payment, StubServer.Request request) throws IOException {
        String encoded = request.json().get("request").getAsString();
        JsonObject payload = JsonParser.parseString(new String(Base64.getDecoder().decode(encoded), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject merchant = payment.getAsJsonObject("merchants").getAsJsonObject(payload.get("merchantId").getAsString());
        if (merchant == null || !(sha256Hex(encoded + "/pg/v1/pay" + merchant.get("salt").getAsString()) + "###"
                + merchant.get("saltIndex").getAsString()).equals(request.header("X-CHECKSUM"))) {
            request.replyJson(401, error("INVALID_CHECKSUM", "Checksum of the request does not match"));
            return;
        }
        String txnId = payload.get("merchantTransactionId").getAsString();
        JsonObject instrument = payload.getAsJsonObject("paymentInstrument");
        String type = instrument.get("type").getAsString();
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        if (type.equals("UPI_INTENT")) {
            answer.addProperty("intentUrl", upiUrl(merchant, payload.get("amount").getAsLong(), txnId));
        } else if (type.equals("PAY_PAGE")) {
            JsonObject redirect = new JsonObject();
            redirect.addProperty("url", PAGE_HOST + "/transact/pg?txn=" + txnId);
            answer.add("redirectInfo", redirect);
        } else if (!type.equals("UPI_COLLECT") || !instrument.has("vpa")) {
            request.replyJson(400, error("BAD_REQUEST", "Payment instrument " + type + " is not supported"));
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("merchantTransactionId", txnId);
        data.add("instrumentResponse", answer);
        JsonObject reply = result("SUCCESS");
        reply.add("data", data);
        request.replyJson(200, reply);
    }

    /** V2: the order of the bearer token, answered from the payment mode of the body. */
    private static void payV2(JsonObject payment, StubServer.Request request) throws IOException {
        String auth = request.header("Authorization");
        JsonObject order = auth == null ? null : payment.getAsJsonObject("orders").getAsJsonObject(auth.substring(auth.indexOf(' ') + 1));
        if (order == null) {
            request.replyJson(401, error("UNAUTHORIZED", "Invalid token"));
            return;
        }
        JsonObject mode = request.json().getAsJsonObject("paymentMode");
        String type = mode.get("type").getAsString();
        JsonObject merchant = payment.getAsJsonObject("merchants").getAsJsonObject(order.get("merchantId").getAsString());
        String orderId = order.get("orderId").getAsString();
        JsonObject reply = new JsonObject();
        reply.addProperty("orderId", orderId);
        reply.addProperty("paymentModeType", type);
        JsonObject details = mode.getAsJsonObject("details");
        if (type.equals("UPI_INTENT") || type.equals("PPE_INTENT")) {
            reply.addProperty("intentUrl", upiUrl(merchant, order.get("amount").getAsLong(), orderId));
        } else if (type.equals("PAY_PAGE") && request.path().contains("/checkout/")) {
            reply.addProperty("redirectUrl", PAGE_HOST + "/checkout?orderId=" + orderId);
        } else if (type.equals("NET_BANKING") && mode.has("bankId")) {
            reply.addProperty("redirectUrl", PAGE_HOST + "/netbanking?bankId=" + mode.get("bankId").getAsString() + "&orderId=" + orderId);
        } else if (type.equals("UPI_COLLECT") && details != null && (details.has("vpa") || details.has("phoneNumber"))) {
            // This stub only reports PENDING and sends no collect request to the vpa or phone
            // number; in a real UPI collect the payer gets a request to approve in a UPI app.
            reply.addProperty("state", "PENDING");
        } else {
            request.replyJson(400, error("BAD_REQUEST", "Payment mode " + type + " is not supported"));
            return;
        }
        request.replyJson(200, reply);
    }

    private static String upiUrl(JsonObject merchant, long paise, String transactionId) {
        return "upi://pay?pa=" + merchant.get("vpa").getAsString() + "&pn=" + merchant.get("name").getAsString().replace(" ", "%20")
                + "&am=" + String.format(java.util.Locale.ROOT, "%.2f", paise / 100.0) + "&tr=" + transactionId + "&cu=INR";
    }

    private static JsonObject error(String code, String message) {
        JsonObject json = result(code);
        json.addProperty("message", message);
        return json;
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
