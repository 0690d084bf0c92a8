/*
 * Holds a positions reply: the parsed accounts with their positions, two URLs and the statement
 * document types, plus inherited error state.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.domain.PositionType;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PositionResponse extends JPResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<PositionsAccount> accounts;

    private String indicatorsFootnotesUrl;
    private String articleDestinationUrl;
    private List<Item> documentTypes;

	public List<PositionsAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<PositionsAccount> accounts) {
		this.accounts = accounts;
	}

	/**
	 * Returns an empty map when no account has positions. Otherwise it returns the first account's
	 * grouping, even when the positions were found only in a later account; PositionsService fills
	 * at most one account.
	 */
	public Map<PositionType, ? extends Set<Position>> getPositions() {
        if (!hasPositions()) {
            return Collections.emptyMap();
        }
		return accounts.get(0).getSortedPositions();
	}

    /**
     * True as soon as any account has a non-null, non-empty position list; a null account list
     * gives false.
     */
    public boolean hasPositions() {
        if (accounts != null) {
            for (PositionsAccount account : accounts) {
                if (account.getPositions() != null && !account.getPositions().isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

    public String getIndicatorsFootnotesUrl() {
        return indicatorsFootnotesUrl;
    }

    public void setIndicatorsFootnotesUrl(String indicatorsFootnotesUrl) {
        this.indicatorsFootnotesUrl = indicatorsFootnotesUrl;
    }

    public String getArticleDestinationUrl() {
        return articleDestinationUrl;
    }

    public void setArticleDestinationUrl(String articleDestinationUrl) {
        this.articleDestinationUrl = articleDestinationUrl;
    }

    /**
     * Null unless the reply listed at least one document type.
     */
    public List<Item> getStatementDocumentTypes() {
        return documentTypes;
    }

    public void setStatementDocumentTypes(List<Item> documentTypes) {
        this.documentTypes = documentTypes;
    }
}
