package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import java.util.List;
import java.util.Map;

/**
 * An image (e.g. of a check) and the headers it came with.
 */
public class ImageResponse extends JPResponse {

	private byte[] imageContent;
	private Map<String, List<String>> header;

	public byte[] getImageContent() {
		return imageContent;
	}

	public void setImageContent(byte[] imageContent) {
		this.imageContent = imageContent;
	}

	public void setHeader(Map<String, List<String>> header) {
		this.header = header;
	}
}
