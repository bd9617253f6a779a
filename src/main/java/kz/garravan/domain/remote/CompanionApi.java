/*
 * Fetches companions, either for one route or for the whole account, and deletes a single
 * companion through the remote API. URLs come from format-string resources appended to the base
 * URI and filled with ids and the stored account key from ApiClient. The GET calls decode JSON
 * arrays with a converter built by createGsonBuilder and return them as mutable lists. The delete
 * call sends no custom headers and reads no body.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Companion;
import kz.garravan.domain.model.CompanionExpanded;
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

public class CompanionApi extends ApiClient {

    public CompanionApi(Context context) {
        super(context);
    }

    /**
     * Builds the Gson configuration used by these endpoints. Dates are read and written in the
     * dd.MM.yyyy HH:mm pattern, and boolean, integer and long values go through the custom
     * serializers. Each adapter is registered for both the primitive and the boxed type because
     * Gson matches adapters by exact type; a field declared as int would not use an adapter
     * registered only for Integer. serializeNulls writes null fields as JSON null instead of
     * leaving them out.
     */
    public static GsonBuilder createGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.TYPE, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(Integer.TYPE, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Long.TYPE, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());
        gsonBuilder.serializeNulls();
        return gsonBuilder;
    }

    public List<Companion> fetchCompanionsByRoute(long routeId) {
        String urlTemplate;
        urlTemplate = getBaseUri()
                + getString(R.string.api_companions_by_route);

        // The arguments fill the template's placeholders in order: route id first, then account
        // key.
        String url = String.format(urlTemplate, routeId, accountKey);

        Log.d(logTag, urlTemplate);

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GSONHttpMessageConverter converter = new GSONHttpMessageConverter(createGsonBuilder());
        restTemplate.getMessageConverters().add(converter);

        ResponseEntity<Companion[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, Companion[].class);

        // Arrays.asList returns a fixed-size view, so the elements are copied into an ArrayList to
        // give callers a list they can add to or remove from.
        List<Companion> resutl = new ArrayList<Companion>();
        resutl.addAll(Arrays.asList(response.getBody()));
        return resutl;
    }

    public void deleteCompanion(Long companionId) {
        String urlTemplate;

        urlTemplate = getBaseUri()
                + getString(R.string.api_companions_delete);
        String url = String.format(urlTemplate, companionId, accountKey);

        Log.d(logTag, urlTemplate);

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        // Sends an HTTP DELETE with no custom headers or converter. Nothing is returned, and an
        // error status throws from RestTemplate.
        restTemplate.delete(url);
    }

    public List<CompanionExpanded> fetchAllCompanions() {
        String urlTemplate;

        urlTemplate = getBaseUri()
                + getString(R.string.api_companions_all);
        String url = String.format(urlTemplate, accountKey);

        Log.d(logTag, urlTemplate);

        RestTemplate restTemplate = new RestTemplate(getRequestFactory());

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GSONHttpMessageConverter gsonHttpMessageConverter = new GSONHttpMessageConverter(createGsonBuilder());
        restTemplate.getMessageConverters().add(gsonHttpMessageConverter);

        ResponseEntity<CompanionExpanded[]> response = restTemplate.exchange(url, HttpMethod.GET, requestEntity, CompanionExpanded[].class);

        List<CompanionExpanded> result = new ArrayList<CompanionExpanded>();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }
}
