/*
 * Fetches articles of type eom for the en-US locale, then copies each one into a simple report
 * entry. The request and parse run inside a try. The mapping runs after it, whether or not the
 * request succeeded.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Article;

import java.util.Hashtable;
import java.util.List;

public class EyeOnTheMarketService extends JPService {
	public EyeOnTheMarketService(Context context,
			ChaseApplication application) {
		super(context, application);
	}

	public final EyeOnTheMarketReportResponse getEyeOnTheMarketReports() {
		String requestUrl = getGatewayUrl("path_eye_on_the_market_reports");
		EyeOnTheMarketReportResponse response = new EyeOnTheMarketReportResponse();
		TargetedArticlesResponse targetedArticlesResponse = new TargetedArticlesResponse();

		try {
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("locale", "en-US");
			params.put("articleType", "eom");
			targetedArticlesResponse = executeAndParse(applicationInfo, requestUrl, params,
					TargetedArticlesResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
		}
		// The chain is null-checked at each step, so a missing articles object or eom list gives
		// an empty report list rather than an exception. Each article maps its date to day, its
		// short title to description, and its url to url.
		List<Article> eyeOnMarketArticles = (targetedArticlesResponse != null
				&& targetedArticlesResponse.getArticles() != null)?
				targetedArticlesResponse.getArticles().getEom() : null;
		if (eyeOnMarketArticles != null) {
			for (Article eyeOnTheMarketArticle : eyeOnMarketArticles) {
				EyeOnTheMarketReport report = new EyeOnTheMarketReport();
				report.setDay(eyeOnTheMarketArticle.getDate());
				report.setDescription(eyeOnTheMarketArticle.getShortTitle());
				report.setUrl(eyeOnTheMarketArticle.getUrl());
				response.addReport(report);
			}
		}
		return response;
	}
}
