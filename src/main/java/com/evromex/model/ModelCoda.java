/*
 * Starts a payment initialisation against the server's /Coda endpoint off the main thread and
 * hands the outcome to a listener. doCodaInit packs the order data into query parameters of a
 * POST. PerformAsync runs onPerformAsyncBackground to send it and parse the JSON reply into an
 * InitResult. Whatever that step returns, an InitResult or an Exception, reaches
 * onPerformAsyncResult, which splits it into the two arguments of IModelCodaInit.onCodaInit.
 */
package com.evromex.model;

import android.net.Uri;
import android.os.AsyncTask;

import com.evromex.coda.InitResult;
import com.evromex.coda.ItemInfo;
import com.evromex.config.general;
import com.evromex.library.HttpRequest;
import com.evromex.library.PerformAsync;
import com.evromex.mydiosingapp.BuildConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelCoda
{
    private static final String TAG = ModelCoda.class.getSimpleName();
    private static final String APIHOST = general.apiHost+"/Coda";

    /**
     * Returns the AsyncTask from PerformAsync.run. The numeric country, currency and pay type are
     * sent as decimal strings, and the sandbox flag is read from the build configuration as an
     * integer.
     */
    public static AsyncTask doCodaInit(final String apiKey, final String userId, final String orderId, final int countryCodeISO3166, final int currencyCodeISO4217, final int payType, final List<ItemInfo> itemInfos, final IModelCodaInit callback)
    {
        return PerformAsync.run(null, new PerformAsync.IPerformAsync()
        {
            @Override
            public Object onPerformAsyncBackground(Object objects)
            {
                String itemInfo = "";

                // Only the first ItemInfo is sent, as code_price_name; e.g. code A1, price 30 and
                // name Gold give "A1_30_Gold". Later items are ignored, and an empty list sends an
                // empty Item parameter.
                if (!itemInfos.isEmpty())
                {
                    ItemInfo info = itemInfos.get(0);
                    itemInfo = info.getCode() + "_" + info.getPrice() + "_" + info.getName();
                }

                HttpRequest.Result result = HttpRequest.post(Uri.parse(APIHOST).buildUpon()
                        .appendQueryParameter("apiKey", apiKey)
                        .appendQueryParameter("userId", userId)
                        .appendQueryParameter("orderId", orderId)
                        .appendQueryParameter("country", Integer.toString(countryCodeISO3166))
                        .appendQueryParameter("currency", Integer.toString(currencyCodeISO4217))
                        .appendQueryParameter("payType", Integer.toString(payType))
                        .appendQueryParameter("Item", itemInfo)
                        .appendQueryParameter("sandbox", Integer.toString(BuildConfig.CODA_SANDBOX.intValue()))
                        .build().toString());

                // A transport failure, an empty body and bad JSON each come back as an Exception
                // rather than being thrown, so the result step tells them apart from a parsed
                // reply by type alone.
                if (result.e != null)
                    return result.e;

                if (result.data == null)
                    return new Exception("Got null from server");

               String str = new String(result.data);
               try
               {
                   JSONObject jsonObject = new JSONObject(str);
                   InitResult ir = new InitResult();
                   // Missing keys become 0: resultCode through the explicit default and txnId
                   // through optLong's default. The cast keeps only the low 16 bits of resultCode.
                   ir.setResultCode((short)jsonObject.optInt("resultCode", 0));
                   ir.setTxnId(jsonObject.optLong("txnId"));
                   return ir;
               } catch (JSONException ex) {
                   ex.printStackTrace();
                   return ex;
               }
            }

            @Override
            public void onPerformAsyncResult(Object objects, Object output)
            {
                Exception e = null;
                InitResult ir = null;

                // The background step never returns null, so exactly one of ir and e is non-null.
                // The listener is optional.
                if (output instanceof Exception)
                    e = (Exception)output;
                else
                    ir = (InitResult)output;

                if (callback != null)
                    callback.onCodaInit(ir, e);

            }
        });
    }

    public interface IModelCodaInit
    {
            void onCodaInit(InitResult ir, Exception e);
    }
}
