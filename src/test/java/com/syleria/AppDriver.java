package com.syleria;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.cysavio.meat.AppConstants;
import com.cysavio.meat.HandlerRegistry;
import com.cysavio.meat.LaunchActivity;
import com.cysavio.meat.PageFactory;
import com.cysavio.meat.RequestHandler;
import com.facebook.Session;
import com.syleria.server.ShopServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** Does the host's part for the start and the tests: runs the shop server, starts activities the app asks for, idles the main looper while requests run. */
public final class AppDriver {

    private AppDriver() {}

    /** Starts the shop server and the app from LaunchActivity, then follows it to the home page. */
    public static Activity launch() {
        ShopServer.start();
        // A new process starts signed out of the shop and of Facebook (these statics outlive the app between tests)
        MainApplication.sIsUserLoggedIn = false;
        Session.setActiveSession(null);
        Activity splash = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        return follow(splash);
    }

    /** Waits until the app starts another activity, builds it and returns it. */
    public static Activity follow(Activity from) {
        // An array so the lambda can assign the intent it finds.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each follow takes the next
        // start from any activity, not only from.
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return start(next[0]);
    }

    /** Builds the activity an intent names, through its full lifecycle, and waits for its page. */
    public static Activity start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, resume and visible, as a real launch does.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            idle(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens page JSON in the activity its page type names, as a navigation push with an inline page does. */
    public static Activity open(String pageType, String pageJson) {
        ShopServer.start();
        // The page JSON travels in RESULT_CONTENT as a PAGE request of the BBF content type, so
        // the activity builds from it rather than from a URL.
        return start(new Intent(RuntimeEnvironment.getApplication(), HandlerRegistry.getPageType(pageType))
                .putExtra(AppConstants.RESULT_CONTENT, pageJson)
                .putExtra(AppConstants.REQUEST_TYPE, RequestHandler.RequestType.PAGE)
                .putExtra(AppConstants.CONTENT_TYPE, AppConstants.BBF_CONTENT_TYPE));
    }

    /** Opens a server path in a new page activity, as a navigation push from a page does. */
    public static Activity push(Activity from, String path) {
        return start(PageFactory.createRequestPageIntent(from, "Page", path));
    }

    /** Taps the widget with this id on an activity's screen and lets the app answer. */
    public static void tap(Activity activity, String id) {
        activity.getWindow().getDecorView().findViewWithTag(id).performClick();
        idle(300);
    }

    /** Taps the row or cell that shows this text on an activity's screen (the nearest clickable view around it). */
    public static void tapText(Activity activity, String text) {
        View v = find(activity.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(300);
    }

    private static View find(View v, String text) {
        // Hidden subtrees never match, so views set GONE, such as hidden contact lines, can't be
        // tapped.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters, so styled or spanned text still matches.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Signs in as the catalogue's customer through the server's login page. */
    public static void signIn(Activity from) {
        Activity login = push(from, "/login");
        View root = login.getWindow().getDecorView();
        ((EditText) root.findViewWithTag("logonId")).setText("ann@example.com");
        ((EditText) root.findViewWithTag("logonPassword")).setText("secret123");
        tap(login, "loginButton");
        await(() -> texts(root).contains("Welcome back, Ann"));
    }

    /** Hands the result an activity started for a result has set back to the activity that started it. */
    public static void deliver(Activity from, Activity started) {
        // Robolectric delivers no results by itself; this hands the started activity's request
        // intent, result code and data to from.
        shadowOf(from).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        idle(300);
    }

    /** Taps the option with this value in a product page's Select (id: the selector name + "Select"). */
    public static void choose(Activity page, String selectId, String value) {
        // Options are matched by their widget_data_value tag, not by the text they show.
        ViewGroup items = page.getWindow().getDecorView().findViewWithTag(selectId).findViewById(com.cysavio.meat.R.id.select_item_container);
        first(items, v -> value.equals(v.getTag(com.cysavio.meat.R.id.widget_data_value))).performClick();
        idle(200);
    }

    /** Opens a product page, picks a colour and size, taps the add button and returns the cart page the app pushes. */
    public static Activity addToCart(Activity from, String product, String color, String size) {
        Activity page = start(PageFactory.createRequestPageIntent(from, "ProductPage", "/product/" + product));
        choose(page, "colorSelect", color);
        choose(page, "sizeSelect", size);
        tap(page, "addToBagButton");
        return follow(page);
    }

    /** Waits for the alert the app shows (not its loading dialog, which is an alert dialog too, and may show after it when the reply comes first) and returns it. */
    public static AlertDialog alert() {
        AlertDialog[] found = new AlertDialog[1];
        await(() -> {
            // ProgressDialog is an AlertDialog, so it is excluded. The last matching shown dialog
            // wins.
            for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && !(d instanceof ProgressDialog)) found[0] = (AlertDialog) d;
            return found[0] != null;
        });
        return found[0];
    }

    /** Idles the main looper until the condition holds (Volley answers on other threads). */
    public static void await(BooleanSupplier condition) {
        // Fails with "timed out" after 15 s of wall-clock time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            idle(20);
        }
    }

    /** Idles the main looper for a while, its clock running as on a device (delayed posts, like Volley's image replies, come due). */
    public static void idle(long millis) {
        // Each step advances the looper clock 10 ms and sleeps 10 ms so background replies can
        // post. For example, idle(300) runs about 30 steps. The final idle runs whatever is
        // already due.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try { Thread.sleep(10); } catch (InterruptedException e) { return; }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible text views under a view, in screen order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // INVISIBLE and GONE subtrees add nothing, and empty texts are skipped.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The first view under root, in screen order, that the test accepts. */
    public static View first(View root, Predicate<View> test) {
        // Depth-first, parent before children, so a matching group is returned instead of its
        // children.
        if (test.test(root)) return root;
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = first(((ViewGroup) root).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    /** Idles the main looper until a view under root passes the test (one the app adds when a reply comes), and returns it. */
    public static View awaitFirst(View root, Predicate<View> test) {
        await(() -> first(root, test) != null);
        // Searches again after the wait because the await keeps no result.
        return first(root, test);
    }
}
