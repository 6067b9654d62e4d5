package com.calvalin.android.personas.data.service;

import android.content.Intent;

import com.calvalin.android.personas.EspaceClientApp;
import com.calvalin.android.personas.data.Constants;
import com.calvalin.android.personas.data.rest.RestMethod;
import com.calvalin.android.personas.data.rest.RestMethodResult;
import com.calvalin.android.personas.rest.model.DataUsagePeriod;
import com.calvalin.android.personas.rest.model.DataUsageSummary;
import com.calvalin.android.personas.rest.model.WirelessInternetDataUsage;
import com.calvalin.android.personas.util.AlarmUtils;
import com.calvalin.android.personas.util.PersonasUtils;
import com.calvalin.android.personas.util.PlatformUtils;
import com.calvalin.android.personas.util.PreferenceUtils;

import java.net.URI;

/**
 * The Class PersonasService.
 */
public class PersonasService extends BaseThreadedService {

  /** The Constant THREAD_NUMBERS. */
  private static final int THREAD_NUMBERS = 3;

  /** The Constant METHOD_GET_CONSOMMATION. */
  public static final String METHOD_GET_CONSOMMATION = "GET_CONSOMMATION";

  /** The Constant HEADER_DATE_FIELD. */
  private static final String HEADER_DATE_FIELD = "Date";

  /**
   * Instantiates a new personas service.
   */
  public PersonasService() {
    super(THREAD_NUMBERS);
  }

  /**
   * Process the services to get the Wireless Internet usage.
   * 
   * @param method
   *          the method
   * @param intent
   *          the intent
   * @return the int
   */
  @Override
  protected int process(final String method, final Intent intent) {

    // -1 is returned for any method other than GET_CONSOMMATION, and whenever no usage is
    // retrieved and saved.
    int result = Constants.StatusCode.FAIL;
    if (method.equals(METHOD_GET_CONSOMMATION)) {
      // get current phone IMSI
      String imsi = PlatformUtils.getIMSI(this);

      try {
        // Fills the web service URI format in argument order: IMSI, period "0", platform type "1",
        // platform id "1".
        URI uri = createServiceURI(imsi, "0", "1", "1");
        RestMethod<WirelessInternetDataUsage> restMethod = new RestMethod<WirelessInternetDataUsage>(uri);
        RestMethodResult<WirelessInternetDataUsage> methodResult = restMethod
            .execute(WirelessInternetDataUsage.class);

        // Only retrieve data if the request success
        if (isRequestSuccess(methodResult) && methodResult.getResource() != null) {
          // Only the first period and its first summary are kept. An empty list throws here; the
          // catch below absorbs it and the result stays -1.
          DataUsagePeriod dataUsagePeriod = methodResult.getResource().getPeriods().get(0);
          DataUsageSummary dataUsageSummary = dataUsagePeriod.getSummaries().get(0);
          String dateOfLastUpdate = dataUsagePeriod.getLastUsageDate().getFullDate().toString();

          EspaceClientApp espaceClientApp = EspaceClientApp.getInstance();
          espaceClientApp.saveDataUsagePeriodToSharedPref(dataUsagePeriod);
          espaceClientApp.saveDataUsageSummaryToSharedPref(dataUsageSummary);
          espaceClientApp.saveLastDataUpdateDateToSharedPref(dateOfLastUpdate);
          // Success only once the usage was retrieved and saved.
          result = Constants.StatusCode.SUCCESS;
        }

      }
      catch (final Exception e) {
        e.printStackTrace();
      }
      finally {
        // Runs after success and failure alike, so the next refresh is always scheduled, using the
        // preference interval converted to seconds.
        AlarmUtils.setServiceAlarm(this, PreferenceUtils.getRefreshInterval(this).toSeconds(), true);
      }

    }

    return result;
  }

  /**
   * Create a service URI from the web service URI format and parameters.
   *
   * @param imsi
   *          the imsi
   * @param period
   *          the period
   * @param appPlatformType
   *          the app platform type
   * @param appPlatformId
   *          the app platform id
   * @return a service URI
   */
  private URI createServiceURI(final String imsi, final String period, final String appPlatformType,
      final String appPlatformId) {
    URI uri = null;
    String webServiceURI = PersonasUtils.getWebServiceURI();

    // String.format throws if the format has more specifiers than these four arguments, and
    // ignores extra ones. A null IMSI is formatted as the text "null".
    final String formattedServiceURI = String.format(webServiceURI, imsi, period, appPlatformType, appPlatformId);

    // Throws IllegalArgumentException for invalid URI syntax; process() catches it.
    uri = URI.create(formattedServiceURI);

    return uri;
  }

  /**
   * Checks if the rest method result is success.
   *
   * @param methodResult
   *          the rest method result
   * @return true, if the result is a success
   */
  private boolean isRequestSuccess(RestMethodResult<WirelessInternetDataUsage> methodResult) {
    // Only an exact 200 counts as success. A null result is treated as failure.
    return methodResult != null && methodResult.getStatusCode() == Constants.StatusCode.SUCCESS;

  }
}
