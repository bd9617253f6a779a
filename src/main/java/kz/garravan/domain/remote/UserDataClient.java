/*
 * Reads and writes user data on the server: own and other users' profiles, user state, photos and
 * avatar uploads, photo deletion, lookup lists of brands, models, regions and options, and a
 * counter. Each method builds a URL from the base URI and ids or the account key, creates a
 * RestTemplate, adds converters for the types it sends and reads, and performs one exchange. Most
 * calls use the parent's request factory, while uploadAvatar creates and destroys its own. Gson
 * settings differ per call, and no state is kept between calls beyond what the parent class holds.
 */
package kz.garravan.domain.remote;

import android.content.Context;
import android.util.Log;

import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kz.garravan.R;
import kz.garravan.domain.model.Brand;
import kz.garravan.domain.model.Counter;
import kz.garravan.domain.model.CropPhoto;
import kz.garravan.domain.model.CropPhotoResult;
import kz.garravan.domain.model.Location;
import kz.garravan.domain.model.Model;
import kz.garravan.domain.model.Option;
import kz.garravan.domain.model.Photo;
import kz.garravan.domain.model.Profile;
import kz.garravan.domain.model.UserState;
import kz.garravan.domain.serialize.GSONHttpMessageConverter;
import kz.garravan.domain.serialize.IntegerSerializer;
import kz.garravan.domain.serialize.LongSerializer;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.converter.FormHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UserDataClient extends ApiClient {

    public UserDataClient(Context appContext) {
        super(appContext);
    }
    /**
     * Hands a request factory chosen by the caller to the parent class. uploadAvatar does not use
     * it, because it builds its own.
     */
    public UserDataClient(Context appContext, HttpComponentsClientHttpRequestFactory requestFactory) {
        super(appContext, requestFactory);
    }

    /**
     * Post avatar to server
     * @return url of the cropped avatar, or null when the server sent no result
     */
    public String uploadAvatar(CropPhoto cropPhoto) {
        // The account key is formatted into the resource by Context.getString before the base URI
        // is prepended.
        String restUrl = getBaseUri() + getContext().getString(R.string.api_photos_avatar_upload, accountKey);

        Log.d(logTag, "cropPhoto " + maskToken(restUrl, accountKey));
        // The whole CropPhoto is logged through its toString.
        Log.d(logTag, "cropPhoto " + cropPhoto.toString());

        // A dedicated factory, separate from the parent's, so it can be destroyed after this one
        // call without touching the factory other calls share.
        HttpComponentsClientHttpRequestFactory requestFactory = new HttpComponentsClientHttpRequestFactory();
        RestTemplate restTemplate = new RestTemplate(requestFactory);

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);

        HttpEntity<?> requestEntity = new HttpEntity<Object>(cropPhoto, requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<CropPhotoResult> cropPhotoResult;
        // If exchange throws, the finally block still releases the factory and the exception then
        // propagates. cropPhotoResult is read only after a successful exchange.
        try {
            cropPhotoResult = restTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, CropPhotoResult.class);
        } finally {
            try {
                requestFactory.destroy();
            } catch (Exception e) {
                Log.w(logTag, "Could not release the upload request factory", e);
            }
        }

        CropPhotoResult cropPhotoResultObject = cropPhotoResult.getBody();

        String avatarCommitedTimeStamp;

        // A response with no body yields null. Otherwise the caller gets the url field of the
        // result.
        if(cropPhotoResultObject != null) {
            avatarCommitedTimeStamp = cropPhotoResultObject.url;
        }
        else {
            avatarCommitedTimeStamp = null;
        }

        return avatarCommitedTimeStamp;
    }

    /**
     * Get photos of a user from server
     */
    public List getUserPhotos(long userId, String type) {
        // Placeholders are filled in order: user id, account key, photo type.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_user_photos_all),
            userId,
            accountKey,
            type
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Photo[]> photoResult = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Photo[].class);

        Log.d(logTag, "Result:" + photoResult.getBody().toString());

        // Copied into an ArrayList, so this list is mutable, unlike the lists that getModels and
        // the other lookup calls return.
        List<Photo> photos = new ArrayList<Photo>();
        photos.addAll(Arrays.asList(photoResult.getBody()));

        return photos;
    }

    /**
     * Upload photo to the server returning a new Photo object
     */
    public Photo uploadPhotoFile(String filePath, String type) {
        // FileSystemResource only wraps the path. The file is opened when the upload body is
        // written, so a missing file shows up during the exchange rather than here.
        FileSystemResource resource = new FileSystemResource(filePath);

        // The second argument becomes the album parameter of the overload below. It fills the
        // placeholder after the account key in the upload URL.
        Photo photo = uploadPhotoFile(resource, type);

        return photo;
    }

    public Photo uploadPhotoFile(Resource fileResource, String album) {
        // The account key fills the first placeholder and the album the second.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_photos_upload),
            accountKey,
            album
        );

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);

        MultiValueMap<String, Object> formData = new LinkedMultiValueMap<String, Object>();
        // The file travels as one form part named "uploadfile".
        formData.add("uploadfile", fileResource);

        HttpEntity<MultiValueMap<String, Object>> requestEntity = new HttpEntity<MultiValueMap<String, Object>>(formData, requestHeaders);

        RestTemplate restUploadTemplate = new RestTemplate( getRequestFactory() );

        // The Gson converter reads the Photo the server sends back.
        restUploadTemplate.getMessageConverters().add(new GSONHttpMessageConverter());

        // FormHttpMessageConverter writes the MultiValueMap as a multipart body and adds the part
        // boundary to the content type.
        restUploadTemplate.getMessageConverters().add(new FormHttpMessageConverter());

        ResponseEntity<Photo> photoResult = restUploadTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, Photo.class);

        Photo photo = photoResult.getBody();

        return photo;
    }

    /**
     * Delete photo
     */
    public void deletePhoto(long photoId, String type) {
        // Placeholders in order: photo id, account key, type.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_photos_delete),
            photoId,
            accountKey,
            type
        );

        Log.d(logTag, "URL:" + maskToken(restUrl, accountKey));

        // No converters are added, since delete reads no body. An error status still throws
        // through the default error handler.
        RestTemplate restUploadTemplate = new RestTemplate( getRequestFactory() );

        restUploadTemplate.delete(restUrl);
    }

    /**
     * Get another user's profile from server
     */
    public Profile getProfile(long userId) {
        // The user id fills the first placeholder and the account key the second.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_user_profile_get),
            userId,
            accountKey
        );

        Log.d(logTag, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        // The same Gson setup is repeated in getProfileByToken and getOwnProfile, and the three
        // must stay alike for profile dates and numbers to parse the same way. Dates here are
        // day.month.year with no time, unlike createGsonBuilder in RequestClient.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy");
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(gsonBuilder) );

        ResponseEntity<Profile> profileResult = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Profile.class);

        Profile profile = profileResult.getBody();

        return profile;
    }

    /**
     * Get the profile of the account that holds the given auth token from the server
     */
    public Profile getProfileByToken(String authToken) {
        // This resource has one placeholder. It is filled with the given token here and with the
        // account key in getOwnProfile.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_profile_get),
            authToken
        );

        Log.d(logTag, restUrl);

        // From here on the request and parsing match getOwnProfile; only the token placed in the
        // URL differs.
        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy");
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(gsonBuilder) );

        ResponseEntity<Profile> profileResult = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Profile.class);

        Profile profile = profileResult.getBody();

        return profile;
    }

    /**
     * Save own user Profile to the server
     */
    public void saveProfile(Profile profile) {
        // Built by plain concatenation: the API base from resources, the "/user" path, and the
        // account key as the token query parameter.
        String restUrl = getString(R.string.api_base_uri) + "/user?token=" + accountKey;

        Log.d(logTag, maskToken(restUrl, accountKey));
        Log.d(logTag, profile.toString());

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        // The Profile object is the request body.
        HttpEntity<?> requestEntity = new HttpEntity<Object>(profile, requestHeaders);

        /* Plain text converter for the String response */
        restTemplate.getMessageConverters().add( new StringHttpMessageConverter() );

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only a date format is set here, so writing a profile does not use the integer and long
        // adapters that profile reads register.
        gsonBuilder.setDateFormat("dd.MM.yyyy");

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(gsonBuilder) );

        ResponseEntity<String> profileResult = restTemplate.exchange(restUrl, HttpMethod.POST, requestEntity, String.class);

        // The response text is ignored and only the status is logged. An error status throws
        // before this line.
        Log.d(logTag, "Result Code:" + profileResult.getStatusCode());
    }

    /**
     * Load user state
     */
    public UserState getUserState(long userId) {
        // The user id fills the first placeholder and the account key the second.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_dialogs_state_get),
            userId,
            accountKey
        );

        Log.d(logTag, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // A date-and-time pattern with no type adapters, unlike the profile reads.
        gsonBuilder.setDateFormat("dd.MM.yyyy HH:mm");

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(gsonBuilder) );

        ResponseEntity<UserState> userStateResult = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, UserState.class);

        UserState userState = userStateResult.getBody();

        return userState;
    }

    /**
     * Load own user Profile
     */
    public Profile getOwnProfile() {
        // The same resource as getProfileByToken, filled here with the stored account key.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_profile_get),
            accountKey
        );

        Log.d(logTag, maskToken(restUrl, accountKey));

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setDateFormat("dd.MM.yyyy");
        gsonBuilder.registerTypeAdapter(int.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new IntegerSerializer());
        gsonBuilder.registerTypeAdapter(long.class, new LongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new LongSerializer());

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter(gsonBuilder) );

        ResponseEntity<Profile> profileResult = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Profile.class);

        // The body is logged through its toString before it is returned.
        Log.d(logTag, profileResult.getBody().toString());

        Profile profile = profileResult.getBody();

        return profile;
    }

    /**
     * Load models of a brand
     */
    public List getModels(long brandId) {
        // The brand id fills the first placeholder and the account key the second.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_models_all),
        brandId,
        accountKey
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Model[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Model[].class);

        Log.d(logTag, "Result:" + resultContainer.getBody().toString());

        // Arrays.asList returns a fixed-size list backed by the array, so add or remove on it
        // throws UnsupportedOperationException. getRegions, getOptions and getBrands return the
        // same kind of list.
        return Arrays.asList(resultContainer.getBody());
    }

    /**
     * Load regions
     */
    public List getRegions(long regionId) {
        // The region id fills the first placeholder and the account key the second.
        String restUrl = String.format(
            getBaseUri() + this.getString(R.string.api_regions_all),
            regionId,
            accountKey
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Location[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Location[].class);

        Log.d(logTag, "Result:" + resultContainer.getBody().toString());

        return Arrays.asList(resultContainer.getBody());
    }

    /**
     * Load options
     */
    public List getOptions() {
        // One placeholder, filled with the account key.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_options_all),
        accountKey
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Option[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Option[].class);

        return Arrays.asList(resultContainer.getBody());
    }

    /**
     * Load brands
     */
    public List getBrands() {
        // One placeholder, filled with the account key.
        String restUrl = String.format(
                getBaseUri() + this.getString(R.string.api_brands_all),
                accountKey
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        /* Set the Content-Type header to "application/json" */
        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");

        HttpEntity<?> requestEntity = new HttpEntity<Object>(requestHeaders);

        /* Do the string to JSON part of the HTTP message converter! */
        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Brand[]> resultContainer = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Brand[].class);

        Log.d(logTag, "Result:" + resultContainer.getBody().toString());

        return Arrays.asList(resultContainer.getBody());
    }

    public Counter getCounter() {
        // The resource is read through getContext() and formatted with the value of
        // getAccountKey().
        String restUrl = String.format(
                getBaseUri() + this.getContext().getString(R.string.api_counter_get),
                getAccountKey()
        );

        RestTemplate restTemplate = new RestTemplate ( getRequestFactory() );

        HttpHeaders requestHeaders = new HttpHeaders();
        requestHeaders.setContentType(MediaType.APPLICATION_JSON);
        requestHeaders.set("X-Requested-With", "XMLHttpRequest");
        // Typed as HttpEntity<Counter> but carries only headers, so the GET sends no body.
        HttpEntity<Counter> requestEntity = new HttpEntity<Counter>(requestHeaders);

        restTemplate.getMessageConverters().add( new GSONHttpMessageConverter() );

        ResponseEntity<Counter> responceEntity = restTemplate.exchange(restUrl, HttpMethod.GET, requestEntity, Counter.class);

        // Returned as is. It is null when the response has no body.
        return responceEntity.getBody();
    }

    /* Hides the account key before a URL is written to the log */
    private static String maskToken(String url, Object token) {
        // An empty key returns early, since String.replace with an empty target would insert "***"
        // between every character.
        if (token == null || token.toString().isEmpty()) {
            return url;
        }
        return url.replace(token.toString(), "***");
    }
}
