/*
 * Shows one news article: headline, date, source and body text. The article comes from the
 * launching intent's "article_content" extra; it is written to the saved state under
 * "current_article" and read from there only when the extra has none.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuoteNewsArticle;
import com.braletec.sig.android.util.StringUtil;

public class ArticleActivity extends AuthenticatedNavDrawerActivity {

    private QuoteNewsArticle article;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.title_article);
        inflateContentWithToolbar(R.layout.activity_article);

        // ArticlesListSection puts the article under this key when a row is tapped.
        article = (QuoteNewsArticle) getIntent().getExtras().getSerializable("article_content");

        // The saved copy is used only when the intent extra yields no article.
        if (article == null && savedInstanceState != null) {
            article = (QuoteNewsArticle) savedInstanceState.getSerializable("current_article");
        }

        // With no article the views keep whatever the layout gives them.
        if (article != null) {
            ((TextView) findViewById(R.id.article_headline)).
                    setText(Html.fromHtml(article.getHeadline().trim()), TextView.BufferType.SPANNABLE);
            ((TextView) findViewById(R.id.article_date)).setText(StringUtil.formatDate(article.getNewsDate()));
            ((TextView) findViewById(R.id.article_source)).setText(article.getSource());
            TextView newsContent = (TextView) findViewById(R.id.article_content);
            // The body is HTML, so it is converted to styled text, and Linkify then makes web
            // addresses, e-mail addresses, phone numbers and map addresses tappable.
            newsContent.setText(Html.fromHtml(article.getNewsContent()), TextView.BufferType.SPANNABLE);
            Linkify.addLinks(newsContent, Linkify.ALL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("current_article", article);
    }
}
