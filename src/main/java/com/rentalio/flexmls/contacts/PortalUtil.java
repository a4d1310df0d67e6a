/*
 * Creates and enables portals through the API service and reports each outcome as a boolean to an
 * optional CompletionListener. createPortal sends an initial email, a random 16-character
 * password, enabled settings and locale "en". enablePortal sends only enabled settings. Both run
 * through CallExecutor, and their BaseCallback subclasses decide what counts as success.
 */
package com.rentalio.flexmls.contacts;

import android.support.v4.app.FragmentActivity;

import com.rentalio.flexmls.CallExecutor;
import com.rentalio.flexmls.api.ApiError;
import com.rentalio.flexmls.api.ApiUtil;
import com.rentalio.flexmls.api.BaseCallback;
import com.rentalio.flexmls.api.FlexMlsServiceFactory;
import com.rentalio.flexmls.api.SparkResponse;
import com.rentalio.flexmls.api.VowPortal;
import com.rentalio.flexmls.util.CompletionListener;
import com.rentalio.flexmls.util.FlurryEvent;
import com.rentalio.flexmls.util.FlurryUtil;
import com.rentalio.flexmls.util.GeneralUtil;

import java.net.HttpURLConnection;
import java.security.SecureRandom;

public class PortalUtil {

  private static final String LOG_TAG = GeneralUtil.logTagForClass(PortalUtil.class);

  /**
   * This alphabet has 36 characters: lowercase letters a to z, then the digits 0 to 9.
   */
  private static final String PASSWORD_CHARACTERS = "abcdefghijklmnopqrstuvwxyz0123456789";

  private static final int PASSWORD_LENGTH = 16;

  /**
   * One shared SecureRandom instance is used for every generated password.
   */
  private static final SecureRandom RANDOM = new SecureRandom();

  private static final String CREATE_PORTAL_ERROR = "portal created with data error.";

  /**
   * Makes a call to create a portal.
   *
   * @param accountId the account id to create the portal for
   */
  public static void createPortal(final FragmentActivity activity, final String accountId, final String initialEmail,
                                         final CompletionListener completionListener) {
    // A new random password is generated on every call, so a retry sends a different one.
    VowPortal.VowPortalRequest portalRequest = new VowPortal.VowPortalRequest(initialEmail, generateInitialPassword(), new VowPortal.Settings(true),
        new VowPortal.Locale("en"));


    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse<VowPortal>>(FlexMlsServiceFactory.instance().getEmissaryApiService().createVowPortal(accountId, portalRequest.create())) {

      @Override
      protected void doHandleResult(SparkResponse<VowPortal> result) {
        boolean success = true;
        // Success requires exactly one result. Zero or two results log DATA_ANOMALY and report
        // false, with no error shown to the user.
        if (result.getResponseData().getResults().size() != 1) {
          FlurryUtil.logEvent(FlurryEvent.DATA_ANOMALY, CREATE_PORTAL_ERROR);
          success = false;
        }
        if (completionListener != null) {
          completionListener.complete(success);
        }
      }

      @Override
      protected void apiFailure(ApiError error) {
        // Here no error is shown. For every other API error, handleRetrofitError receives the
        // activity before the listener is told false.
        if (error.getHttpStatusCode() == HttpURLConnection.HTTP_CONFLICT && error.getErrorCode() == 1110) { // this conflict counts as success
          if (completionListener != null) {
            completionListener.complete(true);
          }
        } else {
          ApiUtil.getInstance().handleRetrofitError(activity, error);

          if (completionListener != null) {
            completionListener.complete(false);
          }
        }
      }

      @Override
      protected void callFailed(Throwable error) {
        if (completionListener != null) {
          completionListener.complete(false);
        }
      }
    });
  }

  /**
   * Each of the 16 characters is drawn independently, with nextInt(36) picking an index. For
   * example, index 10 gives 'k' and index 26 gives '0', for 36^16 possible passwords.
   */
  private static String generateInitialPassword() {
    StringBuilder password = new StringBuilder(PASSWORD_LENGTH);
    for (int i = 0; i < PASSWORD_LENGTH; i++) {
      password.append(PASSWORD_CHARACTERS.charAt(RANDOM.nextInt(PASSWORD_CHARACTERS.length())));
    }
    return password.toString();
  }

  public static void enablePortal(final FragmentActivity activity, final String portalId,
                               final CompletionListener completionListener) {
    // enable portal
    final VowPortal.VowPortalRequest enableRequest = new VowPortal.VowPortalRequest(null, null, new VowPortal.Settings(true), null);

    CallExecutor.getInstance().executeCall(new BaseCallback<SparkResponse>(FlexMlsServiceFactory.instance().getEmissaryApiService().updateVowPortal(portalId, enableRequest.create())) {
      @Override
      protected void doHandleResult(SparkResponse result) {
        if (completionListener != null) {
          completionListener.complete(true);
        }
      }

      @Override
      protected void callFailed(Throwable error) {
        if (completionListener != null) {
          completionListener.complete(false);
        }
      }
    });
  }
}
