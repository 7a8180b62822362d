package com.tellera.radio.elsalvador;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts an activity the way Android's launcher does, doing the host's part under Robolectric: it runs
 * the services the app starts, lets the screen's work finish, prints the visible text and writes a
 * PNG screenshot; with -Dtap=N it taps list row N and prints the dialog or toast that shows.
 * Run: mvn -B -q test -Dtest=LaunchActivity [-Dactivity=RadioActivity] [-Dtap=0] [-Dscreenshot=screen.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchActivity {

    @Test
    public void launch() throws Exception {
        String name = System.getProperty("activity", "");
        Intent launch = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), LaunchActivity.class.getPackage().getName() + "." + name);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        settle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName());
        System.out.print(text(screen));
        screenshot(screen, System.getProperty("screenshot", "target/screen.png"));
        String tap = System.getProperty("tap", "");
        if (!tap.isEmpty()) {
            Dialog dialog = tap(activity, Integer.parseInt(tap));
            System.out.println("== after tapping row " + tap);
            if (dialog != null) {
                System.out.print(text(dialog.getWindow().getDecorView()));
            }
            if (ShadowToast.getLatestToast() != null) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
    }

    /** Runs each service that the app started, as Android would, until none is left. */
    static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            ComponentName component = intent.getComponent();
            Class<? extends IntentService> type = Class.forName(component.getClassName()).asSubclass(IntentService.class);
            Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the screen's work finish: the services it starts and what they post back. */
    static void settle() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Taps list row N, waits until the lookup has shown a toast or a dialog other than the progress one, and returns that dialog. */
    static Dialog tap(Activity activity, int row) throws Exception {
        Dialog progress = click(activity, row);
        waitFor(() -> ShadowToast.getLatestToast() != null || ShadowDialog.getLatestDialog() != progress);
        return ShadowDialog.getLatestDialog() != progress ? ShadowDialog.getLatestDialog() : null;
    }

    /** Taps list row N and returns the progress dialog that shows, without waiting for the lookup. */
    static Dialog click(Activity activity, int row) {
        RecyclerView list = find(activity.getWindow().getDecorView(), RecyclerView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ShadowToast.reset();
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        return ShadowDialog.getLatestDialog();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The text of every visible TextView under the view, one a line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    private static void screenshot(View screen, String path) throws Exception {
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + path);
    }
}
