package com.talvinex.photos.android.app.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.talvinex.photos.android.app.database.OfflineInfo;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TalvinexApiClient {

    // The host the code names most often. The interface's relative paths ("api/...",
    // "android/api/...") resolve against it; calls with a whole URL keep their own host.
    private static final String BASE_URL = "https://www.photoshare.example/";

    // When this system property holds a base URL, every request goes to its scheme, host and
    // port, whatever host the code names.
    private static final String API_PROPERTY = "talvinex.api";

    // One client shares its connection pool and threads with every Retrofit made below.
    private static OkHttpClient httpClient;

    public static Retrofit getClient(Context context) {
        return getClient(context, true);
    }

    /**
     * With sendToken false no Authorization header is added (the code checks and password reset
     * calls made before sign-in).
     */
    public static Retrofit getClient(Context context, boolean sendToken) {
        if (httpClient == null) {
            httpClient = new OkHttpClient();
        }
        OfflineInfo offlineInfo = new OfflineInfo(context);

        OkHttpClient client = httpClient.newBuilder()
                .addInterceptor(chain -> {
                    Request request = chain.request();
                    Request.Builder builder = request.newBuilder();
                    // The token is read for each request, so a renewed token is used by clients
                    // made before the renewal. Calls that pass their own header keep it.
                    if (sendToken && request.header("Authorization") == null
                            && offlineInfo.getToken().length() > 0) {
                        builder.header("Authorization", "Bearer " + offlineInfo.getToken());
                    }
                    String api = System.getProperty(API_PROPERTY);
                    HttpUrl target = api == null ? null : HttpUrl.parse(api);
                    if (target != null) {
                        builder.url(request.url().newBuilder()
                                .scheme(target.scheme())
                                .host(target.host())
                                .port(target.port())
                                .build());
                    }
                    return chain.proceed(builder.build());
                })
                .build();

        return new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                // Answers are handed to the callers on the main thread, as the screens expect.
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(new TextConverterFactory())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Sends a StringEntity body as its own text and content type (the feed's "{ListPhoto:[...]}"
     * is not JSON), and a boolean multipart part as the text "true" or "false", like the other
     * text parts.
     */
    private static class TextConverterFactory extends Converter.Factory {
        private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

        @Override
        public Converter<?, RequestBody> requestBodyConverter(@NonNull Type type,
                @NonNull Annotation[] parameterAnnotations, @NonNull Annotation[] methodAnnotations,
                @NonNull Retrofit retrofit) {
            if (type == StringEntity.class) {
                return (Converter<StringEntity, RequestBody>) entity -> {
                    Buffer buffer = new Buffer();
                    entity.writeTo(buffer.outputStream());
                    Header contentType = entity.getContentType();
                    return RequestBody.create(contentType == null ? TEXT : MediaType.parse(contentType.getValue()),
                            buffer.readByteArray());
                };
            }
            if (type == Boolean.class || type == boolean.class) {
                return (Converter<Boolean, RequestBody>) value -> RequestBody.create(TEXT, String.valueOf(value));
            }
            return null;
        }
    }
}
