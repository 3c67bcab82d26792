package jp.co.garnetia.model.api;

/**
 * The error body of the API: {"error":{"message":"..."}}.
 */
public class KuraApiError {
    private Error error;

    public Error getError() {
        return error;
    }

    public class Error {
        private String message;

        public String getMessage() {
            return message;
        }
    }
}
