package stubs.os;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.Bundle;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Stand-in for the device's Binder delivery of a ResultReceiver: Robolectric's own shadow calls
 * the receiver object's onReceiveResult, so a copy read back from a Parcel (as the accessory SDK
 * sends its receivers) delivers nothing. This runs Android's send, which hands the result to the
 * receiver that was written, through its binder.
 */
@Implements(ResultReceiver.class)
public class ShadowBinderResultReceiver {
    @RealObject private ResultReceiver real;

    @Implementation
    protected void send(int resultCode, Bundle resultData) {
        reflector(ResultReceiverReflector.class, real).send(resultCode, resultData);
    }

    @ForType(ResultReceiver.class)
    interface ResultReceiverReflector {
        @Direct
        void send(int resultCode, Bundle resultData);
    }
}
