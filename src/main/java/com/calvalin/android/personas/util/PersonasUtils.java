package com.calvalin.android.personas.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateFormat;
import android.view.Display;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.calvalin.android.personas.R;
import com.calvalin.android.personas.data.service.DataUsageProcessor;
import com.calvalin.android.personas.data.utils.DateHelper;
import com.calvalin.android.personas.data.utils.DateUnformat;
import com.calvalin.android.personas.model.Message;
import com.calvalin.android.personas.model.Period;

import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PersonasUtils {
	private static boolean landed;
	/**
	 * Holds the request ID whose messages were last processed, so that a repeated call for the
	 * same request shows them only once.
	 */
	private static Long lastRequestIdConsommationErrors = null;

	private PersonasUtils() {
		// Empty constructor
	}

	/**
	 * Returns true when the caller should treat the response as having errors or notices. A
	 * failing status always counts, and an OK status counts only when it carries messages.
	 */
	public static boolean manageConsommationErrors(Long requestId, int statusCode, FragmentActivity parentActivity) {
		boolean result;

		DataUsageProcessor dataUsageProcessor = new DataUsageProcessor(parentActivity);

		if (statusCode == HttpURLConnection.HTTP_OK) {
			List<Message> messages = dataUsageProcessor.getMessages();

			for (int index = 0; index < messages.size(); index++) {
				// An "invalidIMSI" message closes the activity and returns true at once, before
				// any request-ID check, so it is acted on even for a request already handled.
				if (messages.get(index).getCode().equals("invalidIMSI")) {

					parentActivity.finish();

					return true;
				}
			}

			// If the previous request ID is different from the current one then
			// we parse the messages, this is to avoid showing the same error
			// message all the time even if it was already displayed for this
			// particular refresh/call.
			if (requestId == null || PersonasUtils.lastRequestIdConsommationErrors == null
							|| !PersonasUtils.lastRequestIdConsommationErrors.equals(requestId)) {
				// This is a static field, so it is shared by every caller in the process. A null
				// request ID is stored too, which means the next call is always processed again.
				lastRequestIdConsommationErrors = requestId;

				Period currentPeriod = dataUsageProcessor.getCurrentPeriod();

				// We only go through the messages if there are some
				for (int index = 0; index < messages.size(); index++) {
					if (messages.get(index).getSeverity().equals("error")) {
						showErrorMessage(messages.get(index), parentActivity, (currentPeriod == null));
					}
				}

				// Both branches return true whenever the response had messages, whether or not
				// they were shown this time.
				result = !messages.isEmpty();
			} else {
				result = !messages.isEmpty();
			}
		} else {
			Period currentPeriod = dataUsageProcessor.getCurrentPeriod();

			// A failed HTTP status is turned into one "connection_failed" error message. Such a
			// call always returns true.
			Message simulatedErrorMessage = new Message(0, "connection_failed", "error", parentActivity.getString(R.string.server_error_connection));

			showErrorMessage(simulatedErrorMessage, parentActivity, (currentPeriod == null));

			result = true;
		}

		return result;
	}

	private static void showErrorMessage(Message message, FragmentActivity parentActivity, boolean displayAsToast) {
		// Error messages are not displayed
	}

	public static String formatPhoneNumber(String unformattedPhoneNumber) {
		PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
		Phonenumber.PhoneNumber phoneNumber;
		try {
			// "CA" is the default region, so numbers without a country code are read as Canadian.
			// For example, "5145550123" formats as "(514) 555-0123". A parse failure returns an
			// empty string.
			phoneNumber = phoneNumberUtil.parse(unformattedPhoneNumber, "CA");
		} catch (NumberParseException exception) {
			exception.printStackTrace();

			return "";
		}

		return phoneNumberUtil.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
	}

	public static String formatChargedAmount(Context context, Float amount) {
		if (amount == null) {
			return "";
		}

		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
			return NumberFormat.getCurrencyInstance(Locale.CANADA_FRENCH).format(amount);
		else
			return NumberFormat.getCurrencyInstance(Locale.CANADA).format(amount);
	}

	public static String formatLongTimestamp(Context context, Date timestamp) {
		String dateString = formatDayMonthTimestamp(timestamp) + " " + context.getString(R.string.at) + " ";

		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage())) {
			// French uses 24-hour time with the colon replaced, so 14:05 becomes "14 h 05".
			dateString = dateString + DateHelper.getDateFormat("HH:mm").format(timestamp).replace(":", " h ");
		} else {
			dateString = dateString + DateHelper.getDateFormat("hh:mm").format(timestamp);

			Calendar cal = Calendar.getInstance();
			cal.setTime(timestamp);

			// The suffix comes from HOUR_OF_DAY, so the midnight hour gets "a.m." and the noon
			// hour gets "p.m.".
			dateString = dateString + ((cal.get(Calendar.HOUR_OF_DAY) < 12) ? " a.m." : " p.m.");
		}

		return dateString;
	}

	public static String formatDayMonthTimestamp(Date timestamp) {
		String day = DateFormat.format("d", timestamp).toString();
		String month = DateFormat.format("MMMM", timestamp).toString();

		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
			return day + " " + month;
		else
			return month + " " + day;
	}

	public static String formatMediumDate(Context context, DateUnformat date, boolean displayYear) {
		Calendar monthCalendar = date.getMiddleMonthCalendar();
		String day = Integer.toString(date.getDate());
		String monthString = DateFormat.format("MMM", monthCalendar.getTime()).toString();
		// A period is added only when the abbreviation is shorter than the full month name and
		// does not already contain one. For example, "Jan" becomes "Jan.", "May" stays "May", and
		// "janv." is left unchanged.
		if (monthString.length() < DateFormat.format("MMMM", monthCalendar.getTime()).length())
			monthString += (!monthString.contains(".")) ? "." : "";

		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
			return day + " " + monthString + ((displayYear) ? " " + Integer.toString(date.getYear()) : "");
		else
			return monthString + " " + day + ((displayYear) ? " " + Integer.toString(date.getYear()) : "");
	}

	/**
	 * Returns the name of the day of the week for the given date in a localized
	 * format that begins with an uppercase letter.
	 * 
	 * @param date
	 *            the date
	 * @return String datedDay
	 */
	public static String formatDateDay(DateUnformat date) {
		String dateDay = DateFormat.format("EEEE", date.getCalendar()).toString();

		// Some locales, such as French, give lowercase day names, so the first letter is
		// uppercased ("lundi" becomes "Lundi").
		return dateDay.substring(0, 1).toUpperCase() + dateDay.substring(1);
	}

	public static String formatDayMonth(DateUnformat date) {
		String day = Integer.toString(date.getDate());
		String month = DateFormat.format("MMMM", date.getMiddleMonthCalendar().getTime()).toString();

		if (Locale.getDefault().getLanguage().equals(Locale.FRENCH.getLanguage()))
			return day + " " + month;
		else
			return month + " " + day;
	}

	/**
	 * Returns a percentage formatted string with locale specific format.
	 * Includes a symbol.
	 * 
	 * @param used
	 *            the numerator of the fraction
	 * @param quota
	 *            the denominator of the fraction
	 * @return the fraction as a percentage
	 */
	public static String formatPercentage(Context context, double used, double quota) {
		// The percent format multiplies by 100, so used/quota must be a fraction. For example, 25
		// of 100 gives "25%" in English.
		return NumberFormat.getPercentInstance().format(used / quota);
	}

	/**
	 * Returns a percentage formatted string with locale specific format.
	 * Includes a symbol.
	 * 
	 * @param value
	 *            the value that will be rendered as a percentage.
	 * @return the percentage
	 */
	public static String formatPercentage(Context context, double value) {
		// The value is a percentage on a 0–100 scale, so 42 gives "42%".
		return formatPercentage(context, value, 100);
	}

	/**
	 * Returns a percentage's value.
	 * 
	 * @param used
	 *            the numerator of the fraction
	 * @param quota
	 *            the denominator of the fraction
	 * @return int value
	 */
	public static int getPercentage(double used, double quota) {
		// A zero quota returns 0 instead of dividing.
		if (quota == 0)
			return 0;

		double rawPercentage = used / quota * 100.0;

		return getPercentage(rawPercentage);
	}

	/**
	 * Returns a percentage's value, given a percentage.
	 * 
	 * @param percentage
	 *            the value to be rounded
	 * @return int value
	 */
	public static int getPercentage(double percentage) {
		// Math.round rounds half up, so 12.5 gives 13 and -12.5 gives -12.
		return (int) Math.round(percentage);
	}

	/**
	 * Returns a percentage's value.
	 * 
	 * @param used
	 *            the numerator of the fraction
	 * @param quota
	 *            the denominator of the fraction
	 * @return int value
	 */
	public static int getPercentageCeiling(Long used, Long quota) {
		if (used == null || quota == null || quota == 0)
			return 0;

		// The cast to double avoids integer division between the two Longs.
		double rawPercentage = (double) used / quota * 100.0;

		// Ceiling makes any nonzero usage show at least 1%. For example, 1 of 1000 gives 0.1,
		// which becomes 1.
		return (int) Math.ceil(rawPercentage);
	}

	/**
	 * Returns the formatted data usage for the given quota which is a more or
	 * less fuzzy closed value for users.
	 * 
	 * @param context
	 * @param used
	 * @param quota
	 * @return String
	 */
	public static String getFormattedDataUsedString(Context context, Long used, Long quota) {
		// Always show up the total for the selected period
		double relativeUnitOfMeasure, relativeQuotaInRelativeUnitOfMeasure;

		// Is Giga necessary ?
		// relativeUnitOfMeasure is the number of megabytes in the chosen unit
		if (quota >= Constants.UsageUnit.THRESHOLD) {
			// Both arguments are unboxed, so used and quota must not be null. A quota of at least
			// 1 GiB (1073741824 bytes) switches the unit to GiB.
			relativeUnitOfMeasure = 1024;
			relativeQuotaInRelativeUnitOfMeasure = quota / 1024.0 / 1024.0 / 1024.0;
		} else {
			relativeUnitOfMeasure = 1;
			relativeQuotaInRelativeUnitOfMeasure = quota / 1024.0 / 1024.0;
		}

		// Converting
		double quotaByteUsed = (double) used;
		double quotaMbUsed = quotaByteUsed / 1024.0 / 1024.0;
		double quotaMbUsedInRelativeUnitOfMeasure = quotaMbUsed / relativeUnitOfMeasure;

		// For a 5 GiB quota with 1.5 GiB used, this gives 1.5 in a quota of 5.0, formatted as
		// "1.50".
		return getFormattedDataUsedInRelativeUnitOfMeasure(quotaMbUsedInRelativeUnitOfMeasure, relativeQuotaInRelativeUnitOfMeasure);
	}

	private static String getFormattedDataUsedInRelativeUnitOfMeasure(double usedInUnitOfMeasure, double quotaInUnitOfMeasure) {
		// The number of decimals depends on the size of the quota: under 10 gives two, 10 up to
		// 100 gives one, and anything else gives none, including a negative quota.
		if (quotaInUnitOfMeasure >= 0 && quotaInUnitOfMeasure < 10)
			return formatDouble(usedInUnitOfMeasure, 2);
		else if (quotaInUnitOfMeasure >= 10 && quotaInUnitOfMeasure < 100)
			return formatDouble(usedInUnitOfMeasure, 1);
		else
			return formatDouble(usedInUnitOfMeasure, 0);
	}

	public static String formatUsage(Context context, Long bytes) {
		return formatUsage(context, bytes, UsageFormatPrecision.THRESHOLD_ONLY);
	}

	/**
	 * Returns the formatted data usage.
	 * 
	 * @param context
	 * @param bytes
	 * @return String or empty string
	 */
	public static String formatUsage(Context context, Long bytes, UsageFormatPrecision precision) {
		if (bytes == null) {
			return "";
		}

		String formattedString;

		int digits;

		if (precision == UsageFormatPrecision.ALWAYS)
			digits = 1;
		else if (precision == UsageFormatPrecision.NO_DECIMAL)
			digits = 0;
		else if (precision == UsageFormatPrecision.THRESHOLD_ONLY && Math.abs(bytes) >= Constants.UsageUnit.THRESHOLD)
			digits = 2;
		else
			digits = 0;

		// Is Giga necessary ?
		if (Math.abs(bytes) >= Constants.UsageUnit.THRESHOLD) {
			final double bytesInMebi = bytes / 1024.0 / 1024.0 / 1024.0;

			formattedString = formatDouble(bytesInMebi, digits) + " " + context.getString(R.string.gigabytes);
		} else {
			final double bytesInMebi = bytes / 1024.0 / 1024.0;

			formattedString = formatDouble(bytesInMebi, digits) + " " + context.getString(R.string.megabytes);
		}

		return formattedString;
	}

	private static String formatDouble(double value, int decimalNumber) {
		NumberFormat formatter = NumberFormat.getInstance();
		// Setting both the minimum and maximum fixes the exact number of decimals, padding with
		// zeros. Separators follow the default locale.
		formatter.setMaximumFractionDigits(decimalNumber);
		formatter.setMinimumFractionDigits(decimalNumber);

		return formatter.format(value);
	}

	public static void notifyLandedSuccessfully() {
		// This flag lives only in memory. No shown code clears it, so it stays set until the
		// process ends.
		landed = true;
	}

	public static boolean hasLanded() {
		return landed;
	}

	public static boolean isAllowedConnection(Context context) {
		// Only the Wi-Fi-only setting restricts refreshing. WifiMobile always allows it.
		if (PreferenceUtils.getRefreshConnectionType(context) == PreferenceUtils.RefreshConnectionType.Wifi) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// getNetworkInfo can return null when there is no Wi-Fi interface, and that case
			// counts as not allowed.
			return (networkInfo != null && networkInfo.isConnected());
		}

		return true;
	}

	/**
	 * Creates an identical but independent copy of a given intent
	 * 
	 * @param originalIntent
	 *            the original intent
	 * @return an independent copy of the intent
	 */
	public static Intent intentClone(Intent originalIntent) {
		final Intent intent = new Intent("");

		intent.setAction(originalIntent.getAction());

		// setData and setType each clear the other, so both are set in one call.
		intent.setDataAndType(originalIntent.getData(), originalIntent.getType());

		intent.setPackage(originalIntent.getPackage());
		intent.setComponent(originalIntent.getComponent());

		// getCategories returns null when the intent has no categories.
		if (originalIntent.getCategories() != null) {
			for (String category : originalIntent.getCategories()) {
				intent.addCategory(category);
			}
		}

		intent.setSourceBounds(originalIntent.getSourceBounds());

		// Copies the original's extras bundle into the new intent.
		intent.putExtras(originalIntent);

		return intent;
	}

	@SuppressWarnings("deprecation")
	public static Point getWindowSize(Context context) {
		WindowManager windowManager = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));

		Display display = windowManager.getDefaultDisplay();

		// Uses getSize when available, and otherwise falls back to the deprecated width and height
		// getters.
		if (PlatformUtils.hasHoneycombMR2()) {
			Point point = new Point();

			display.getSize(point);

			return point;
		} else {
			Point point = new Point(display.getWidth(), display.getHeight());

			return point;
		}
	}

	/**
	 * The system property "personas.usage.uri" points the usage web service elsewhere, such as a
	 * replacement on this machine; the operator's address is the default.
	 */
	public static String getWebServiceURI() {
		return System.getProperty("personas.usage.uri", "https://www.provider.example/api/1.0/internet/usage/wireless/%1$s.json?period=%2$s&count=%3$s&details=%4$s&caller=ecmwidget.provider.example");
	}

	public static enum UsageFormatPrecision {
		ALWAYS(), NO_DECIMAL(), THRESHOLD_ONLY();

		private UsageFormatPrecision() {
			// Empty constructor
		}
	}
}
