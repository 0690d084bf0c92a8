package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Articles;

/**
 * Gson-parsed answer of the targeted articles endpoint: {"articles":{"eom":[article, ...]}}.
 */
public class TargetedArticlesResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private Articles articles;

	public Articles getArticles() {
		return articles;
	}
}
