/*
 * Fetches and changes requests on the server over REST. It covers all, incoming, outgoing and
 * archived request lists, an archive count, and posting, rejecting, accepting, terminating or
 * cancelling a request. Every method follows one path: build a URL from the parent's base URI, a
 * string resource and arguments that include the account key; create a fresh RestTemplate on the
 * parent's request factory; append a Gson converter set up by createGsonBuilder; make one exchange
 * and return its body. No state is kept between calls, and exceptions from the exchange reach the
 * caller unhandled.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.RecordCount;
import kz.garravan.domain.model.Request;
import kz.garravan.domain.model.RequestPost;
import kz.garravan.domain.model.RequestResponse;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;
import kz.garravan.domain.serialize.IntegerSerializer;
import kz.garravan.domain.serialize.LongSerializer;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

public class RequestClient extends ApiClient {

    private static final String TAG = RequestClient.class.getSimpleName();

    public RequestClient(Context appContext) {
        super(appContext);
    }

    /**
     * Holds the Gson settings that every call in this class parses and writes with. Dates use the
     * pattern day.month.year hour:minute, with a four-digit year and two-digit other fields, and a
     * date string in any other shape fails to parse.
     */
    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");

        // Gson matches registered adapters by exact type, which is why int and Integer, and long
        // and Long, are each registered separately.
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());
        // Null fields are written as JSON null instead of being left out. This applies to outgoing
        // bodies such as the RequestPost in postRequest.
        gsonBuilder.serializeNulls();

        return gsonBuilder;
    }

    /**
     * Get archive list request
     */
    public List getArchive(int position, int limit) {
        // A raw ArrayList is returned, holding the server's Request objects in the order they
        // arrive.
        List requests = new ArrayList();
        Log.d(TAG, "loadArchiveAll");

        // Arguments fill the resource's placeholders in order: account key, position, limit. For
        // example, getArchive(40, 20) puts 40 in the second slot and 20 in the third.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_requests_archive_all),
                accountKey,
                position,
                limit
        );

        Log.d(TAG, maskToken(restUrl, accountKey));

        // A new template per call means the converters added below never pile up across calls.
        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        // Carries headers only, because a GET sends no body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<Request[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Request[].class);

        Log.d(TAG, "Result:" + resultContainer.getBody().toString());

        // The array is copied into the mutable list, so callers may add or remove items.
        requests.addAll(Arrays.asList(resultContainer.getBody()));

        return requests;
    }


    /**
     * Post request
     */
    public Request postRequest(long recipientId, RequestPost requestPost) {
        Log.d(TAG, "post");
        // recipientId fills the first placeholder and the account key the second, the reverse of
        // the list calls.
        String restUrl =
                String.format(
                        getBaseUri() + this.getString(R.string.api_requests_post),
                        recipientId,
                        accountKey
                );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        /*Entity with object and headers */
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestPost, requestHeaders);
        /* Do the string to JSON part of the HTTP message converter! */

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        // The RequestPost body is written with createGsonBuilder's settings, so nulls go out as
        // JSON null and dates use the same pattern. The reply is read back as a Request.
        ResponseEntity<Request> requestResult = restTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, Request.class);

        Request request = requestResult.getBody();

        return request;
    }

    /**
     * Reject request
     */
    public RequestResponse rejectRequest(long requestId) {
        Log.d(TAG, "reject");
        // The action calls carry no body, and the server learns what to do only from the URL,
        // which holds the request id and then the account key.
        String restUrl =
            String.format(
                getBaseUri() + this.getString(R.string.api_requests_reject),
                requestId,
                accountKey
            );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        // The action calls set only the content type, without the X-Requested-With header that the
        // list calls add.
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<RequestResponse> requestResult = restTemplate.exchange(
            restUrl,
            HttpMethod.POST,
            requestEntity,
            RequestResponse.class
        );

        // Returned as is. It is null when the response has no body.
        RequestResponse response = requestResult.getBody();

        return response;
    }

    /**
     * Accept request
     */
    public RequestResponse acceptRequest(long requestId) {
        Log.d(TAG, "accept");
        // Built the same way as in rejectRequest; only the resource differs, and this URL is not
        // logged.
        String restUrl =
                String.format(
                        getBaseUri() + this.getString(R.string.api_requests_accept),
                        requestId,
                        accountKey
                );
        Log.d(TAG, "photo");
        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<RequestResponse> requestResult = restTemplate.exchange(
            restUrl,
            HttpMethod.POST,
            requestEntity,
            RequestResponse.class
        );

        RequestResponse response = requestResult.getBody();

        return response;
    }

    /**
     * Terminate request
     */
    public RequestResponse terminateRequest(long requestId) {
        Log.d(TAG, "terminate");
        // Same shape as rejectRequest, with the terminate resource.
        String restUrl =
                String.format(
                        getBaseUri() + this.getString(R.string.api_requests_terminate),
                        requestId,
                        accountKey
                );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<RequestResponse> requestResult = restTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, RequestResponse.class);

        RequestResponse response = requestResult.getBody();

        return response;
    }

    /**
     * Cancel request
     */
    public RequestResponse cancelRequest(long requestId) {
        Log.d(TAG, "cancel");
        // Same shape as rejectRequest, with the cancel resource.
        String restUrl =
                String.format(
                        getBaseUri() + this.getString(R.string.api_requests_cancel),
                        requestId,
                        accountKey
                );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<RequestResponse> requestResult = restTemplate.exchange(
            restUrl,
            HttpMethod.POST,
            requestEntity,
            RequestResponse.class
        );

        RequestResponse response = requestResult.getBody();

        return response;
    }

    /**
     * Get list of all requests
     */
    public List getAllRequests() {
        List requests = new ArrayList();
        Log.d(TAG, "loadAll");

        // One placeholder, filled with the account key.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_requests_all),
            accountKey
        );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<Request[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Request[].class);

        Log.d(TAG, "Result:" + resultContainer.getBody().toString());

        requests.addAll(Arrays.asList(resultContainer.getBody()));

        return requests;
    }

    /**
     * Get list of incoming requests
     */
    public List getInRequests() {
        List requests = new ArrayList();
        Log.d(TAG, "loadInAll");

        // Differs from getAllRequests only in the resource used.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_requests_in_all),
                accountKey
        );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<Request[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Request[].class);

        Log.d(TAG, "Result:" + resultContainer.getBody().toString());

        requests.addAll(Arrays.asList(resultContainer.getBody()));

        return requests;
    }

    /**
     * Get list of outgoing requests
     */
    public List getOutRequests() {
        List requests = new ArrayList();
        Log.d(TAG, "loadOutAll");

        // Differs from getAllRequests only in the resource used.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_requests_out_all),
                accountKey
        );

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<Request[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Request[].class);

        Log.d(TAG, "Result:" + resultContainer.getBody().toString());

        requests.addAll(Arrays.asList(resultContainer.getBody()));

        return requests;
    }

    public int getArchiveCount() {
        Log.d(TAG, "loadArchiveAll");

        // Context.getString(id, args) formats the resource with the account key before the base
        // URI is prepended. Unlike the other calls, the base URI itself therefore never passes
        // through String.format.
        String restUrl = getBaseUri() + getContext().getString(R.string.api_requests_archive_total_count, accountKey);

        Log.d(TAG, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(createGsonBuilder()) );

        ResponseEntity<RecordCount> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, RecordCount.class);

        Log.d(TAG, "Result:" + resultContainer.getBody().toString());

        // Only the count field of the RecordCount reaches the caller.
        return resultContainer.getBody().getCount();

    }

    /* Hides the account key before a URL is written to the log */
    private static String maskToken(String url, Object token) {
        // An empty key returns early, since String.replace with an empty target would put "***"
        // between every character.
        if (token == null || token.toString().isEmpty()) {
            return url;
        }
        return url.replace(token.toString(), "***");
    }
}
