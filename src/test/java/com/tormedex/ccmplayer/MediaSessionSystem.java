/*
 * Gives each new media session a session binder and a controller binder, both made from dynamic
 * proxies. The controller turns the listed command calls into the matching on-prefixed call on the
 * session's callback stub, adding this process's pid and uid after the first argument, and turns
 * sendMediaButton into a media button intent. setFlags on the session and getFlags on the
 * controller share one stored value. Every other call returns a neutral default, so callers never
 * unbox a null.
 */
package com.tormedex.ccmplayer;

import android.content.Intent;
import android.media.session.ISession;
import android.media.session.ISessionCallback;
import android.media.session.ISessionController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Process;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaSessionManager;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;

/**
 * The phone's media session service, which Robolectric leaves out: a controller's commands and media
 * buttons reach the session's callback, and the session's flags are kept, as the system does.
 * Registered in robolectric.properties.
 */
@Implements(MediaSessionManager.class)
public class MediaSessionSystem extends ShadowMediaSessionManager {
    /**
     * Each name maps to the callback method named "on" plus the name without "send": sendCommand
     * to onCommand, playFromMediaId to onPlayFromMediaId.
     */
    private static final List<String> COMMANDS = Arrays.asList("sendCommand", "prepare", "play",
            "playFromMediaId", "pause", "stop", "next", "previous", "sendCustomAction");

    @Implementation
    protected ISession createSession(MediaSession.CallbackStub stub, String tag, Bundle sessionInfo) {
        ISessionCallback callback = stub;
        // A one-element array, so both proxies' lambdas can share and change the flags.
        long[] flags = {0};
        ISessionController controller = proxy(ISessionController.class, (method, args) -> {
            if (method.getName().equals("getFlags")) {
                return flags[0];
            }
            if (method.getName().equals("sendMediaButton")) {
                // Wraps the key event in a media button intent from this process's pid and uid.
                callback.onMediaButtonFromController((String) args[0], Process.myPid(), Process.myUid(),
                        new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, (KeyEvent) args[1]));
                return true;
            }
            if (COMMANDS.contains(method.getName())) {
                String name = "on" + method.getName().replace("send", "").substring(0, 1).toUpperCase()
                        + method.getName().replace("send", "").substring(1);
                // For play(x) the args are [x], so forwarded becomes [x, pid, uid]; any later
                // arguments shift along by two.
                Object[] forwarded = new Object[args.length + 2];
                forwarded[0] = args[0];
                forwarded[1] = Process.myPid();
                forwarded[2] = Process.myUid();
                System.arraycopy(args, 1, forwarded, 3, args.length - 1);
                // Matched by name only, so every overload with that name is invoked with the same
                // array.
                for (Method target : ISessionCallback.class.getMethods()) {
                    if (target.getName().equals(name)) {
                        target.invoke(callback, forwarded);
                    }
                }
            }
            return null;
        });
        return proxy(ISession.class, (method, args) -> {
            if (method.getName().equals("getController")) {
                return controller;
            }
            if (method.getName().equals("setFlags")) {
                // Kept for the controller's getFlags, widened from the int that setFlags receives.
                flags[0] = (Integer) args[0];
            }
            return null;
        });
    }

    interface Handler {
        Object handle(Method method, Object[] args) throws Exception;
    }

    private static <T> T proxy(Class<T> type, Handler handler) {
        // One binder per proxy, so asBinder always returns the same object for it.
        Binder binder = new Binder();
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            switch (method.getName()) {
                case "asBinder":
                    return binder;
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "toString":
                    return type.getSimpleName();
                default:
                    // A call without arguments arrives as null and is passed on as an empty array.
                    Object result = handler.handle(method, args == null ? new Object[0] : args);
                    // Unhandled calls returning a binder or a primitive get a Binder, false, 0L or
                    // 0 instead of null, which could not be unboxed.
                    if (result == null && method.getReturnType() == android.os.IBinder.class) {
                        return new Binder();
                    }
                    if (result == null && method.getReturnType().isPrimitive() && method.getReturnType() != void.class) {
                        return method.getReturnType() == boolean.class ? (Object) false
                                : method.getReturnType() == long.class ? (Object) 0L : (Object) 0;
                    }
                    return result;
            }
        }));
    }
}
