/*
 * Reports fixed build metadata: a version string, a build timestamp parsed lazily from a constant,
 * and a one-line summary combining them with the build user and platform. The parsed date is
 * cached in a static field on first use, and each call hands out a fresh copy of it.
 */
package com.garbelia.jira.dbclient.product;

import fr.garbelia.logger.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public final class BuildUtils {

    private static final Logger log = Logger.getLogger(BuildUtils.class);

    private static final Collection UNAVAILABLE_LOCALES = Collections.EMPTY_LIST;

    private static final String UNPARSED_DATE    = "20260607-17:10:46";
    private static final String BUILD_NUMBER     = "${buildNumber}";
    private static final String VERSION          = "80000.1.9";

    private static final String USER_NAME        = "builder";
    private static final String OS_NAME          = "Windows 10";
    private static final String OS_ARCH          = "amd64";

    private static Date parsedDate               = null;

    // ==========================================================================
    public static String getVersion() {
        return VERSION;
    }

    // ==========================================================================
    public static Date getCurrentBuildDate() {

        // Parsing happens once and later calls reuse the cached value; if parsing fails the field
        // stays null, so the next call tries again.
        if (parsedDate == null) {
            try {
                parsedDate = new SimpleDateFormat("yyyyMMdd-HH:mm:ss", Locale.US).parse(UNPARSED_DATE);
            } catch (ParseException e) {
                log.fatal("Cannot Parse date: " + UNPARSED_DATE + ".  Returning null for date");
            }
        }
        // Returning a new Date keeps callers from mutating the shared cached instance.
        return new Date(parsedDate.getTime());
    }

    // ==========================================================================
    public static String getBuildInformation() {

        final StringBuffer sb = new StringBuffer();
        // The date is appended through Date.toString, so it is rendered in the JVM default time
        // zone and format rather than in the compact parse pattern.
        sb.append(" Minyaa Suite, Version: ").append(getVersion())
                .append(", built the ").append(getCurrentBuildDate())
                .append(", by ").append(USER_NAME)
                .append(", on ").append(OS_NAME)
                .append("-").append(OS_ARCH);
        return sb.toString();
    }
}
