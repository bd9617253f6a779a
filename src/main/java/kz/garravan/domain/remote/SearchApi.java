/*
 * Sends search criteria to the server and returns either a total hit count or one page of
 * SearchResult rows, for both simple and advanced criteria. Each call POSTs the criteria object as
 * JSON through a new RestTemplate carrying a GSON converter from createGsonBuilder, and reads back
 * a RecordCount or a SearchResult array. Count and page calls take the same criteria object; the
 * page calls add offset and limit.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.RecordCount;
import kz.garravan.domain.model.SearchAdvanced;
import kz.garravan.domain.model.SearchResult;
import kz.garravan.domain.model.SearchSimple;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;
import kz.garravan.domain.serialize.IntegerSerializer;
import kz.garravan.domain.serialize.LongSerializer;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class SearchApi  extends ApiClient {

    public SearchApi(Context ctx, HttpComponentsClientHttpRequestFactory requestFactory) {
        super(ctx, requestFactory);
    }

    private GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());
        gsonBuilder.serializeNulls();
        return gsonBuilder;
    }

    public int countAdvancedSearch(final SearchAdvanced searchAdvanced) {
        Log.d(logTag, "searchSimple " + searchAdvanced.toString());

        // Android's formatting getString puts the token into the resource's placeholder, and the
        // base URI is concatenated after formatting, so a '%' in the base URI is left alone.
        String uriStr = getBaseUri() + getContext().getString(R.string.api_search_advanced_total_count, accountKey);
        // The token is masked so it does not end up in the log
        Log.d(logTag, uriStr.replace(String.valueOf(accountKey), "***"));

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<SearchAdvanced> requestEntity = new HttpEntity<SearchAdvanced>(searchAdvanced, requestHeaders);
        restTemplate.getMessageConverters().add(new GSONHttpMessageConverter(createGsonBuilder()));
        // The criteria are the POST body; the reply's count becomes the int result. An error
        // status throws from exchange before any body is read.
        ResponseEntity<RecordCount> response = restTemplate.exchange(uriStr, HttpMethod.POST, requestEntity, RecordCount.class);
        RecordCount count = response.getBody();
        return count.getCount();
    }

    public int countSimpleSearch(final SearchSimple searchSimple) {
        Log.d(logTag, "searchSimple " + searchSimple.toString());

        String uriStr = getBaseUri() + getContext().getString(R.string.api_search_simple_total_count, accountKey);
        Log.d(logTag, uriStr.replace(String.valueOf(accountKey), "***"));

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<SearchSimple> requestEntity = new HttpEntity<SearchSimple>(searchSimple, requestHeaders);
        restTemplate.getMessageConverters().add(new GSONHttpMessageConverter(createGsonBuilder()));
        ResponseEntity<RecordCount> response = restTemplate.exchange(uriStr, HttpMethod.POST, requestEntity, RecordCount.class);
        RecordCount count = response.getBody();
        return count.getCount();
    }

    public List searchAdvanced(SearchAdvanced searchAdvanced, int offset, int limit) {
        Log.d(logTag, "searchAdvanced " + searchAdvanced.toString());

        // Only offset and limit are formatted in, for example 0 and 20 for the first and second
        // placeholders. The token is appended afterwards, and the '&' joins it as a query
        // parameter only if the formatted resource already has a query string.
        String uriStr = getBaseUri() + getContext().getString(R.string.api_search_advanced, offset, limit);
        uriStr += "&token=" + accountKey;
        Log.d(logTag, uriStr.replace(String.valueOf(accountKey), "***"));

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<SearchAdvanced> requestEntity = new HttpEntity<SearchAdvanced>(searchAdvanced, requestHeaders);
        restTemplate.getMessageConverters().add(new GSONHttpMessageConverter(createGsonBuilder()));
        // The SearchResult array is copied into a new resizable list; an empty array gives an
        // empty list.
        ResponseEntity<SearchResult[]> response = restTemplate.exchange(uriStr, HttpMethod.POST, requestEntity, SearchResult[].class);
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

    public List searchSimple(SearchSimple searchSimple, int offset, int limit) {
        Log.d(logTag, "searchSimple " + searchSimple.toString());

        String uriStr = getBaseUri() + getContext().getString(R.string.api_search_simple, offset, limit);
        uriStr += "&token=" + accountKey;
        Log.d(logTag, uriStr.replace(String.valueOf(accountKey), "***"));
        // A separate Gson from the same recipe renders the criteria only for the log, showing the
        // JSON the converter sends, null fields included.
        Gson gson = createGsonBuilder().create();
        Log.d(logTag, gson.toJson(searchSimple));

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<SearchSimple> requestEntity = new HttpEntity<SearchSimple>(searchSimple, requestHeaders);
        restTemplate.getMessageConverters().add(new GSONHttpMessageConverter(createGsonBuilder()));
        ResponseEntity<SearchResult[]> response = restTemplate.exchange(uriStr, HttpMethod.POST, requestEntity, SearchResult[].class);
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

}
