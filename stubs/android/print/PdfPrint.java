/*
 * Replacement for the HTML-to-PDF library's helper class of the same name (the library is not
 * served): it only keeps the application context that MainApplication hands it. See README.md,
 * "stubs/".
 */
package android.print;

import android.content.Context;

public class PdfPrint {
    public static Context context;
}
