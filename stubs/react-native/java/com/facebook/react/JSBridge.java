/*
 * Stand-in bridge: the JS side of the React Native stand-in. The JavaScript bundle is not in this
 * repository, so this class plays what it would do with the native side:
 * - builds each package of the application's ReactNativeHost once (native modules by getName(),
 *   view managers by getName());
 * - call(module, method, jsonArgs): a JS call of a @ReactMethod, the JSON array turned into the
 *   parameter types (String, int, double, boolean, ReadableMap from a JSON object, null); Promise
 *   and Callback parameters are made by the bridge (see call());
 * - render(viewManager): a JS component of a view manager, its view added to the activity in front;
 * - mount(activity, name, props): a ReactActivity showing a JS screen;
 * - every event sent to JS (RCTDeviceEventEmitter.emit, RCTEventEmitter.receiveEvent), callback,
 *   promise resolve / reject, mount, render and drop is printed and kept in messages().
 * Methods run on the calling thread (the launcher and the tests call from Robolectric's main
 * thread); what a method posts runs when the main looper is idled.
 */
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class JSBridge {

    /** One printed line: what went between JS and native. */
    public static final class Message {
        /** mount, render, drop, event, callback, resolve, reject, js */
        public final String kind;
        /** event name, "Module.method", component or view manager name */
        public final String name;
        /** event data, callback args (a list), resolved value, [code, message] of a reject, props */
        public final Object data;
        public final String text;

        Message(String kind, String name, Object data, String text) {
            this.kind = kind;
            this.name = name;
            this.data = data;
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /** What JS got back from one call: the promise's or the callback's answer, once it comes. */
    public static final class Reply {
        public final String call;
        private volatile String kind;
        private volatile List<Object> values = Collections.emptyList();

        Reply(String call) {
            this.call = call;
        }

        /** true once the promise settled or a callback was invoked */
        public boolean answered() {
            return kind != null;
        }

        public boolean rejected() {
            return "reject".equals(kind);
        }

        /** resolve, reject, callback or null */
        public String kind() {
            return kind;
        }

        /** the resolved value, or the callback's first argument */
        public Object value() {
            return values.isEmpty() || rejected() ? null : values.get(0);
        }

        /** the value() as a map (a callback's or promise's WritableMap) */
        public ReadableMap map() {
            return (ReadableMap) value();
        }

        /** all callback arguments */
        public List<Object> args() {
            return values;
        }

        @Override
        public String toString() {
            return kind == null ? call + " (no answer yet)" : kind + " " + call + " " + WritableNativeMap.toJson(values);
        }
    }

    private static JSBridge sCurrent;

    /** The bridge of the context's application (a new application gets a new bridge). */
    public static synchronized JSBridge of(Context context) {
        Application application = (Application) context.getApplicationContext();
        if (sCurrent == null || sCurrent.mApplication != application) {
            sCurrent = new JSBridge(application);
        }
        return sCurrent;
    }

    private final Application mApplication;
    private final ReactApplicationContext mReactContext;
    private final Map<String, NativeModule> mModules = new LinkedHashMap<>();
    private final Map<String, ViewManager> mViewManagers = new LinkedHashMap<>();
    private final List<Map.Entry<String, View>> mRendered = new ArrayList<>();
    private final List<Message> mMessages = new CopyOnWriteArrayList<>();
    private boolean mBuilt;
    private volatile Activity mCurrentActivity;

    private JSBridge(Application application) {
        mApplication = application;
        mReactContext = new ReactApplicationContext(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                mCurrentActivity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (mCurrentActivity == activity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    /** Builds the packages' modules and view managers, once. */
    private synchronized void build() {
        if (mBuilt) {
            return;
        }
        mBuilt = true;
        if (!(mApplication instanceof ReactApplication)) {
            throw new IllegalStateException("application is not a ReactApplication: " + mApplication);
        }
        List<ReactPackage> packages = ((ReactApplication) mApplication).getReactNativeHost().getPackages();
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(mReactContext)) {
                mModules.put(module.getName(), module);
            }
            for (ViewManager viewManager : reactPackage.createViewManagers(mReactContext)) {
                mViewManagers.put(viewManager.getName(), viewManager);
            }
        }
    }

    /** The activity last created or resumed, while it lives. */
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public NativeModule module(String name) {
        build();
        return mModules.get(name);
    }

    public ViewManager viewManager(String name) {
        build();
        return mViewManagers.get(name);
    }

    /** Everything printed so far, in order. */
    public List<Message> messages() {
        return mMessages;
    }

    private void record(String kind, String name, Object data, String text) {
        mMessages.add(new Message(kind, name, data, text));
        System.out.println(text);
    }

    /**
     * A ReactActivity shows the JS screen `name` with these props, converted as React Native's
     * Arguments.fromBundle does: null, strings, numbers, booleans, bundles, lists and arrays; it
     * refuses anything else.
     */
    public void mount(Activity activity, String name, Bundle props) {
        build();
        Object data = props == null ? null : jsValue(props);
        record("mount", name, data, "mount " + name + " " + WritableNativeMap.toJson(data));
    }

    private static Object jsValue(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Bundle) {
            Map<String, Object> map = new TreeMap<>();
            for (String key : ((Bundle) value).keySet()) {
                map.put(key, jsValue(((Bundle) value).get(key)));
            }
            return map;
        }
        if (value instanceof List) {
            value = ((List<?>) value).toArray();
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(jsValue(Array.get(value, i)));
            }
            return list;
        }
        throw new IllegalArgumentException("Could not convert " + value.getClass());
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("toString") ? "JS " + jsInterface.getSimpleName()
                                : method.getName().equals("equals") ? proxy == args[0] : System.identityHashCode(proxy);
                    }
                    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class
                            && method.getName().equals("emit")) {
                        record("event", (String) args[0], args[1],
                                "event " + args[0] + " " + WritableNativeMap.toJson(args[1]));
                    } else if (jsInterface == RCTEventEmitter.class && method.getName().equals("receiveEvent")) {
                        record("event", (String) args[1], args[2],
                                "event " + args[1] + " " + WritableNativeMap.toJson(args[2]) + " view " + args[0]);
                    } else {
                        List<Object> list = args == null ? Collections.emptyList() : Arrays.asList(args);
                        String name = jsInterface.getSimpleName() + "." + method.getName();
                        record("js", name, list, "js " + name + " " + WritableNativeMap.toJson(list));
                    }
                    return null;
                });
    }

    /**
     * A JS call: `NativeModules.<module>.<method>(...args)`. jsonArgs is a JSON array of the JS
     * arguments. Promise and Callback parameters are made by the bridge: the array either leaves
     * them out (only the JS values, in order) or holds a placeholder (null) at their places. The
     * returned Reply gets the answer when the promise settles or the callback is invoked (maybe
     * later, from a posted task).
     */
    public Reply call(String moduleName, String methodName, String jsonArgs) {
        NativeModule module = module(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName + " (have " + mModules.keySet() + ")");
        }
        Method method = findMethod(module.getClass(), methodName);
        if (method == null) {
            throw new IllegalArgumentException("no @ReactMethod " + methodName + " in " + moduleName);
        }
        String call = moduleName + "." + methodName;
        Reply reply = new Reply(call);
        JsonArray json = jsonArgs == null || jsonArgs.trim().isEmpty() ? new JsonArray()
                : JsonParser.parseString(jsonArgs).getAsJsonArray();

        Class<?>[] types = method.getParameterTypes();
        int jsCount = 0;
        for (Class<?> type : types) {
            if (type != Promise.class && type != Callback.class) {
                jsCount++;
            }
        }
        boolean placeholders = json.size() == types.length;
        if (!placeholders && json.size() != jsCount) {
            throw new IllegalArgumentException(call + " takes " + jsCount + " JS arguments, got " + json);
        }
        Object[] args = new Object[types.length];
        int next = 0;
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                args[i] = promise(reply);
                next += placeholders ? 1 : 0;
            } else if (types[i] == Callback.class) {
                args[i] = callback(reply);
                next += placeholders ? 1 : 0;
            } else {
                args[i] = convert(json.get(next++), types[i], call, i);
            }
        }
        try {
            method.setAccessible(true);
            method.invoke(module, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(call + " threw", cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return reply;
    }

    private static Method findMethod(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(ReactMethod.class)) {
                    return method;
                }
            }
        }
        return null;
    }

    private Promise promise(Reply reply) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                answer(reply, "resolve", Collections.singletonList(value),
                        "resolve " + reply.call + " " + WritableNativeMap.toJson(value));
            }

            @Override
            public void reject(String code, String message) {
                answer(reply, "reject", Arrays.asList(code, message),
                        "reject " + reply.call + " " + code + " " + message);
            }
        };
    }

    private Callback callback(Reply reply) {
        return new Callback() {
            @Override
            public void invoke(Object... args) {
                List<Object> list = args == null ? Collections.emptyList() : Arrays.asList(args);
                answer(reply, "callback", list, "callback " + reply.call + " " + WritableNativeMap.toJson(list));
            }
        };
    }

    private void answer(Reply reply, String kind, List<Object> values, String text) {
        reply.values = values;
        reply.kind = kind;
        record(kind, reply.call, kind.equals("resolve") ? values.get(0) : values, text);
    }

    private static Object convert(JsonElement element, Class<?> type, String call, int index) {
        Object value = fromJson(element);
        if (value == null) {
            if (type.isPrimitive()) {
                throw new IllegalArgumentException(call + ": argument " + index + " (" + type + ") is null");
            }
            return null;
        }
        if (type == String.class && value instanceof String
                || type == ReadableMap.class && value instanceof ReadableMap
                || (type == boolean.class || type == Boolean.class) && value instanceof Boolean
                || type == Object.class) {
            return value;
        }
        if (value instanceof Number) {
            Number number = (Number) value;
            if (type == int.class || type == Integer.class) {
                return number.intValue();
            }
            if (type == double.class || type == Double.class) {
                return number.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return number.floatValue();
            }
            if (type == long.class || type == Long.class) {
                return number.longValue();
            }
        }
        throw new IllegalArgumentException(call + ": argument " + index + " should be " + type.getSimpleName()
                + ", got " + element);
    }

    /** JSON as JS values: object → WritableNativeMap, array → list, integral number → Integer/Long. */
    public static Object fromJson(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonObject()) {
            Map<String, Object> values = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                values.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return Arguments.makeNativeMap(values);
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        String text = primitive.getAsString();
        if (!text.contains(".") && !text.contains("e") && !text.contains("E")) {
            try {
                long number = Long.parseLong(text);
                if (number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE) {
                    return (int) number;
                }
                return number;
            } catch (NumberFormatException e) {
                // too long: a double
            }
        }
        return primitive.getAsDouble();
    }

    /**
     * JS renders a component of this view manager: its view is built with a ThemedReactContext
     * over the activity in front and added to that activity's content.
     */
    public View render(String viewManagerName) {
        ViewManager viewManager = viewManager(viewManagerName);
        if (viewManager == null) {
            throw new IllegalArgumentException("no view manager " + viewManagerName + " (have " + mViewManagers.keySet() + ")");
        }
        Activity activity = mCurrentActivity;
        if (activity == null) {
            throw new IllegalStateException("no activity to render " + viewManagerName + " in");
        }
        View view = viewManager.createView(new ThemedReactContext(activity));
        if (view.getId() == View.NO_ID) {
            view.setId(View.generateViewId());
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRendered.add(new AbstractMap.SimpleEntry<>(viewManagerName, view));
        record("render", viewManagerName, null, "render " + viewManagerName + " view "
                + view.getId() + " in " + activity.getClass().getSimpleName());
        return view;
    }

    /** JS unmounts the last view rendered of this view manager: onDropViewInstance, then removed. */
    @SuppressWarnings("unchecked")
    public void drop(String viewManagerName) {
        View found = null;
        for (int i = mRendered.size() - 1; i >= 0 && found == null; i--) {
            if (mRendered.get(i).getKey().equals(viewManagerName)) {
                found = mRendered.remove(i).getValue();
            }
        }
        if (found == null) {
            throw new IllegalArgumentException("no rendered view of " + viewManagerName);
        }
        viewManager(viewManagerName).onDropViewInstance(found);
        if (found.getParent() instanceof ViewGroup) {
            ((ViewGroup) found.getParent()).removeView(found);
        }
        record("drop", viewManagerName, null, "drop " + viewManagerName + " view " + found.getId());
    }
}
