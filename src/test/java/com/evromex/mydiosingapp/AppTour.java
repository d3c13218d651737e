package com.evromex.mydiosingapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.google.firebase.iid.IssuedToken;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import stubserver.ApiServer;

/**
 * Drives the app as Android would under Robolectric: launches a screen, lets its timers run, and
 * follows the screens the app itself starts. Each screen reached is printed and pictured under
 * target/screens/.
 */
final class AppTour {
    /** The messaging token Google Play services issues this device. */
    static final String DEVICE_TOKEN = "fcm-device";
    private static int count;
    private static ApiServer server;

    private AppTour() {
    }

    /**
     * The replacement backend, started once and pointed at by the app's host settings. Call it from
     * {@code @BeforeClass}, before the app (and its models, which keep the host) is created.
     */
    static synchronized ApiServer server() throws Exception {
        if (server == null) {
            server = ApiServer.start(0).pointApp();
        }
        return server;
    }

    /** Creates, starts and resumes the activity the intent names, then prints and pictures it. */
    static Activity open(Intent intent) {
        installProviders();
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
            createSurfaces(controller.get().getWindow().getDecorView());
            Activity activity = controller.start().postCreate(null).resume().visible().get();
            shadowOf(Looper.getMainLooper()).idle();
            picture(activity);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Robolectric gives a SurfaceView no surface. A shown window's SurfaceViews get theirs before
     * media that loads from a server or file is ready, so they are created here, after onCreate.
     */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static Activity open(Class<? extends Activity> type) {
        installProviders();
        return open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static Object providersInstalledFor;

    /**
     * Creates the content providers the manifest declares, as Android does when it starts the app's
     * process, and plays the phone's parts: its camera app, ARCore, and the messaging token Google
     * Play services issues the device.
     */
    static void installProviders() {
        // Robolectric makes a new Application for each test: its providers are made anew with it.
        if (providersInstalledFor == RuntimeEnvironment.getApplication()) {
            return;
        }
        providersInstalledFor = RuntimeEnvironment.getApplication();
        // A new process starts with FileProvider's path cache empty; Robolectric keeps statics across tests.
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        installCamera();
        installArCore();
        try {
            PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                    RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PROVIDERS);
            for (ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class))
                        .create(provider);
            }
            IssuedToken.issue(DEVICE_TOKEN);
        } catch (PackageManager.NameNotFoundException | ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The phone's camera app, which answers ACTION_IMAGE_CAPTURE (the photo it hands back is a test's input). */
    private static void installCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** ARCore (com.google.ar.core) at a version at or above the app's min_apk_version, on OpenGL ES 3.0 as ARCore needs. */
    private static void installArCore() {
        PackageInfo arCore = new PackageInfo();
        arCore.packageName = "com.google.ar.core";
        arCore.setLongVersionCode(262080300);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(arCore);
        ConfigurationInfo gles3 = new ConfigurationInfo();
        gles3.reqGlEsVersion = 0x30000;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gles3);
    }

    /**
     * Lets the app's background work (AsyncTasks, HTTP calls to the replacement server) and the main
     * looper run until {@code done} holds, or fails after the timeout.
     */
    static void idleUntil(BooleanSupplier done, Duration timeout) {
        long end = System.currentTimeMillis() + timeout.toMillis();
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's background work to start a screen, and opens it (intents that name no screen, such as a permission request, are passed over). */
    static Activity nextStarted(Duration timeout) {
        Intent[] started = new Intent[1];
        idleUntil(() -> {
            while ((started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (started[0].getComponent() != null) {
                    return true;
                }
            }
            return false;
        }, timeout);
        return open(started[0]);
    }

    /** The next screen of the given class the app started, once its background work starts it (others are passed over). */
    static Intent started(Class<? extends Activity> type, Duration timeout) {
        Intent[] found = new Intent[1];
        idleUntil(() -> {
            while ((found[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (found[0].getComponent() != null && found[0].getComponent().getClassName().equals(type.getName())) {
                    return true;
                }
            }
            return false;
        }, timeout);
        return found[0];
    }

    /**
     * Logs in through the app's own email login screen, as ScreenLoginOption opens it, and returns
     * the screen the app goes to next.
     */
    static Activity logIn(String email, String password) {
        installProviders();
        Activity login = open(new Intent(RuntimeEnvironment.getApplication(), ScreenLogin.class)
                .putExtra("login", "email"));
        ((TextView) login.findViewById(R.id.email_login)).setText(email);
        ((TextView) login.findViewById(R.id.password_login)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        return nextStarted(Duration.ofSeconds(20));
    }

    /** Runs the main looper's clock for the given time and opens the next screen the app started, or returns null. */
    static Activity next(Duration wait) {
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null ? null : open(started);
    }

    private static void picture(Activity activity) {
        String name = activity.getClass().getSimpleName();
        System.out.println("Screen: " + name);
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, String.format("%02d-%s.png", ++count, name)))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
