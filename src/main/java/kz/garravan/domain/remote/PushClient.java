/*
 * Registers and unregisters this device for push notifications by posting a Push body as JSON to
 * endpoints scoped to the account. Each public method builds its URL from the parent class's base
 * URI, a string resource and the account key, and logs the URL with the key masked. It then hands
 * the body to postPush, which sends it once. A failure is caught and followed by a single pause of
 * two to three seconds on the calling thread, and nothing is retried.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import java.util.Random;

import kz.garravan.R;
import kz.garravan.domain.model.Push;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class PushClient extends ApiClient {

    private static final String TAG = PushClient.class.getSimpleName();
    /**
     * Shared by both methods, so each failed call draws its own pause length.
     */
    private static final Random random = new Random();

    public PushClient(Context appContext) {
        super(appContext);
    }

    /**
     * Sends the body and drops the response. Any failure, including an error status that
     * RestTemplate's default handler turns into an exception, goes back to the caller.
     */
    private void postPush(String restUrl, Push pushNotification) {

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(pushNotification, requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add(new GSONHttpMessageConverter());
        restTemplate.getMessageConverters().add( new StringHttpMessageConverter() );

        restTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, String.class);
    }

    public void unregisterPush(String registrationId) {
        // nextInt(1000) yields 0 to 999, so the pause is 2000 to 2999 ms; a draw of 417 gives 2417
        // ms.
        long backoff = random.nextInt(1000) + 2000;

        String restUrl =
            String.format(
                getBaseUri() + this.getString(R.string.api_push_unregister),
                accountKey
            )
        ;

        // The key can appear in the URL, so it is masked before logging.
        Log.d(TAG, "unregister URL:" + maskToken(restUrl, accountKey));

        try {
            // Any Exception is caught, so the caller never learns whether unregistering worked.
            postPush(restUrl, new Push(registrationId));
        }
        catch (Exception e) {
            // Back off after a failed request
            try {
                Thread.sleep(backoff);
                backoff *= 2;
            }
            catch (InterruptedException interruptEx) {
                // Restore the interrupt flag
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Returns false when the post fails, whether or not the pause that follows is interrupted.
     */
    public boolean registerPush(String registrationId, String systemVersion, String deviceModel)  {
        // Stays true only when postPush returns without throwing.
        boolean resultStatus = true;
        long backoff = random.nextInt(1000) + 2000;

        String restUrl =
            String.format(
                getBaseUri() + this.getString(R.string.api_push_register),
                accountKey
            )
        ;

        Log.d(TAG, "register URL:" + maskToken(restUrl, accountKey));

        try {
            postPush(restUrl, new Push(registrationId, systemVersion, deviceModel));
        }
        catch (Exception e) {
            resultStatus = false;
            // Back off after a failed request
            try {
                Thread.sleep(backoff);
                backoff *= 2;
            }
            catch (InterruptedException interruptEx) {
                // Restore the interrupt flag
                Thread.currentThread().interrupt();
                resultStatus = false;
            }
        }

        return resultStatus;
    }

    /* Hides the account key before a URL is written to the log */
    private static String maskToken(String url, Object token) {
        // An empty key returns early because String.replace with an empty target would insert
        // "***" between every character of the URL.
        if (token == null || token.toString().isEmpty()) {
            return url;
        }
        return url.replace(token.toString(), "***");
    }
}
