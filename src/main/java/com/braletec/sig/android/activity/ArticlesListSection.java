/*
 * Builds the rows of a news list from a QuoteNewsResponse and opens ArticleActivity when a row is
 * tapped. The two static helpers store and read the response in a Bundle under one key, so a
 * screen can keep it across a restart. populateArticleRows makes one row per article, or a single
 * message row when the response has errors, then shows the view.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuoteNewsArticle;
import com.braletec.sig.android.service.QuoteNewsResponse;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.braletec.sig.android.view.detail.SingleValueWithSubTextDetailRow;

import java.util.ArrayList;
import java.util.List;

public class ArticlesListSection<T extends JPActivity> {


	/**
	 * Writes under the same key getQuoteNewsResponse reads.
	 */
	public static void putQuoteNewsResponse(Bundle bundle, QuoteNewsResponse response) {
		bundle.putSerializable("quote_news_response", response);
	}

	public static QuoteNewsResponse getQuoteNewsResponse(Bundle bundle) {
		return (QuoteNewsResponse) bundle.getSerializable("quote_news_response");
	}

	/**
	 * Replaces all rows of the given view and makes it visible; an error-free response with no
	 * articles leaves the view shown with no rows.
	 */
	public final void populateArticleRows(final T activity, DetailView articlesDetailsView,
										  QuoteNewsResponse quoteNewsResponse) {
		AbstractDetailRow[] detailRows;
		if(!quoteNewsResponse.hasErrors()) {
			final List<QuoteNewsArticle> articles = quoteNewsResponse.getQuoteNewsArticles();
			final List<AbstractDetailRow> tempList = new ArrayList<AbstractDetailRow>();
			for (final QuoteNewsArticle article : articles) {
				// Null entries are skipped, so they produce no row.
				if(null == article){
					continue;
				}
				// The headline may hold HTML, so it is trimmed and turned into plain text for the
				// row.
				final String headline = Html.fromHtml(article.getHeadline().trim()).toString();
				// A null source becomes empty before joining with the date, and the result is
				// trimmed so a missing source leaves no stray space.
				final String subText = StringUtil.join(" ", StringUtil.nullToEmpty(article.getSource()), StringUtil.formatDate(article.getNewsDate())).trim();
				tempList.add(new SingleValueWithSubTextDetailRow(headline, subText).withSeparator().
						setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								BehaviorAnalyticsAspect.aspectOf();
								BehaviorAnalyticsAspect.trackViewClick(v);
								final Intent articleIntent = new Intent(activity, ArticleActivity.class);
								// Uses the key ArticleActivity reads its article from.
								articleIntent.putExtra("article_content", article);
								activity.startActivity(articleIntent);
							}
						}));
			}
			detailRows = tempList.toArray(new AbstractDetailRow[tempList.size()]);

		} else {
			// On errors one row is shown: the message of error 20165 when the response has it,
			// otherwise a fixed text from resources.
			detailRows = new SingleValueDetailRow[] {
					new SingleValueDetailRow(
							quoteNewsResponse.hasErrors() && quoteNewsResponse.hasErrorCode("20165") ?
									quoteNewsResponse.getErrorWithCode("20165").getMessage() :
									activity.getResources().getText(R.string.articles_list_section_text).toString(), activity.customFontFactory)
			};
		}
		articlesDetailsView.setRows(detailRows);
		articlesDetailsView.setVisibility(View.VISIBLE);
	}
}
