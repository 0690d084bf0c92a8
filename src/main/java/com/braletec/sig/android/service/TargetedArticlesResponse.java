package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Article;

import java.util.List;

/**
 * Gson-parsed answer of the targeted articles endpoint: {"articles":{"eom":[article, ...]}}.
 */
public class TargetedArticlesResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private Articles articles;

	public Articles getArticles() {
		return articles;
	}

	/**
	 * Articles grouped by article type; only the Eye on the Market ("eom") type is read.
	 */
	public static class Articles implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		private List<Article> eom;

		public List<Article> getEom() {
			return eom;
		}
	}
}
