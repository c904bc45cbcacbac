/*
 * Builds a Context whose resources use a requested language code. It reads the current locale
 * through the API-specific accessor. If the requested language is non-empty and differs from that
 * locale, it replaces both the configuration locale and the process-wide default locale. The
 * configuration is then applied, through a new configuration context on API N and later or by
 * updating the existing resources before that, and the result is wrapped.
 */
package com.ms.engage.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.os.Build;

import java.util.Locale;

public class MAContextWrapper extends ContextWrapper {

	@SuppressWarnings("deprecation")
	public MAContextWrapper(Context base) {
		super(base);
	}

	@SuppressWarnings("deprecation")
	public static Locale getSystemLocaleLegacy(Configuration config) {
		return config.locale;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static Locale getSystemLocale(Configuration config) {
		return config.getLocales().get(0);
	}

	@SuppressWarnings("deprecation")
	public static void setSystemLocaleLegacy(Configuration config, Locale locale) {
		config.locale = locale;
	}

	@TargetApi(Build.VERSION_CODES.N)
	public static void setSystemLocale(Configuration config, Locale locale) {
		config.setLocale(locale);
	}

	public static ContextWrapper wrap(Context context, String language) {

		Configuration config = context.getResources().getConfiguration();
		Locale sysLocale = null;

		// On API levels above N, the first entry of the locale list is read; on N and below, the
		// deprecated single-locale field is read.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.N) {
			sysLocale = getSystemLocale(config);
		}
		else {
			sysLocale = getSystemLocaleLegacy(config);
		}

		// An empty language keeps the system locale. Only language codes are compared, so "fr"
		// against a system locale of fr_CA changes nothing.
		if (!language.equals("") && !sysLocale.getLanguage().equals(language)) {
			Locale localeCurrent = new Locale(language);
			Locale.setDefault(localeCurrent);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				setSystemLocale(config, localeCurrent);
			}
			else {
				setSystemLocaleLegacy(config, localeCurrent);
			}
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			context = context.createConfigurationContext(config);
		}
		else {
			// Before N, this changes the passed context's own resources in place instead of
			// producing a new context.
			context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}

		return new MAContextWrapper(context);

	}
}
