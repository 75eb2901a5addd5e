package calvofen.com.sdk.events.error;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Response;

/**
 * An HTTP answer that the SDK can not use: an error status, or no body.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }

    /** The exception for that answer; its message holds the status and the error body. */
    public static HttpException throwResponse(Response<?> response) {
        String message = "HTTP " + response.code() + " " + response.message();
        ResponseBody error = response.errorBody();
        try {
            if (null != error) message += ": " + error.string();
        } catch (IOException e) {
            message += ": " + e.getMessage();
        }
        return new HttpException(message);
    }
}
