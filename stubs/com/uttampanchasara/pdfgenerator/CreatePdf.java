/*
 * Replacement for the HTML-to-PDF library's builder (the library is not served): only the members
 * the app calls. create() renders the HTML (with openhtmltopdf and DejaVu Sans, for the Romanian
 * letters and the checked box) into <filePath>/<pdfName>.pdf at the given page size, then reports
 * onSuccess(absolutePath), or onFailure(message) on any error. See README.md, "stubs/".
 */
package com.uttampanchasara.pdfgenerator;

import android.content.Context;
import android.print.PrintAttributes;

import com.openhtmltopdf.outputdevice.helper.BaseRendererBuilder;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;
import com.openhtmltopdf.util.XRLog;

import org.jsoup.Jsoup;
import org.jsoup.helper.W3CDom;
import org.jsoup.nodes.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class CreatePdf {
    private static final String FONT_DIR = "/net/sf/jasperreports/fonts/dejavu/";
    private static final String CSS = "body { font-family: 'DejaVu Sans'; font-size: 12px; }"
            + " [align=center] { text-align: center; }";

    public interface PdfCallbackListener {
        void onSuccess(String filePath);

        void onFailure(String errorMsg);
    }

    private String pdfName;
    private String contentBaseUrl;
    private PrintAttributes.MediaSize pageSize = PrintAttributes.MediaSize.ISO_A4;
    private String filePath;
    private String content;
    private PdfCallbackListener callbackListener;

    public CreatePdf(Context context) {
    }

    public CreatePdf setPdfName(String pdfName) {
        this.pdfName = pdfName;
        return this;
    }

    /** The app always passes false: the PDF is written to a file, with no print dialog. */
    public CreatePdf openPrintDialog(boolean openPrintDialog) {
        return this;
    }

    public CreatePdf setContentBaseUrl(String contentBaseUrl) {
        this.contentBaseUrl = contentBaseUrl;
        return this;
    }

    public CreatePdf setPageSize(PrintAttributes.MediaSize pageSize) {
        this.pageSize = pageSize;
        return this;
    }

    public CreatePdf setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public CreatePdf setContent(String content) {
        this.content = content;
        return this;
    }

    public CreatePdf setCallbackListener(PdfCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
        return this;
    }

    /**
     * Runs synchronously, so the callback fires before create() returns, unlike the library, which
     * lays the HTML out in a WebView and reports later.
     */
    public void create() {
        try {
            File directory = new File(filePath);
            directory.mkdirs();
            File pdf = new File(directory, pdfName + ".pdf");

            Document html = Jsoup.parse(content, contentBaseUrl == null ? "" : contentBaseUrl);
            html.head().appendElement("style").text(CSS);

            XRLog.setLoggingEnabled(false);
            try (OutputStream out = new FileOutputStream(pdf)) {
                PdfRendererBuilder builder = new PdfRendererBuilder();
                builder.useFont(() -> CreatePdf.class.getResourceAsStream(FONT_DIR + "DejaVuSans.ttf"),
                        "DejaVu Sans", 400, BaseRendererBuilder.FontStyle.NORMAL, true);
                builder.useFont(() -> CreatePdf.class.getResourceAsStream(FONT_DIR + "DejaVuSans-Bold.ttf"),
                        "DejaVu Sans", 700, BaseRendererBuilder.FontStyle.NORMAL, true);
                builder.useDefaultPageSize(pageSize.getWidthMils() / 1000f, pageSize.getHeightMils() / 1000f,
                        BaseRendererBuilder.PageSizeUnits.INCHES);
                builder.withW3cDocument(new W3CDom().fromJsoup(html), html.location());
                builder.toStream(out);
                builder.run();
            }
            callbackListener.onSuccess(pdf.getAbsolutePath());
        } catch (Throwable e) {
            callbackListener.onFailure(e.toString());
        }
    }
}
