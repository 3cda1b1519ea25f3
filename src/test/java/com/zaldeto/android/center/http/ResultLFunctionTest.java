/*
 * Checks that a backend failure for an unknown order reaches the ViewModel's LiveData as a
 * RESPONSE_FAIL_TWO message carrying the server's text.
 */
package com.zaldeto.android.center.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.zenvirix.order.DriverOrderMapViewModel;
import com.zenvirix.start.AppLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultLFunctionTest {

    /** A failure result from the backend (unknown order) reaches onFail with the server's message. */
    @Test
    public void failureResultReachesOnFailWithServerMessage() {
        AppLauncher app = AppLauncher.start();
        try {
            DriverOrderMapViewModel viewModel = new DriverOrderMapViewModel();
            viewModel.wycOrderInfoDetailIng("t1", "NO_SUCH_ORDER");
            // The request answers asynchronously, so the test polls until the LiveData holds a
            // value and fails if waitUntil gives up first.
            assertTrue(app.waitUntil(() -> viewModel.getData().getValue() != null, 5));
            Message message = viewModel.getData().getValue();
            assertEquals(DriverOrderMapViewModel.RESPONSE_FAIL_TWO, message.what);
            assertEquals("订单不存在", message.obj);
        } finally {
            app.stop();
        }
    }
}
