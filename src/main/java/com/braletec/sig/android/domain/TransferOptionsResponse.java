/*
 * Response model for transfer options, built on GenericResponse. Gson fills it from JSON, mapping
 * xferOptions to the list of source and destination pairings and externalXferMessage to the
 * external-transfer message. The earliest due date and cut-off message keep their field names as
 * JSON keys.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TransferOptionsResponse extends GenericResponse {

    @SerializedName(value = "xferOptions")
    ArrayList<TransferOption> transferAccountOptions;
    /**
     * Kept as the raw string from the response; no date parsing is done here.
     */
    String earliestDueDate;
    @SerializedName(value = "externalXferMessage")
    private String externalTransferMessage;

    private String cutOffMessage;
    
    /**
     * Returns the stored ArrayList itself under the List type, so changes made through it change
     * this response.
     */
    public List<TransferOption> getTransferAccountOptions(){
    	return transferAccountOptions;
    }
    
    public void setTransferAccountOptions(ArrayList<TransferOption> accountOptions){
    	transferAccountOptions = accountOptions;
    }
    
    public String getEarliestDueDate(){
    	return earliestDueDate;
    }
    
    public void setEarliestDueDate(String date){
    	earliestDueDate = date;
    }

    public String getExternalTransferMessage() {
        return externalTransferMessage;
    }

    public void setExternalTransferMessage(String externalTransferMessage) {
        this.externalTransferMessage = externalTransferMessage;
    }

    public String getCutOffMessage() {
        return cutOffMessage;
    }

    public void setCutOffMessage(String cutOffMessage) {
        this.cutOffMessage = cutOffMessage;
    }
}
