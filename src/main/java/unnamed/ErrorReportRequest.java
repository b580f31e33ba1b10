/*
 * Volley string request that carries one error report, sending its level, text, stack trace and
 * JSON detail as form fields alongside fixed project, platform, device and build fields; the
 * response and any error go to the listeners given to the constructor.
 */
package unnamed;

import android.os.Build;

import androidx.annotation.NonNull;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public final class ErrorReportRequest extends StringRequest {

    /**
     * Read only by getParams, which builds a new map on every call, so the values set in the
     * constructor are what gets sent.
     */
    public final int level;
    public final String errorText;
    public final String stackTrace;
    public final String errorJson;

    public ErrorReportRequest(final int method,
                              final String url,
                              final Response.Listener<String> listener,
                              final Response.ErrorListener errorListener,
                              final int theLevel,
                              final String theErrorText,
                              final String theStackTrace,
                              final String theErrorJson) {
        super(method, url, listener, errorListener);
        level = theLevel;
        errorText = theErrorText;
        stackTrace = theStackTrace;
        errorJson = theErrorJson;
    }

    @NonNull
    @Override
    public Map<String, String> getParams() {
        final Map<String, String> params = new HashMap<>();
        params.put("project_id", String.valueOf(10));
        params.put("level", String.valueOf(level));
        params.put("type", String.valueOf(1));
        params.put("error_text", errorText);
        params.put("os", "android");
        params.put("stack_trace", stackTrace);
        params.put("error_json", errorJson);
        // These three keys are always sent with no value.
        params.put("web_address", "");
        params.put("user_id", "");
        params.put("user_name", "");
        // Read from the platform each time the map is built.
        params.put("device_name", Build.MODEL);
        params.put("build_type", "release");
        params.put("revision", "4.3.148");
        return params;
    }

}
