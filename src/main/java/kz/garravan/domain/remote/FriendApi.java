/*
 * Sends the app's friend requests to a remote HTTP server: searching users by text, adding and
 * removing a friend by user id, and listing friends. Each method builds its URL by filling an
 * endpoint pattern from the string resources with the inherited accountKey. It then builds a fresh
 * RestTemplate from the inherited request factory and makes one blocking call. No state is kept
 * between calls, so they can be made in any order. A non-2xx reply surfaces as an exception from
 * RestTemplate.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Friend;
import kz.garravan.domain.model.FriendSearchReq;
import kz.garravan.domain.model.State;
import kz.garravan.domain.model.UserID;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public class FriendApi extends ApiClient {

    public FriendApi(Context context) {
        super(context);
    }

    public FriendApi(Context context, HttpComponentsClientHttpRequestFactory requestFactory) {
        super(context, requestFactory);
    }

    /**
     * Posts the query text inside FriendSearchReq and returns the matches as a raw List of Friend
     * objects.
     */
    public List searchFriends(String query) {

        Log.d(logTag,"search");

        String url = getBaseUri() + getString(R.string.api_friends_search);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        FriendSearchReq friendSearchReq = new FriendSearchReq(query);
        HttpEntity<FriendSearchReq> entity = new HttpEntity<FriendSearchReq>(friendSearchReq, headers);

        template.getMessageConverters().add(new GSONHttpMessageConverter());
        ResponseEntity<Friend[]> response = null;
        response = template.exchange(url, HttpMethod.POST, entity, Friend[].class);


        // The copy into an ArrayList gives a resizable list; the list Arrays.asList returns cannot
        // change size.
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;
    }
    /**
     * Removes a friend by user id. The reply is read as a plain String and thrown away, so only an
     * exception signals failure.
     */
    public void removeFriend(long userId)
    {
        Log.d(logTag,"remove userId="+userId);
        String url = getBaseUri() + getString(R.string.api_friends_remove);
        url = String.format(url, accountKey);
        Log.d(logTag, url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        UserID userID = new UserID(userId);
        HttpEntity<UserID> entity = new HttpEntity<UserID>(userID, headers);

        // The String converter is added before the Gson one, so the first of these that accepts
        // the types is used: the reply body is read as raw text and not parsed as JSON.
        template.getMessageConverters().add(new StringHttpMessageConverter());
        template.getMessageConverters().add(new GSONHttpMessageConverter());




        ResponseEntity<String> response = template.exchange(url, HttpMethod.POST, entity, String.class);
    }
    /**
     * Adds a friend by user id. The State reply is read but not returned to the caller.
     */
    public void addFriend(long userId) {
        Log.d(logTag,"add userId="+userId);

        String url = getBaseUri() + getString(R.string.api_friends_add);
        url = String.format(url, accountKey);
        Log.d(logTag, url);
        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        UserID userID = new UserID(userId);
        HttpEntity<UserID> entity = new HttpEntity<UserID>(userID, headers);

        template.getMessageConverters().add(new GSONHttpMessageConverter());

        ResponseEntity<State> response = template.exchange(url, HttpMethod.POST, entity, State.class);

    }

    /**
     * Lists the account's friends with a GET that sends no body; the reply is a JSON array of
     * Friend objects.
     */
    public List loadAll() {

        Log.d(logTag,"loadAll");

        String url = getBaseUri() + getString(R.string.api_friends_all);
        url = String.format(url, accountKey);
        Log.d(logTag,url);

        RestTemplate template = new RestTemplate(getRequestFactory());
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        headers.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> entity = new HttpEntity<Object>(headers);

        ResponseEntity<Friend[]> response = null;

        template.getMessageConverters().add(new GSONHttpMessageConverter());
        response = template.exchange(url, HttpMethod.GET, entity, Friend[].class);


        ArrayList arrayList = new ArrayList();
        arrayList.addAll(Arrays.asList(response.getBody()));
        return arrayList;

    }


}
