/*
 * Fetches the positions of one account from the gateway and turns the JSON reply into a
 * PositionResponse. Server error messages are copied first. The optional document-type list is
 * then parsed in its own try, and only the first element of "accounts" is turned into a
 * PositionsAccount holding a list of Position objects. A missing required field raises
 * JSONException and leaves the response with a parse error and no accounts, while other failures
 * become an "unexpected" error. parseStringArray supports the per-position indicator lists.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionsService extends JPService {
    public PositionsService(Context context, ChaseApplication app) {
        super(context, app);
    }

    public final PositionResponse getPositions(String account) {
        String gatewayUrl = getGatewayUrl("path_positions");
        PositionResponse response = new PositionResponse();

        try {
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            // This put is inside the try, so a null account id fails in Hashtable and is reported
            // as an unexpected error.
            params.put("accountId", account);
            JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, 
                    gatewayUrl, params);
            
            JSONArray accounts = jsonObject.optJSONArray("accounts");

            response.setErrorMessagesFromJSONArray(jsonObject);

            // A failure in the document types is recorded but does not stop account parsing, so
            // the response can carry both an error and accounts.
            try  {
                JSONArray arr = jsonObject.optJSONArray("documentTypes");
                if (arr != null) {
                    ArrayList<Item> documentItems = new ArrayList<Item>();
                    for (int i = 0; i < arr.length(); i++) {
                        // A non-object element throws ClassCastException, which the inner catch
                        // handles. A missing label or type becomes an empty string through
                        // optString.
                        JSONObject obj = (JSONObject)arr.opt(i);
                        String label = obj.optString("label");
                        String value = obj.optString("type");
                        documentItems.add(new Item(label, value));
                    }
                    if (documentItems.size() > 0) {
                        response.setStatementDocumentTypes(documentItems);
                    }
                }
            } catch (Exception e) {
                response.addGenericFatalError(e, "Unexpected error", context, applicationInfo);
            }

            // An empty accounts array counts as isNull(0), so the block is skipped and the
            // response has no accounts. Only the first account is ever read.
            if (accounts != null && !accounts.isNull(0)) {
                JSONObject accountObj = accounts.getJSONObject(0);
                // positions, accountUnrealizedChange, accountValue, asOfDate and displayName are
                // required. Any missing one throws JSONException before the accounts are set.
                JSONArray positionsArr = accountObj.getJSONArray("positions");

                List<PositionsAccount> accountsList = new ArrayList<PositionsAccount>();
                PositionsAccount pa = new PositionsAccount();
                List<Position> positions = new ArrayList<Position>();
                
                pa.setAccountUnrealizedChange(accountObj.getString("accountUnrealizedChange"));
                pa.setAccountValue(accountObj.getString("accountValue"));
                pa.setAsOfDate(accountObj.getString("asOfDate"));
                pa.setDisplayName(accountObj.getString("displayName"));
                
                // isNull is true for both an absent key and a JSON null; either case leaves the
                // market value null rather than an empty Dollar.
                if (!accountObj.isNull("marketValue")) {
                	String d = accountObj.optString("marketValue");
                	pa.setMarketValue(new Dollar(d != null ? d : ""));
                }
                
                if (!accountObj.isNull("marketValueChange")) {
                	String d = accountObj.optString("marketValueChange");
                	pa.setMarketValueChange(new Dollar(d != null ? d : ""));
                }
                
                for(int j = 0; j < positionsArr.length(); j++) {
                    JSONObject positionObj = positionsArr.getJSONObject(j);
                    Position position = new Position();
                    position.setAssetClass1(positionObj.optString("assetClass1"));
                    position.setAssetClass2(positionObj.optString("assetClass2"));
                    position.setPriceAsOfDate(positionObj.optString("priceAsOfDate"));
                    
                    // A missing price, unrealizedChange, value or cost object produces a Dollar
                    // built from an empty string instead of null.
                    JSONObject price = positionObj.optJSONObject("price");
                    Dollar p = price == null ? new Dollar("") :
                    		new Dollar(price.optString("value") != null ?
                    				price.optString("value") : "");
                    position.setPrice(p);
                    
                    position.setShortName(positionObj.getString("shortName"));
                    
                    JSONObject unrealizedChange = positionObj.optJSONObject("unrealizedChange");
                    Dollar u = unrealizedChange == null ? new Dollar("") : 
                    		new Dollar(unrealizedChange.optString("value") != null ?
                    				unrealizedChange.optString("value") : "");
                    position.setUnrealizedChange(u);
                    
                    JSONObject value = positionObj.optJSONObject("value");
                    Dollar v = value == null ? new Dollar("") :
                    	new Dollar (value.optString("value") != null ?
                    			value.optString("value") : "");
                    position.setValue(v);
                    
                    // The value change is read from the "change" field of the same "value" object
                    // used above.
                    JSONObject valueChange = positionObj.optJSONObject("value");
                    Dollar c = valueChange == null ? new Dollar("") :
                    	new Dollar(valueChange.optString("change") != null ?
                    			valueChange.optString("change") : "");
                    position.setValueChange(c);
                    
                    JSONObject cost = positionObj.optJSONObject("cost");
                    Dollar o = cost == null ? new Dollar("") :
                    	new Dollar(cost.optString("value") != null ?
                    			cost.optString("value") : "");
                    position.setCost(o);
                    
                    // quantity and description are required like shortName; tickerSymbol and cusip
                    // fall back to empty strings.
                    position.setQuantity(positionObj.getString("quantity"));
                    position.setTickerSymbol(positionObj.optString("tickerSymbol"));
                    position.setCusip(positionObj.optString("cusip"));
                    position.setDescription(positionObj.getString("description"));
                    // quoteCode is set only when the key exists; otherwise the Position keeps its
                    // own default.
                    if(positionObj.has("quoteCode")) {
                    	position.setQuoteCode(positionObj.optString("quoteCode"));	
                    }
                    // An absent or empty indicator array becomes null, not an empty list.
                    position.setCostIndicators(parseStringArray(positionObj.optJSONArray("costIndicators")));
                    position.setQuantityIndicators(parseStringArray(positionObj.optJSONArray("quantityIndicators")));
                    positions.add(position);
                }
                
                // setPositions also builds the grouped-by-type view that
                // PositionResponse.getPositions returns.
                pa.setPositions(positions);
                
                accountsList.add(pa);
                
                response.setAccounts(accountsList);
                // These URLs are set only when an account was parsed; optString gives an empty
                // string when a key is missing.
                response.setIndicatorsFootnotesUrl(jsonObject.optString("indicatorsFootnotesUrl"));
                response.setArticleDestinationUrl(jsonObject.optString("articleDestinationUrl"));
            }
        } catch (JSONException e) {
            response.addGenericFatalError(e, "Could not parse response JSON.", context, applicationInfo);
        } catch (Exception e) {
            response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
        }

        return response;
    }
    
    /**
     * Returns null for a missing or empty array. Each element is cast to String, so a non-string
     * element, including JSON null, raises ClassCastException. This method does not catch it, and
     * getPositions ends in its unexpected-error branch.
     */
    private static ArrayList<String> parseStringArray(JSONArray array) {
        if (array == null || array.length() == 0) {
            return null;
        }
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            try {
                list.add((String) array.get(i));
            } catch (JSONException ignored) {}
        }
        return list;
    }
}
