/*
 * The sdkContext bundle. init fills it from device facts and static ObjectFactory state: the app
 * context, the stored merchant and flow ids, and the process session id. Parceling carries the
 * whole bundle as one JSON string.
 */
package models;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.BaseObjectFactory;
import bundle.BaseBundle;
import core.ObjectFactory;

/**
 * The SDK and device context sent as "sdkContext" in request bodies.
 */
public final class SdkContext extends BaseBundle implements Parcelable {

    @Override
    public void init(ObjectFactory objectFactory, ObjectFactory.InitializationBundle initializationBundle) {
        super.init(objectFactory, initializationBundle);
        // appContext stays null until some ObjectFactory is constructed, and in that case
        // merchantAppId is put as null.
        Context context = ObjectFactory.appContext;
        put("sdkVersion", "4.0.0");
        put("osVersion", BaseObjectFactory.getSdkVersion());
        put("deviceModel", Build.MODEL);
        put("deviceManufacturer", BaseObjectFactory.getManufacturer());
        put("merchantAppId", context == null ? null : context.getPackageName());
        // Both values come from ObjectFactory's static store, so each is null when nothing was put
        // under its key.
        put("merchantId", ObjectFactory.get("com.valdano.android.sdk.MerchantId"));
        put("flowId", ObjectFactory.get("flowId"));
        put("sessionId", ObjectFactory.sessionId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole bundle travels as its JSON text, which createFromParcel parses back.
        dest.writeString(toJsonString());
    }

    public static final Creator<SdkContext> CREATOR = new Creator<SdkContext>() {
        @Override
        public SdkContext createFromParcel(Parcel source) {
            // Built with new, not through ObjectFactory, and the parceled JSON is then set as its
            // data.
            SdkContext sdkContext = new SdkContext();
            try {
                sdkContext.setData(new JSONObject(source.readString()));
            } catch (JSONException ignored) {
                // written by writeToParcel, always an object
            }
            return sdkContext;
        }

        @Override
        public SdkContext[] newArray(int size) {
            return new SdkContext[size];
        }
    };
}
