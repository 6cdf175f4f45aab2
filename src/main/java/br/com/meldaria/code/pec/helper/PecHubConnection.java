/*
 * Sends JSON POST requests to a fixed local hub address and wraps the reply in a small response
 * object. doPost serializes the body with a shared Gson setup, sends it as UTF-8, and returns the
 * raw body text and HTTP status. Callers can then parse the body into a type of their choice
 * through the same Gson setup.
 */
package br.com.meldaria.code.pec.helper;

import br.com.meldaria.modelcore.MGEModelException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.io.IOUtils;

public class PecHubConnection {

    /**
     * Date pattern used by Gson both to write dates into request bodies and to read them from
     * replies.
     */
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String HUB = "http://localhost:8880/";

    /**
     * The resource path is appended to the hub base address; no headers or form parameters are
     * sent.
     */
    public static <T> PecResponse<Object> doPost(String resource, Object body) throws MGEModelException {
        return doPostRequest (resource, null, null, body, "UTF-8");
    }

    /**
     * Builds and runs one POST on a new HttpClient. Any exception, including a failed connection,
     * is printed and turns into a null return.
     */
    private static <T> PecResponse<T> doPostRequest(String url, Header headers[], Map<String, String> params, Object body, String encoding) {
        PecRequest request = new PecRequest(new PostMethod(HUB + url));

        try {
            PostMethod post = (PostMethod) request.getMethod();
            request.setMethod(post);

            if (headers != null) {
                for (Header header : headers) {
                    post.addRequestHeader(header.getName(), header.getValue());
                }
            }

            if (params != null && !params.isEmpty()) {
                for (Map.Entry<String, String> entryParam : params.entrySet()) {
                    // Each parameter value is encoded to UTF-8 bytes and read back as ISO-8859-1,
                    // so every byte becomes one character in the form data.
                    post.addParameter(entryParam.getKey(), new String(entryParam.getValue().getBytes("UTF-8"), "ISO-8859-1"));
                }
            }

            if (body != null) {
                String bodyStr = getGson().toJson(body);
                // The same encoding, ISO-8859-1 when none is given, is used for the request body
                // and for reading the reply.
                InputStream stream = new ByteArrayInputStream(bodyStr.getBytes(encoding != null ? encoding : "ISO-8859-1"));
                post.setRequestEntity(new InputStreamRequestEntity(stream));
                post.setRequestHeader("Content-type", "application/json");
            }

            request.getClient().executeMethod(post);
            PecResponse<T> response = new PecResponse<T>();
            InputStream stream = post.getResponseBodyAsStream();

            if (stream != null) {
            	response.setResponseBody(IOUtils.toString(stream, encoding != null ? encoding : "ISO-8859-1"));
            }

            // The status is recorded whatever its value, so error replies come back as normal
            // responses and the caller must check getStatus.
            int statusCode = post.getStatusCode();
            response.setStatus(statusCode);

            return response;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Builds a new Gson for each call: it uses the fixed date pattern, does not escape HTML
     * characters, and pretty-prints its output.
     */
    public static Gson getGson() {
    	GsonBuilder builder = new GsonBuilder().setDateFormat(DATE_FORMAT).disableHtmlEscaping().setPrettyPrinting();
    	return builder.create();
    }

    /**
     * Holds the raw reply text and HTTP status. doPostRequest never fills resources.
     */
    public static class PecResponse<T> {

    	private String responseBody;
        private int status;
        private ArrayList<T> resources;

        public String getResponseBody() {
			return responseBody;
		}

		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

		public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public ArrayList<T> getResources() {
            return resources;
        }

        public void setResources(ArrayList<T> resources) {
            this.resources = resources;
        }

		/**
		 * Parses the stored body text into the requested class with the shared Gson settings.
		 */
		public T getResource(Class<T> classOfT) {
        	return getGson().fromJson(getResponseBody(), classOfT);
        }
    }

    /**
     * Pairs one HTTP method with its own client; each request creates a new client in the
     * constructor.
     */
    public static class PecRequest {

        private HttpClient client;

        private HttpMethod method;

        public PecRequest(HttpMethod method) {
            setClient(new HttpClient());
            setMethod(method);
        }

        public HttpClient getClient() {
            return client;
        }

        public void setClient(HttpClient client) {
            this.client = client;
        }

        public HttpMethod getMethod() {
            return method;
        }

        public void setMethod(HttpMethod method) {
            this.method = method;
        }
    }
}
