/*
 * Stock quote record filled from JSON through Gson, where @SerializedName maps the payload keys
 * recent, chart1 and chart2 onto differently named fields. Prices use the Dollar type, volumes are
 * Double, and text values such as change percent and last time stay Strings as received. The chart
 * getters replace a missing chart with Chart.NULL_CHART. The display name built from company and
 * ticker doubles as toString.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Quote implements Serializable {
    /**
     * Fixed serial version, so serialized Quote instances stay readable as long as the fields
     * remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private Dollar week52High;
    /**
     * A separate list from oneDayChart and oneYearChart; nothing in this class links them.
     * getCharts returns null when the list was never set, unlike the single-chart getters.
     */
    private ArrayList<Chart> charts;
    private Dollar gainLossToday;
    private String exchange;
    private String cusip;
    private String companyName;
    private Dollar week52Low;
    /**
     * Boxed Double, so an absent volume stays null rather than 0.
     */
    private Double volume;
    private String type;
    private Dollar high;
    private String lastTime;
    private String tickerSymbol;
    private Dollar low;
    private String changePercent;

    /**
     * The JSON key recent fills this field, so getLast and setLast handle the value the payload
     * calls recent.
     */
    @SerializedName(value = "recent")
    private Dollar last;

    private Dollar open;
    private String changeDirection;
    private Dollar change;
    private Double averageVolume;

    /**
     * The JSON key chart1 maps here; read it through getOneDayChart.
     */
    @SerializedName(value = "chart1")
    private Chart oneDayChart;

    /**
     * The JSON key chart2 maps here; read it through getOneYearChart.
     */
    @SerializedName(value = "chart2")
    private Chart oneYearChart;

    public Double getAverageVolume() {
        return averageVolume;
    }

    public void setAverageVolume(Double averageVolume) {
        this.averageVolume = averageVolume;
    }

    public Dollar getChange() {
        return change;
    }

    public void setChange(Dollar change) {
        this.change = change;
    }

    public String getChangeDirection() {
        return changeDirection;
    }

    public void setChangeDirection(String changeDirection) {
        this.changeDirection = changeDirection;
    }

    public String getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(String changePercent) {
        this.changePercent = changePercent;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getExchange() {
        return exchange;
    }

    public void setExchange(String exchange) {
        this.exchange = exchange;
    }

    public Dollar getGainLossToday() {
        return gainLossToday;
    }

    public void setGainLossToday(Dollar gainLossToday) {
        this.gainLossToday = gainLossToday;
    }

    public Dollar getHigh() {
        return high;
    }

    public void setHigh(Dollar high) {
        this.high = high;
    }

    public Dollar getLast() {
        return last;
    }

    public void setLast(Dollar last) {
        this.last = last;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    public Dollar getLow() {
        return low;
    }

    public void setLow(Dollar low) {
        this.low = low;
    }

    public Dollar getOpen() {
        return open;
    }

    public void setOpen(Dollar open) {
        this.open = open;
    }

    public String getTickerSymbol() {
        return tickerSymbol;
    }

    public void setTickerSymbol(String tickerSymbol) {
        this.tickerSymbol = tickerSymbol;
    }

    public Double getVolume() {
        return volume;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public Dollar getWeek52High() {
        return week52High;
    }

    public void setWeek52High(Dollar week52High) {
        this.week52High = week52High;
    }

    public Dollar getWeek52Low() {
        return week52Low;
    }

    public void setWeek52Low(Dollar week52Low) {
        this.week52Low = week52Low;
    }

    /**
     * Passes the company name and the ticker each through StringUtil.toDisplayString, then joins
     * them as name, a space and the ticker in parentheses. If both come back unchanged, Acme and
     * ACM give Acme (ACM).
     */
    public String getCompanyDisplayName() {
        return StringUtil.toDisplayString(getCompanyName()) + " ("
                + StringUtil.toDisplayString(getTickerSymbol()) + ")";
    }

    /**
     * Delegates to getCompanyDisplayName, so concatenating or logging a Quote shows the name and
     * ticker instead of the default object text.
     */
    @Override
    public String toString() {
        return getCompanyDisplayName();
    }

    /**
     * Returns the shared Chart.NULL_CHART when no chart was set, so callers can use the result
     * without a null check.
     */
    public Chart getOneDayChart() {
        if (oneDayChart != null) {
            return oneDayChart;
        }

        return Chart.NULL_CHART;
    }

    public void setOneDayChart(Chart oneDayChart) {
        this.oneDayChart = oneDayChart;
    }

    /**
     * Same fallback as getOneDayChart: an unset chart2 yields Chart.NULL_CHART.
     */
    public Chart getOneYearChart() {
        if (oneYearChart != null) {
            return oneYearChart;
        }

        return Chart.NULL_CHART;
    }

    public void setOneYearChart(Chart oneYearChart) {
        this.oneYearChart = oneYearChart;
    }

    public String getCusip() {
        return cusip;
    }

    public void setCusip(String cusip) {
        this.cusip = cusip;
    }

    public String getType() { return type; }

    public void setType(String type) { this.type = type; }

    public void setCharts(ArrayList<Chart> charts) {
        this.charts = charts;
    }

    public ArrayList<Chart> getCharts() {
        return charts;
    }
}
