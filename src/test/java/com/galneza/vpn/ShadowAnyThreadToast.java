package com.galneza.vpn;

import android.content.Context;
import android.os.Looper;
import android.widget.Toast;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The compose test rule runs effects on an unconfined dispatcher, so after withContext(IO) the
 * app's coroutines go on on the IO thread, where Android's main dispatcher would bring them back to
 * the main thread. This lets their toasts be made there, on the main looper.
 */
@Implements(Toast.class)
public class ShadowAnyThreadToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast;
        try {
            toast = Toast.class.getDeclaredConstructor(Context.class, Looper.class).newInstance(context, Looper.getMainLooper());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        toast.setText(text);
        toast.setDuration(duration);
        return toast;
    }
}
