/*
 * Tests the booked-order offer dialog that AppService opens when a WYC_ORDER_NOTIFY push arrives.
 * The dialog shows and speaks the order, counts down, grabs the order on confirm, closes on
 * cancel, and closes when the server reports the order closed. setUp grants the storage, phone and
 * overlay permissions, agrees to privacy, sets the user token, and completes the text-to-speech
 * init so spoken text is recorded. offer pushes the same fixed order each time, so a second offer
 * exercises the server refusing a repeated grab.
 */
package com.zenvirix.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.zenvirix.AppService;
import com.zenvirix.R;
import com.zenvirix.order.components.BookOrderDialog;
import com.zenvirix.start.AppLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

/**
 * A booked order pushed to the driver (WYC_ORDER_NOTIFY), its countdown, grab and close poll.
 */
@RunWith(RobolectricTestRunner.class)
public class BookOrderDialogTest {
    /**
     * The fixed order offered: useCarTime is in epoch milliseconds, and the price and both
     * addresses are what the dialog and speech checks look for.
     */
    private static final String ORDER = "{\"orderNo\":\"WYC20240004\",\"useCarTime\":1893456000000,"
            + "\"estimatePrice\":\"68.00\",\"startAddress\":\"望京SOHO\",\"endAddress\":\"北京西站\"}";
    private AppLauncher app;
    private ShadowTextToSpeech tts;

    @Before
    public void setUp() {
        app = AppLauncher.start();
        // as after the start's permission checks (the offer is an overlay window)
        app.grant("READ_EXTERNAL_STORAGE", "WRITE_EXTERNAL_STORAGE", "READ_PHONE_STATE", "MANAGE_EXTERNAL_STORAGE",
                "SYSTEM_ALERT_WINDOW");
        app.call("ReactNativeManager", "setAMapPrivacyAgreeStatus", "[1]");
        app.call("ReactNativeManager", "setUserToken", "[\"t1\",\"t1\",\"2\"]");
        // The last TTS instance is the one created during the init above; reporting SUCCESS to its
        // listener makes it ready, so spoken text is recorded.
        tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private BookOrderDialog offer() {
        app.push(DriverOrderDetailActivityTest.push("WYC_ORDER_NOTIFY", ORDER));
        // The dialog is read from AppService's field after the push, so AppService must already be
        // running, which the privacy agreement in setUp ensures.
        return AppService.instance.bookOrderDialog;
    }

    private static boolean open(BookOrderDialog dialog) {
        // Open means both that the dialog's isOpenTask flag is set and that its window is still
        // attached.
        return dialog.isOpenTask && dialog.getWindow().getDecorView().isAttachedToWindow();
    }

    private int secondsLeft(BookOrderDialog dialog) {
        String text = ((TextView) dialog.findViewById(R.id.tv_sure_bt)).getText().toString();
        // Removes every non-digit from the confirm button label, so a label holding 28 among other
        // text gives 28; a label with no digits throws.
        return Integer.parseInt(text.replaceAll("\\D", ""));
    }

    private static String last(List<String> list) {
        return list.get(list.size() - 1);
    }

    @Test
    public void pushShowsSpeaksCountsDownAndTheOrderIsGrabbedOnce() {
        BookOrderDialog dialog = offer();
        assertTrue(open(dialog));
        assertTrue(last(app.dialogs()).contains("68.00元 / 望京SOHO / 北京西站"));
        assertTrue(last(tts.getSpokenTextList()).endsWith("预估费用68.00元从望京SOHO到北京西站"));
        int left = secondsLeft(dialog);
        app.waitSeconds(2);
        // After 2 s, at least one second has been counted off, and the countdown starts at no more
        // than 30.
        assertTrue(secondsLeft(dialog) <= left - 1 && left <= 30);

        app.click("rl_sure_bt");
        assertTrue(app.waitUntil(() -> !open(dialog), 3));
        assertEquals("提示 / 抢单成功 / 知道了", last(app.dialogs()));
        assertEquals("抢单成功", last(tts.getSpokenTextList()));
        // A successful grab sends exactly one order refresh event of type 20 to JS.
        assertEquals(1, app.events("EventReminder").stream().filter(m -> m.text.contains("\"RefushOrderInfo\",\"type\":20")).count());

        // the same order offered again: the server refuses the second grab
        offer();
        app.click("rl_sure_bt");
        assertTrue(app.waitUntil(() -> !open(dialog), 3));
        assertEquals("提示 / 订单已被抢 / 知道了", last(app.dialogs()));
        assertEquals("订单已被抢", last(tts.getSpokenTextList()));
        // The refused grab sends no further refresh event, so the count stays at 1.
        assertEquals(1, app.events("EventReminder").stream().filter(m -> m.text.contains("RefushOrderInfo")).count());
    }

    @Test
    public void withoutOverlayPermissionTheOfferShowsOnTheScreenAndCancelCloses() {
        // With overlay permission denied, the offer still opens and is shown over the current
        // screen.
        app.deny("SYSTEM_ALERT_WINDOW");
        BookOrderDialog dialog = offer();
        assertTrue(open(dialog));
        app.click("ll_cancel_bt");
        assertFalse(open(dialog));
    }

    @Test
    public void offerClosesWhenTheServerClosesTheOrder() {
        BookOrderDialog dialog = offer();
        app.waitSeconds(1);
        assertTrue(open(dialog));
        app.backend().closeOrder("WYC20240004");
        // polled every 5 s of the countdown
        assertTrue(app.waitUntil(() -> !open(dialog), 6));
        assertTrue(app.backend().requests().contains("GET /wyc/order/bookIsClose?orderNo=WYC20240004 "));
        // Only bookIsClose is queried; no appointment request is made.
        assertFalse(app.backend().requests().stream().anyMatch(r -> r.contains("appointment")));
    }
}
