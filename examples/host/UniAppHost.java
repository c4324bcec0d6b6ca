package host;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.AbsSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host example: does the uni-app runtime's part and the device's, and no more. Run as
 * {@code mvn -q test -Dtest=UniAppHost -Dcalls=examples/<plugin>.calls}. Each line of the calls file is
 * {@code Name.method(args)} (a module registered in package.json under Name), {@code pkg.Class.method(args)} (a static
 * call), {@code wait N} (N ms pass) or a {@code #} comment. Arguments are JSON; the bare word {@code callback} is a JS
 * function.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UniAppHost {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            host.line(line.trim());
        }
    }

    /** One callback invocation as the JS side sees it. */
    public static final class Fired {
        public final int callback;
        public final String kind;
        public final Object data;

        Fired(int callback, String kind, Object data) {
            this.callback = callback;
            this.kind = kind;
            this.data = data;
        }
    }

    public static final class Host {
        private static final Pattern CALL = Pattern.compile("([\\w.$]+)\\.(\\w+)\\((.*)\\)");
        private static final String CALLBACK = "\u0000callback";

        public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        public final AbsSDKInstance instance = new AbsSDKInstance(activity);
        public final List<Fired> fired = Collections.synchronizedList(new ArrayList<>());
        private final Map<String, Object> modules = new HashMap<>();
        private final JSONArray plugins;
        private int callbacks;

        public Host() throws Exception {
            String pkg = new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8);
            plugins = JSON.parseObject(pkg).getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins");
            deviceSide();
        }

        /** What Android and the devices do before the first call: settings, service bindings, receivers. */
        private void deviceSide() {
            shadowOf(activity.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_NFC, true);
            shadowOf(android.nfc.NfcAdapter.getDefaultAdapter(activity)).setEnabled(true);
            System.setProperty("idcard.auth.url", licence.LicenceServer.start());
            activity.getApplicationContext().registerReceiver(new com.talrovik.rfidservice.RfidServiceReceiver(),
                    com.talrovik.rfidservice.RfidServiceReceiver.filter());
            if (System.getProperty("gpio.root", "").isEmpty()) {
                java.io.File root = new java.io.File(System.getProperty("java.io.tmpdir"), "gpio-" + System.nanoTime());
                System.setProperty("gpio.root", root.getPath());
                // the GPIO enable nodes of the serial reader modules, as the kernel shows them
                for (String node : new String[] {"gp_pogo_5v_ctrl", "gp_otg_en_ctrl"}) {
                    new java.io.File(root, "sys/devices/soc/soc:sectrl/ugp_ctrl/" + node).mkdirs();
                }
            }
            org.robolectric.shadows.ShadowSystemProperties.override("ro.serialno", "SX2612170001");
            try {
                java.io.File fonts = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "fonts");
                fonts.mkdirs();
                Files.copy(Paths.get("stubs/fonts/consolas.ttf"), fonts.toPath().resolve("consolas.ttf"),
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            // The R6 RFID service app, bound for its action; Bluetooth knows the names its handles advertise.
            com.ixrarel.r6rfidservice.service.R6RfidService r6 = new com.ixrarel.r6rfidservice.service.R6RfidService();
            for (Map.Entry<String, String> handle : r6.nearby.entrySet()) {
                shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice(handle.getKey())).setName(handle.getValue());
            }
            shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                    new android.content.Intent(r6.ACTION).setPackage(r6.PACKAGE),
                    new android.content.ComponentName(r6.PACKAGE, r6.getClass().getName()), r6);
        }

        /** Runs one line of a calls file and prints it with its result. */
        public void line(String line) {
            if (line.isEmpty() || line.startsWith("#")) {
                return;
            }
            System.out.println("> " + line);
            if (line.startsWith("wait ")) {
                waitMs(Long.parseLong(line.substring(5).trim()));
                return;
            }
            try {
                Object result = call(line);
                System.out.println("  = " + json(result));
            } catch (InvocationTargetException e) {
                System.out.println("  ! " + e.getCause());
            } catch (Exception e) {
                System.out.println("  ! " + e.getMessage());
            }
            idle();
        }

        /** Calls what one line names, as the runtime would, and returns what the method returns. */
        public Object call(String line) throws Exception {
            Matcher m = CALL.matcher(line.trim());
            if (!m.matches()) {
                throw new IllegalArgumentException("not a call: " + line);
            }
            String target = m.group(1);
            JSONArray args = JSON.parseArray("[" + markCallbacks(m.group(3)) + "]");
            boolean isStatic = target.contains(".");
            Class<?> type = isStatic ? Class.forName(target) : module(target).getClass();
            Object receiver = isStatic ? null : module(target);
            Method found = null;
            for (Method method : type.getMethods()) {
                if (method.getName().equals(m.group(2)) && jsArgs(method) == args.size()
                        && Modifier.isStatic(method.getModifiers()) == isStatic && (found == null || takes(method, args))) {
                    found = method;
                }
            }
            if (found == null) {
                throw new NoSuchMethodException(line + ": no such method");
            }
            if (!isStatic && !found.isAnnotationPresent(UniJSMethod.class) && !found.isAnnotationPresent(JSMethod.class)) {
                throw new IllegalAccessException(target + "." + found.getName() + " carries no @UniJSMethod: refused");
            }
            Type[] params = found.getGenericParameterTypes();
            Object[] values = new Object[params.length];
            for (int i = 0, a = 0; i < params.length; i++) {
                if (params[i] == Context.class) {
                    values[i] = activity;
                    continue;
                }
                if (params[i] == java.io.FileDescriptor.class) {
                    values[i] = new java.io.FileInputStream(args.getString(a++)).getFD(); // a file opened by its path
                    continue;
                }
                Object arg = args.get(a++);
                values[i] = CALLBACK.equals(arg) ? newCallback() : arg == null ? null : JSON.parseObject(JSON.toJSONString(arg), params[i]);
            }
            return found.invoke(receiver, values);
        }

        /** Lets ms milliseconds pass, for threads and for delayed messages on the main looper. */
        public void waitMs(long ms) {
            for (long t = 0; t < ms; t += 10) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            }
            idle();
        }

        public void idle() {
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** The module registered under this name in package.json, one object per name. */
        public Object module(String name) throws Exception {
            Object module = modules.get(name);
            if (module == null) {
                for (int i = 0; i < plugins.size(); i++) {
                    JSONObject plugin = plugins.getJSONObject(i);
                    if (name.equals(plugin.getString("name"))) {
                        UniModule created = (UniModule) Class.forName(plugin.getString("class")).getConstructor().newInstance();
                        created.mUniSDKInstance = instance;
                        created.mWXSDKInstance = instance;
                        module = created;
                    }
                }
                if (module == null) {
                    throw new ClassNotFoundException("no module " + name + " in package.json");
                }
                modules.put(name, module);
            }
            return module;
        }

        private UniJSCallback newCallback() {
            final int id = ++callbacks;
            return new UniJSCallback() {
                @Override
                public void invoke(Object data) {
                    fire(id, "invoke", data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    fire(id, "keepAlive", data);
                }
            };
        }

        private void fire(int id, String kind, Object data) {
            fired.add(new Fired(id, kind, data));
            System.out.println("  callback#" + id + " " + kind + " " + json(data));
        }

        /** Whether each argument converts to its parameter's type (picks among overloads with as many arguments). */
        private static boolean takes(Method method, JSONArray args) {
            Type[] params = method.getGenericParameterTypes();
            for (int i = 0, a = 0; i < params.length; i++) {
                Object arg = params[i] == Context.class ? null : args.get(a++);
                try {
                    if (arg != null && !CALLBACK.equals(arg)) {
                        JSON.parseObject(JSON.toJSONString(arg), params[i]);
                    }
                } catch (RuntimeException e) {
                    return false;
                }
            }
            return true;
        }

        private static int jsArgs(Method method) {
            int n = 0;
            for (Class<?> p : method.getParameterTypes()) {
                n += p == Context.class ? 0 : 1;
            }
            return n;
        }

        /** Replaces each bare word callback (outside strings) with a marker JSON string. */
        private static String markCallbacks(String args) {
            StringBuilder out = new StringBuilder();
            boolean inString = false;
            for (int i = 0; i < args.length(); i++) {
                char c = args.charAt(i);
                if (c == '"' && (i == 0 || args.charAt(i - 1) != '\\')) {
                    inString = !inString;
                }
                if (!inString && args.startsWith("callback", i)
                        && (i == 0 || !Character.isLetterOrDigit(args.charAt(i - 1)))
                        && (i + 8 == args.length() || !Character.isLetterOrDigit(args.charAt(i + 8)))) {
                    out.append("\"\\u0000callback\"");
                    i += 7;
                } else {
                    out.append(c);
                }
            }
            return out.toString();
        }

        private static String json(Object value) {
            try {
                return JSON.toJSONString(value);
            } catch (RuntimeException e) {
                return String.valueOf(value);
            }
        }
    }
}
