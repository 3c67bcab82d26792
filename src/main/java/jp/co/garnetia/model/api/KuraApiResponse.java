package jp.co.garnetia.model.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The fields every API answer may carry besides its own body. KuraApiIntentService broadcasts
 * them as result_code and error_message.
 */
public class KuraApiResponse implements Serializable {
    @SerializedName("result_code")
    private int resultCode;
    @SerializedName("error_message")
    private String errorMessage;

    public int getResultCode() {
        return resultCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
