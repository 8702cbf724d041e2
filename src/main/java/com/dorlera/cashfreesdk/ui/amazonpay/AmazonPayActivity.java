/*
 * Pays through a web page opened outside the app. onCreate sets the payment mode and starts order
 * creation unless a payment was already in progress. onOrderCreated saves merchantName and opens
 * the page, with appId and transactionId in the URL and the token as a bearer header. When that
 * page returns with request code 1010, the base class's verification polling begins.
 */
package com.dorlera.cashfreesdk.ui.amazonpay;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import com.norrito.auto.logging.R;
import com.dorlera.cashfreesdk.api.request.tasks.CreateOrderTask;
import com.dorlera.cashfreesdk.base.BasePaymentActivity;
import com.dorlera.cashfreesdk.constants.SdkConstants;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPayActivity extends BasePaymentActivity {

    /**
     * Returns true only when the named browser package is installed with a major version of 45 or
     * more; for example "120.0.1" becomes 120. A missing package or an unparsable version gives
     * false.
     */
    private boolean isChromeSupported() {
        String packageName = "com.android.chrome";
        boolean isSupported = false;
        try {
            PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(packageName, 0);
            String version = pInfo.versionName;
            if (version.contains(".")) {
                version = version.substring(0, version.indexOf('.'));
            }
            int majorVersion = Integer.valueOf(version);
            if (majorVersion >= 45) {
                isSupported = true;
            }
        } catch (Exception e) {
        }
        return isSupported;
    }

    public void loadAmazonPayPage() {
        // Any stage other than "PROD" selects the test endpoint.
        String url = getStage().equals("PROD") ?  getText(R.string.endpoint_amazon_init_prod).toString(): getText(R.string.endpoint_amazon_init_test).toString();
        url += "?appId=" + params.getString("appId")
                + "&transactionId=" + params.getString("transactionId");
        // A custom tab is used when the browser qualifies, otherwise a plain ACTION_VIEW intent;
        // both carry the Authorization header through Browser.EXTRA_HEADERS.
        if (isChromeSupported()) {
            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            final Bundle headers = new Bundle();
            headers.putString("Authorization", "Bearer ".concat(params.getString("token")));
            customTabsIntent.intent.putExtra(Browser.EXTRA_HEADERS, headers);
            customTabsIntent.intent.setData(Uri.parse(url));
            startActivityForResult(customTabsIntent.intent, 1010);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            final Bundle headers = new Bundle();
            headers.putString("Authorization", "Bearer ".concat(params.getString("token")));
            intent.putExtra(Browser.EXTRA_HEADERS, headers);
            startActivityForResult(intent, 1010);
        }
        Log.d("CFAmazonPayActivity", "URL Loaded : " + url);
    }

    @Override
    public void onOrderCreated(JSONObject jObject) throws JSONException {
        params.putString("merchantName", jObject.getString("merchantName"));
        loadAmazonPayPage();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is ignored: any return from the page starts verification, because only
        // the server knows the outcome.
        if (requestCode == 1010) {
            verifyPayment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupipayment);
        paymentMode = CreateOrderTask.PaymentType.AMAZON;
        setupViews();
        // After a recreation with a payment still running, no new order is started and the
        // existing flow continues.
        if (!paymentInProgress) {
            initiatePayment(paymentMode);
        }
        analytics.log(SdkConstants.AnalyticsEvent.AMAZON_PAY_OPENED);
    }
}
