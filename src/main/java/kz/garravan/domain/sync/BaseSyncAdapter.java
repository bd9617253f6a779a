/*
 * Gives sync adapters a shared Android context, content resolver, HTTP request factory and
 * SyncResult, and turns sync failures into SyncResult counters. Subclasses reach the device
 * provider through getContentResolver and pass caught exceptions to handleException. The public
 * syncResult field is the object counts are written to, and resetSyncResult swaps it for a fresh
 * one.
 */
package kz.garravan.domain.sync;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

public abstract class BaseSyncAdapter {

  protected String tag = getClass().getSimpleName();
  public SyncResult syncResult;

  private Context context;
  private ContentResolver contentResolver;
  private HttpComponentsClientHttpRequestFactory requestFactory;

  public BaseSyncAdapter(Context context) {
    this.context = context;
    this.contentResolver = context.getContentResolver();
    this.syncResult = new SyncResult();
    this.requestFactory = new HttpComponentsClientHttpRequestFactory();
  }

  public BaseSyncAdapter(Context context,
                         HttpComponentsClientHttpRequestFactory requestFactory) {
    this.context = context;
    this.requestFactory = requestFactory;
    this.contentResolver = context.getContentResolver();
    this.syncResult = new SyncResult();
  }
  /**
   * Keeps the caller's SyncResult itself rather than making a new one, so counts written here
   * appear in the object the caller handed in.
   */
  public BaseSyncAdapter(Context context,
                         HttpComponentsClientHttpRequestFactory requestFactory, SyncResult syncResult) {
    this.context = context;
    this.requestFactory = requestFactory;
    this.syncResult = syncResult;
    this.contentResolver = context.getContentResolver();
  }

  public Context getContext() {
    return context;
  }

  /**
   * Records into the SyncResult passed as an argument, which may differ from the syncResult field.
   * IOException and any non-401 client error count as I/O errors, a 401 counts as an auth error,
   * and server errors and every other exception count as parse errors.
   */
  public void handleException(Exception e, SyncResult syncResult) {
    Log.d(tag, "handleException");
    if (e instanceof IOException) {
      Log.e(tag, "IOException", e);
      syncResult.stats.numIoExceptions++;
    } else if (e instanceof HttpClientErrorException) {
      Log.e(tag, "HttpClientErrorException", e);
      HttpClientErrorException clientErrorException = (HttpClientErrorException) e;
      if (clientErrorException.getStatusCode() == HttpStatus.UNAUTHORIZED) {
        syncResult.stats.numAuthExceptions++;
      } else {
        syncResult.stats.numIoExceptions++;
      }
    } else if (e instanceof HttpServerErrorException) {
      syncResult.stats.numParseExceptions++;
      Log.e(tag, "HttpServerErrorException", e);
    } else {
      Log.e(tag, "Exception", e);
      syncResult.stats.numParseExceptions++;
    }
  }

  public ContentResolver getContentResolver() {
    return contentResolver;
  }

  /**
   * After this the field no longer points to a SyncResult given to the constructor, so that object
   * stops receiving counts.
   */
  public void resetSyncResult() {
    syncResult = new SyncResult();
  }
}
