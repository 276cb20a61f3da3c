/*
 * Checks under Robolectric the no-ads purchase flow and the rating dialog on MainActivity. Ads
 * count as on while the default preference "show_ads" is true or absent. Billing goes through a
 * PlayStoreBillingService, either bound to the Play Store billing intent by the test or held by
 * the Host helper. Results are read from toasts, the preference and the dialogs shown.
 */
package com.ralrolor.iptv;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.android.vending.billing.PlayStoreBillingService;
import com.codemybrainsout.ratingdialog.RatingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 and 13: the no-ads purchase and the rating dialog. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    private final Host host = new Host();

    private boolean adsOn() {
        // Defaults to true, so a missing preference means ads are shown.
        return PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("show_ads", true);
    }

    @Test
    public void theOfferAsksToBuyNoAdsAndTheUnpaidAnswerLeavesAdsOn() throws Exception {
        // Records the product ids the app asks to buy, in call order.
        List<String> asked = new ArrayList<>();
        // Binds a subclass that records each getBuyIntent call and otherwise behaves as
        // PlayStoreBillingService does.
        shadowOf(host.app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "billing"), new PlayStoreBillingService() {
                    @Override
                    public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
                        asked.add(sku);
                        return super.getBuyIntent(version, pkg, sku, type, payload);
                    }
                });
        MainActivity main = Host.start(MainActivity.class, null);
        // Waits until the snackbar offering to remove ads shows its text.
        Host.waitFor(() -> Host.texts(main.findViewById(R.id.layoutSnackbar)).contains(main.getString(R.string.delete_ads_snackbar)));

        // Tapping the snackbar action starts the purchase, which asks the service for a buy
        // intent.
        main.findViewById(android.support.design.R.id.snackbar_action).performClick();
        Host.idle(100);
        // The first product requested is the app's no-ads id from R.string.noads_id.
        assertEquals(main.getString(R.string.noads_id), asked.get(0));
        // Asking to buy changes nothing until a purchase completes.
        assertTrue(adsOn());
    }

    @Test
    public void anOwnedNoAdsTurnsAdsOff() throws Exception {
        // Marks "noads" as owned before the screen starts, so the app finds it at startup.
        host.billing.setOwned("noads");
        MainActivity main = Host.start(MainActivity.class, null);
        Host.waitFor(() -> !adsOn());
        assertEquals(main.getString(R.string.product_purchased), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPurchaseTurnsAdsOffButAnUnverifiedResultGrantsNothing() throws Exception {
        MainActivity main = Host.start(MainActivity.class, null);
        Host.idle(100);
        // A response code of 0 with a "noads" purchase record, but with a signature that does not
        // verify against that data.
        Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "c2ln")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"noads\",\"purchaseToken\":\"t\",\"purchaseState\":0}");
        // Delivers the result as though the purchase screen had returned it.
        main.onActivityResult(32459, Activity.RESULT_OK, result);
        Host.idle(100);
        assertTrue(adsOn());

        // Calling the purchase callback directly, with no details, grants no-ads: the premium
        // toast shows and the preference turns off.
        main.onProductPurchased("noads", null);
        assertEquals(main.getString(R.string.you_are_premium), ShadowToast.getTextOfLatestToast());
        assertFalse(adsOn());
    }

    @Test
    public void theRatingDialogShowsOnTheSecondSession() {
        // The first start is the first session, so no rating dialog appears.
        Host.start(MainActivity.class, null);
        assertFalse(ShadowDialog.getLatestDialog() instanceof RatingDialog);
        // A second start in the same test counts as the second session and shows the RatingDialog
        // with the app's rating title.
        MainActivity main = Host.start(MainActivity.class, null);
        RatingDialog dialog = (RatingDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Host.texts(dialog.getWindow().getDecorView()).contains(main.getString(R.string.rate_app_title)));
    }
}
