/*
 * Holds one investment account's figures and its positions, and keeps a second view of those
 * positions grouped by type. setPositions is the only place the grouped view is built, so
 * getSortedPositions returns null until it has been called.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.domain.PositionType;
import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class PositionsAccount implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private String accountUnrealizedChange;
	private String asOfDate;
	private String displayName;
	
	private List<Position> positions = new ArrayList<Position>();
	private String accountValue;

    /**
     * Keyed by every PositionType in enum declaration order, since LinkedHashMap keeps insertion
     * order; each TreeSet keeps its positions in their natural order.
     */
    private LinkedHashMap<PositionType, TreeSet<Position>> sortedPositions;

    private Dollar marketValue;
    private Dollar marketValueChange;

	public List<Position> getPositions() {
		return positions;
	}

	public void setPositions(List<Position> positions) {
		this.positions = positions;
        // The map is rebuilt on each call so it always matches the list just set; a null list
        // throws NullPointerException in the loop below.
        sortedPositions = new LinkedHashMap<PositionType, TreeSet<Position>>();
        // Every type gets a set up front, so types with no positions still appear as empty sets.
        for (PositionType pt : PositionType.values()) {
            sortedPositions.put(pt, new TreeSet<Position>());
        }
        for (Position p : positions) {
            // A position whose type is null finds no set and throws NullPointerException.
            // Positions that compare equal collapse into one set entry, so three positions of one
            // type can yield fewer than three entries.
            sortedPositions.get(p.getType()).add(p);
        }
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getAsOfDate() {
		return asOfDate;
	}

	public void setAsOfDate(String asOfDate) {
		this.asOfDate = asOfDate;
	}

	public String getAccountUnrealizedChange() {
		return accountUnrealizedChange;
	}

	public void setAccountUnrealizedChange(String accountUnrealizedChange) {
		this.accountUnrealizedChange = accountUnrealizedChange;
	}

	public String getAccountValue() {
		return accountValue;
	}

	public void setAccountValue(String accountValue) {
		this.accountValue = accountValue;
	}

	public Map<PositionType, ? extends Set<Position>> getSortedPositions() {
        return sortedPositions;
	}

	public Dollar getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(Dollar marketValue) {
		this.marketValue = marketValue;
	}

	public Dollar getMarketValueChange() {
		return marketValueChange;
	}

	public void setMarketValueChange(Dollar marketValueChange) {
		this.marketValueChange = marketValueChange;
	}

}
