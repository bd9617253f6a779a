/*
 * Wraps the server's route resources for the signed-in account: listing one user's routes, or the
 * active, inactive or all routes, and creating, updating, archiving, restoring or deleting a
 * single route. Each method formats a string resource appended to getBaseUri() with its ids and
 * the account token, logs the URL with the token masked, then builds a fresh RestTemplate on
 * getRequestFactory() and sends one request. Calls that read or write JSON append a GSON converter
 * whose builder carries one date pattern plus boolean, int and long adapters.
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
import kz.garravan.domain.model.Route;
import kz.garravan.domain.model.RouteID;
import kz.garravan.domain.serialize.BooleanSerializer;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;
import kz.garravan.domain.serialize.IntegerSerializer;
import kz.garravan.domain.serialize.LongSerializer;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class RouteApi extends ApiClient {

    public RouteApi(Context ctx) {
        super(ctx);
    }

    public List fetchUserRoutes(long userId) {
        // The base URI is part of the format pattern, so a literal '%' in it would be read as a
        // format specifier. Arguments fill the placeholders in order: for userId 42 the first
        // becomes 42 and the second the token.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_user_routes_all), userId, accountKey);
        // The token is masked so it does not end up in the log
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        // A new template per call means the converters appended below never pile up across calls.
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        // Both primitive and boxed forms are registered because Gson keys adapters by exact type,
        // treating int and Integer, and long and Long, as different types; without the primitive
        // entries, primitive fields would skip these serializers.
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        // Appended after the template's default converters; RestTemplate tries converters in list
        // order, so this one handles the Route[] only if no earlier converter accepts it.
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        // Under the default error handler a 4xx or 5xx reply makes exchange throw, so no list is
        // built in that case.
        ResponseEntity<Route[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Route[].class);
        Log.d(logTag, "Result:" + response.getBody().toString());
        // Copying the Arrays.asList view into an ArrayList gives the caller a resizable list
        // detached from the response array; an empty JSON array yields an empty list.
        List routes = new ArrayList();
        routes.addAll(Arrays.asList(response.getBody()));
        return  routes;
    }

    public Route insertRoute(Route route) {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_insert), accountKey);
        // replace masks every occurrence of the token's text, so any other part of the URL that
        // happens to match it is starred too.
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());
        // Only fields marked @Expose are sent. The same builder later reads the RouteID reply, so
        // that filter applies to its fields as well.
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.serializeNulls();
        Gson gson = gsonBuilder.create();
        // Serializing for the log is wrapped so a failure there is only printed and the POST below
        // still runs.
        try {
            Log.d(logTag, "Request " + gson.toJson(route));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(route, requestHeaders);

        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        ResponseEntity<RouteID> response = template.exchange(uri, HttpMethod.POST, requestEntity, RouteID.class);
        // The server answers only with the new id. It is written into the caller's route along
        // with this client's accountId, so the returned object is the very instance passed in.
        long routeId = response.getBody().getRouteId();
        route.setRouteId(routeId);
        route.setUserId(this.accountId);
        return route;
    }

    public void archiveRoute(Long routeId) {
        // Placeholders take the route id, then the token. The POST sends no body and its text
        // reply is thrown away, so success means only that exchange did not throw.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_archive), routeId, accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.exchange(uri, HttpMethod.POST, requestEntity, String.class);
    }

    public void restoreRoute(Long routeId) {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_restore), routeId, accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);
        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.exchange(uri, HttpMethod.POST, requestEntity, String.class);
    }

    public void updateRoute(Route route) {
        // The id is read from the route, so it must already be set, as insertRoute does;
        // String.format would put a null id into the URL as the text null.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_update), route.getRouteId(), accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();
        gsonBuilder.serializeNulls();

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(route, requestHeaders);

        // The string converter reads the text reply, which is discarded; it cannot write a Route,
        // so the body goes to a JSON-capable converter such as the GSON one added next.
        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        template.exchange(uri, HttpMethod.POST, requestEntity, String.class);

    }

    public void deleteRoute(Long routeId) {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_delete), routeId, accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));
        // delete sends an HTTP DELETE with no body, custom headers or extra converters, and
        // returns nothing; an error status surfaces as an exception.
        new RestTemplate(getRequestFactory()).delete(uri);
    }

    public List getActiveRoutes() {
        // Only the token is formatted in: whether active, inactive or all routes come back is set
        // by the resource alone, not by any argument.
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_active), accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        ResponseEntity<Route[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Route[].class);
        Log.d(logTag, "Result:" + response.getBody().toString());
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

    public List getInactiveRoutes() {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_inactive), accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        ResponseEntity<Route[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Route[].class);
        Log.d(logTag, "Result:" + response.getBody().toString());
        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

    public List getAllRoutes() {
        String uri = String.format(getBaseUri() + this.getString(R.string.api_routes_all), accountKey);
        Log.d(logTag, uri.replace(String.valueOf(accountKey), "***"));


        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanSerializer());
        template.getMessageConverters().add(new GSONHttpMessageConverter(gsonBuilder));
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        ResponseEntity<Route[]> response = template.exchange(uri, HttpMethod.GET, requestEntity, Route[].class);
        Log.d(logTag, "Result:" + response.getBody().toString());

        List result = new ArrayList();
        result.addAll(Arrays.asList(response.getBody()));
        return result;
    }

}
