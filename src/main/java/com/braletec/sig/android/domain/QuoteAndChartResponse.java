/*
 * Immutable pair of a quote result and an image download result, both fixed in the constructor;
 * the quote is a public final field and the image sits behind a getter.
 */
package com.braletec.sig.android.domain;

public class QuoteAndChartResponse {
    public final QuoteResponse quoteResponse;
    private final ImageDownloadResponse imageDownloadResponse;

    public QuoteAndChartResponse(QuoteResponse quoteResponse, ImageDownloadResponse imageDownloadResponse) {
        this.quoteResponse = quoteResponse;
        this.imageDownloadResponse = imageDownloadResponse;
    }

    public ImageDownloadResponse getImageDownloadResponse() {
        return imageDownloadResponse;
    }
}
