/*
 * Plain data holder for three strings that Gson maps from the JSON keys result_status, auth_status
 * and lock_type. It is Serializable, so instances can travel whole in a Bundle or Intent extra.
 */
package torvaza.smsauth;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AuthStatus implements Serializable {

    /**
     * Gson fills these fields by reflection under these key names; a key missing from the JSON
     * leaves its field null.
     */
    @SerializedName("result_status")
    private String resultStatus;

    @SerializedName("auth_status")
    private String authStatus;

    @SerializedName("lock_type")
    private String lockType;

    public String getAuthStatus() {
        return authStatus;
    }

    public void setAuthStatus(String authStatus) {
        this.authStatus = authStatus;
    }

    public String getLockType() {
        return lockType;
    }

    public void setLockType(String lockType) {
        this.lockType = lockType;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public void setResultStatus(String resultStatus) {
        this.resultStatus = resultStatus;
    }
}
