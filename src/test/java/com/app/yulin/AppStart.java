package com.app.yulin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.app.yulin.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.card.CpuCard;
import standin.card.DesfireCard;
import standin.card.MifareCard;
import standin.card.StandInCards;
import standin.card.StandInIsoDep;
import standin.card.StandInMifareClassic;
import standin.card.YulinCard;
import standin.server.CardOperationServer;
import standin.server.TrafficCardServer;
import standin.server.YulinServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.Predicate;

/**
 * The README's start command, not a test (surefire leaves it out unless -Dtest=AppStart names it).
 * Starts the server replacements of stubs/ on loopback with server.base pointing at them, and puts
 * the stand-in cards on the table. Launches an activity in Robolectric (-Dstart.activity, default
 * the launcher MainActivity) with the extras of -Dstart.extras ("phoneNo=138...,i:type=1": "i:"
 * makes an int extra), follows the screens it opens, runs the steps of -Dstart.steps in turn
 * ("click:TEXT" clicks the button, dialog button or list row showing TEXT (or so described), "tap:UID" taps that
 * stand-in card, "type:HINT=TEXT" types into the field with that hint, "scroll" scrolls the shown
 * list to its end, "wxresp:ERRCODE" is the WeChat app's pay response), prints the class and the
 * texts on screen and writes target/screen.png. Screens are paused, stopped, restarted and resumed
 * as the system does.
 * -Dstart.paidOrder=phone:cardNo:fen makes a paid Yulin order first (the payment provider's call),
 * -Dstart.paidTrafficOrder=loginNo:fen:payType a paid traffic-card order (payType 2 top up, 3 open),
 * both taking several orders separated by ';',
 * -Dstart.reservation=cardNo:yuan a quick-recharge reservation for a CPU card.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {StandInIsoDep.class, StandInMifareClassic.class})
public class AppStart {

    @Test
    public void start() throws Exception {
        YulinServer yulin = new YulinServer();
        TrafficCardServer traffic = new TrafficCardServer();
        CardOperationServer cardOps = new CardOperationServer();
        System.setProperty("server.base", yulin.start(traffic, cardOps));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        StandInCards.put("04C0FFEE", new CpuCard("3100000000000000002", "20200101", "20301231", "07", 5000));
        StandInCards.put("04DE5F12", new DesfireCard("04DE5F12", "3104123456789012", "20301231", "20200101", "07", 3000));
        StandInCards.put("A1B2C3D4", new MifareCard("A1B2C3D4", 0x1234));
        // What card update, annual check and metro rights act on: a later valid term and another
        // card class for 04C0FFEE's card, and an old card 04BADCAB whose record holds metro rights.
        cardOps.card("3100000000000000002").validTerm = "20331231";
        cardOps.card("3100000000000000002").cardClass = "012";
        StandInCards.put("04BADCAB", new CpuCard("3100000000000000009", "20100101", "20201231", "07", 0));
        cardOps.card("3100000000000000009").rightsTime = "20271231235959";
        cardOps.card("3100000000000000009").rightsAmt = "30.00";
        String[] reservation = System.getProperty("start.reservation", "").split(":");
        if (reservation.length == 2) {
            System.out.println("reservation " + cardOps.reserve(reservation[0], reservation[1]));
        }
        YulinCardTest.nfc(true);
        StandInCards.put("04A1B2C3", new YulinCard(true, "3100000000000000001", "0101", 5000));
        StandInCards.put("04D4E5F6", new YulinCard(false, "3104800012345678", "0201", 2000));
        for (String paid : System.getProperty("start.paidOrder", "").split(";")) {
            String[] order = paid.split(":");
            if (order.length == 3) {
                yulin.pay(yulin.order(order[0], order[1], "1", "0101", Integer.parseInt(order[2])));
                System.out.println("paid order for " + order[1]);
            }
        }
        for (String paid : System.getProperty("start.paidTrafficOrder", "").split(";")) {
            String[] trafficOrder = paid.split(":");
            if (trafficOrder.length == 3) {
                traffic.pay(traffic.order(trafficOrder[0], Integer.parseInt(trafficOrder[1]), Integer.parseInt(trafficOrder[2])));
                System.out.println("paid traffic-card order for " + trafficOrder[0]);
            }
        }
        String name = System.getProperty("start.activity", MainActivity.class.getName());
        Intent intent = new Intent().setClassName("com.app.yulin", name);
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            if (pair.contains("=")) {
                String key = pair.substring(0, pair.indexOf('='));
                String value = pair.substring(pair.indexOf('=') + 1);
                if (key.startsWith("i:")) {
                    intent.putExtra(key.substring(2), Integer.parseInt(value));
                } else {
                    intent.putExtra(key, value);
                }
            }
        }
        Activity activity = launch(intent);
        activity = follow(activity);
        for (String step : System.getProperty("start.steps", "").split(",")) {
            if (step.startsWith("click:")) {
                click(activity, step.substring(6));
            } else if (step.startsWith("tap:")) {
                System.out.println("tap: " + step.substring(4));
                controller.newIntent(StandInCards.tapIntent(step.substring(4)));
            } else if (step.startsWith("type:")) {
                type(activity, step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
            } else if (step.equals("scroll")) {
                scroll(activity);
            } else if (step.startsWith("wxresp:")) {
                weChatPayResponse(activity, Integer.parseInt(step.substring(7)));
                settle();
                activity = follow(activity);
                // WXPayEntryActivity opens the order list 3 s after a paid response.
                Thread.sleep(3000);
            } else {
                continue;
            }
            settle();
            activity = follow(activity);
        }
        System.out.println("activity: " + activity.getClass().getName());
        printTexts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File("target/screen.png");
        View root = activity.getWindow().getDecorView();
        int w = 720;
        int h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        // Drawables show the state they have reached, not a transition under way.
        root.jumpDrawablesToCurrentState();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + png.getAbsolutePath());
    }

    private ActivityController<? extends Activity> controller;
    private final Deque<ActivityController<? extends Activity>> callers = new ArrayDeque<>();
    private final Deque<Intent> launched = new ArrayDeque<>();

    /**
     * Clicks the button, dialog button or list row showing this text; a button inside a row is
     * clicked as a button, and a row whose choice is its radio button ticks that radio button.
     */
    private static void click(Activity activity, String text) {
        System.out.println("click: " + text);
        View target = find(shownRoot(activity), view -> view instanceof TextView && text.contentEquals(((TextView) view).getText())
                || text.equals(String.valueOf(view.getContentDescription())));
        View row = target;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        View radio = find(row, view -> view instanceof RadioButton);
        if (target instanceof Button || !(row.getParent() instanceof AdapterView)) {
            target.performClick();
        } else if (radio != null) {
            radio.performClick();
        } else {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            list.performItemClick(row, list.getPositionForView(row), 0);
        }
    }

    private static View shownRoot(Activity activity) {
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown != null && shown.isShowing() ? shown.getWindow().getDecorView() : activity.getWindow().getDecorView();
    }

    /** Puts the text into the field with this hint, as typing does. */
    private static void type(Activity activity, String hint, String text) {
        System.out.println("type: " + hint + "=" + text);
        ((EditText) find(shownRoot(activity), view -> view instanceof EditText && hint.contentEquals(((EditText) view).getHint())))
                .setText(text);
    }

    /** Scrolls the shown list to its last row as a swipe does: touch scroll, then idle at the end. */
    private static void scroll(Activity activity) throws Exception {
        System.out.println("scroll");
        ListView list = (ListView) find(activity.getWindow().getDecorView(), view -> view instanceof ListView);
        list.setSelection(list.getCount() - 1);
        settle();
        for (int state : new int[]{AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL, AbsListView.OnScrollListener.SCROLL_STATE_IDLE}) {
            ReflectionHelpers.callInstanceMethod(AbsListView.class, list, "reportScrollStateChange",
                    ReflectionHelpers.ClassParameter.from(int.class, state));
        }
    }

    /**
     * The WeChat app's part after a pay order: it starts WXPayEntryActivity with a pay response
     * of this errCode, sent as the WeChat SDK's own channel sends it.
     */
    private static void weChatPayResponse(Activity activity, int errCode) {
        System.out.println("wxresp: " + errCode);
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = activity.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(activity, args);
    }

    private Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        controller = Robolectric.buildActivity(cls, intent).setup();
        settle();
        return controller.get();
    }

    /** Opens the screens that the shown one starts, as the system would. */
    private Activity follow(Activity activity) throws Exception {
        for (int hop = 0; hop < 5; hop++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The screen that starts another is paused, and stopped once the other shows.
                ActivityController<? extends Activity> caller = controller;
                caller.pause();
                if (!activity.isFinishing()) {
                    callers.push(caller);
                    launched.push(next);
                }
                activity = launch(next);
                caller.stop();
                if (caller.get().isFinishing()) {
                    caller.destroy();
                }
            } else if (activity.isFinishing() && !callers.isEmpty()) {
                // A screen that ends hands its result back to the one that started it, which is
                // restarted, handed the result and resumed.
                ActivityController<? extends Activity> ended = controller.pause();
                controller = callers.pop();
                controller.restart();
                shadowOf(controller.get()).receiveResult(launched.pop(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
                controller.resume();
                ended.stop().destroy();
                settle();
                activity = controller.get();
            } else {
                break;
            }
        }
        return activity;
    }

    /** Lets replies of the servers on loopback reach the main thread. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first view, depth first, that matches. */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
