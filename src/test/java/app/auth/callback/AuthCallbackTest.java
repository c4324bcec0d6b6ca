package app.auth.callback;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;

public class AuthCallbackTest {
    private final List<Integer> codes = new ArrayList<>();
    private final AuthCallback callback = new AuthCallback(null, (code, msg) -> codes.add(code));

    private void reply(String body) {
        callback.onResponse(null, new Response.Builder().request(new Request.Builder().url("http://localhost/auth").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(body, MediaType.get("application/json"))).build());
    }

    @Test
    public void aReplyThatIsNotCodeZeroWithStatusTrueIsARefusal() {
        reply("{\"code\":1,\"status\":false,\"msg\":\"not registered\"}");
        reply("{\"code\":0,\"status\":false}");
        reply("{\"code\":1,\"status\":true}");
        assertEquals(List.of(-302, -302, -302), codes);
    }

    @Test
    public void aFailedRequestAnUnreadableBodyOrMissingKeysGiveMinusTwo() {
        callback.onFailure(null, new IOException("connection refused"));
        reply("<h1>404 Not Found</h1>");
        reply("{\"code\":0}");
        reply("{\"status\":true}");
        reply("{\"code\":\"zero\",\"status\":true}");
        assertEquals(List.of(-2, -2, -2, -2, -2), codes);
    }
}
