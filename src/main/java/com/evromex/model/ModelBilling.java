/*
 * Reports Google Play purchases to the PaymentGoogle API and returns the server's raw reply. Each
 * of the three methods builds a query URL, sends an HTTP POST in a PerformAsync background step
 * and returns the AsyncTask that PerformAsync.run gives back. The background step turns a
 * transport error or a missing body into an Exception and otherwise returns the body as a String.
 * The result step splits that Object into a response or an error for the optional callback.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.evromex.config.Global;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;

public class ModelBilling {

	private static final String TAG = "ModelBilling";

	private static final String APIHOST = general.apiHost+"/PaymentGoogle";

	public interface IModelBillingInit {
		void onBillingInit(String res, Exception e);
	}

	public interface IModelUpdateBillingInit{
		void onUpdateBillingInit(String res, Exception e);
	}

	/**
	 * Sends the purchase token, the purchase's first SKU and the current user and product ids,
	 * with the purchase's original JSON as the POST body; productType is fixed to inapp.
	 */
	public static AsyncTask verifyBillingMusictainment(final Purchase purchase) {
		return PerformAsync.run(null, new PerformAsync.IPerformAsync() {

			@Override
			public Object onPerformAsyncBackground(Object arg0) {

				// getSkus().get(0) needs at least one SKU on the purchase, otherwise the
				// background step throws.
				String url = Uri.parse(APIHOST).buildUpon()
						.appendQueryParameter("action", "verifyPurchase")
						.appendQueryParameter("token", purchase.getPurchaseToken())
						.appendQueryParameter("userId", Global.userId)
						.appendQueryParameter("productId", purchase.getSkus().get(0))
						.appendQueryParameter("pId", Global.getProductId())
						.appendQueryParameter("productType", "inapp")
						.build().toString();

				HttpRequest.Result result = HttpRequest.post(url,purchase.getOriginalJson());

				// Process the result.
				if (result.e != null) {
					return result.e; // exception
				}

				if (result.data == null)
					return new Exception("Return null from server");

				String resultInString = new String(result.data);
				try{
					return new String(result.data);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void onPerformAsyncResult(Object arg0, Object result) {
				if (result instanceof Exception) {
					Exception e = (Exception) result;
				} else {
					String res = (String) result;
				}
			}
		});
	}

	/**
	 * Unlike the purchase path above, the caller supplies the user id, SKU and product type, and
	 * post is called with the URL only.
	 */
	public static AsyncTask doBillingInit(final String purchaseToken, final String userId, final String sku, final String productType, final IModelBillingInit callback) {
		return PerformAsync.run(null, new PerformAsync.IPerformAsync() {

			@Override
			public Object onPerformAsyncBackground(Object arg0) {

				String url = Uri.parse(APIHOST).buildUpon()
						.appendQueryParameter("action", "verifyPurchase")
						.appendQueryParameter("token", purchaseToken)
						.appendQueryParameter("userId", userId)
						.appendQueryParameter("productId", sku)
						.appendQueryParameter("productType", productType)
						.build().toString();

				// Send the request to the server.
				HttpRequest.Result result = HttpRequest.post(url);

				// Process the result.
				if (result.e != null) {
					return result.e; // exception
				}

				if (result.data == null)
					return new Exception("Return null from server");

				String resultInString = new String(result.data);

				try{
					return new String(result.data);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void onPerformAsyncResult(Object arg0, Object result) {
				String res = null;
				Exception e = null;
				if (result instanceof Exception) {
					e = (Exception) result;
				} else {
					res = (String) result;
				}
				// A null callback is allowed; the request still runs and its reply is dropped.
				if(callback != null)
					callback.onBillingInit(res, e);
			}
		});
	}

	/**
	 * Same request as doBillingInit except that the action is updatePurchase and the reply goes to
	 * IModelUpdateBillingInit.
	 */
	public static AsyncTask updateBillingInit(final String purchaseToken, final String userId, final String sku, final String productType, final IModelUpdateBillingInit callback) {
		return PerformAsync.run(null, new PerformAsync.IPerformAsync() {

			@Override
			public Object onPerformAsyncBackground(Object arg0) {

				String url = Uri.parse(APIHOST).buildUpon()
						.appendQueryParameter("action", "updatePurchase")
						.appendQueryParameter("token", purchaseToken)
						.appendQueryParameter("userId", userId)
						.appendQueryParameter("productId", sku)
						.appendQueryParameter("productType", productType)
						.build().toString();

				// Send the request to the server.
				HttpRequest.Result result = HttpRequest.post(url);

				// Process the result.
				if (result.e != null) {
					return result.e; // exception
				}

				// A missing body is reported as an Exception, so the callback sees a non-null
				// error and a null response; an empty but non-null body comes back as an empty
				// string.
				if (result.data == null)
					return new Exception("Return null from server");

				String resultInString = new String(result.data);

				try{
					return new String(result.data);
				} catch (Exception e) {
					e.printStackTrace();
					return e;
				}
			}

			@Override
			public void onPerformAsyncResult(Object arg0, Object result) {
				String res = null;
				Exception e = null;
				if (result instanceof Exception) {
					e = (Exception) result;
				} else {
					res = (String) result;
				}
				if(callback != null)
					callback.onUpdateBillingInit(res, e);
			}
		});
	}

}
