/*
 * Builds Retrofit instances whose API methods return LiveData of Resource2 and deliver their
 * replies on the main thread. getInstance gives a shared default client with a 15 s connect
 * timeout, a 30 s read timeout and no parser. withParser, setConverter, addInterceptors and the
 * timeout methods each return a new NetworkClient and leave the receiver unchanged, so these calls
 * chain from getInstance. baseUrl then puts together the OkHttp client, the converters and the
 * call adapter that enqueues each call.
 */
package com.elnoren.library.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import android.os.Handler;
import android.os.Looper;

import com.elnoren.library.network.parser.ResponseBodyParser;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The app's HTTP client: API interfaces made from it answer with LiveData of Resource2, loading
 * first, then the reply's body (text, or JSON parsed into the declared type) or the error.
 */
public class NetworkClient {

    private static final NetworkClient instance = new NetworkClient();

    private final OkHttpClient okHttpClient;
    /**
     * Null means response bodies are decoded by the scalar and Gson converters alone.
     */
    private final ResponseBodyParser parser;

    private NetworkClient() {
        this(new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build(), null);
    }

    private NetworkClient(OkHttpClient okHttpClient, ResponseBodyParser parser) {
        this.okHttpClient = okHttpClient;
        this.parser = parser;
    }

    public static NetworkClient getInstance() {
        return instance;
    }

    /**
     * A client whose replies are turned into the declared type by the parser.
     */
    public NetworkClient withParser(ResponseBodyParser parser) {
        return new NetworkClient(okHttpClient, parser);
    }

    /**
     * A client whose replies are turned into the declared type by the converter.
     */
    public NetworkClient setConverter(com.elnoren.library.network.converter.ResponseConverter converter) {
        return withParser(converter);
    }

    /**
     * A client whose requests pass through the interceptors, in their order.
     */
    public NetworkClient addInterceptors(okhttp3.Interceptor[] interceptors) {
        // newBuilder starts from this client's settings, so interceptors added earlier stay ahead
        // of the new ones in the chain.
        OkHttpClient.Builder builder = okHttpClient.newBuilder();
        for (okhttp3.Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return new NetworkClient(builder.build(), parser);
    }

    public NetworkClient connectTimeout(int millis) {
        // Only the connect timeout changes, and the parser is kept; for example, 5000 gives 5 s
        // instead of the default 15 s.
        return new NetworkClient(okHttpClient.newBuilder().connectTimeout(millis, TimeUnit.MILLISECONDS).build(), parser);
    }

    public NetworkClient readTimeout(int millis) {
        return new NetworkClient(okHttpClient.newBuilder().readTimeout(millis, TimeUnit.MILLISECONDS).build(), parser);
    }

    public Retrofit baseUrl(String baseUrl) {
        // Posting to a Handler on the main looper makes Retrofit run onResponse and onFailure on
        // the main thread.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post);
        // Retrofit asks converter factories in the order they were added and takes the first
        // non-null converter. This factory answers for every type, so once a parser is set it
        // decodes every response body. Scalars and Gson then still serve request bodies.
        if (parser != null) {
            builder.addConverterFactory(new ParserConverterFactory(parser));
        }
        // Scalars comes before Gson, so a String or primitive body type gets the raw text rather
        // than a JSON parse.
        return builder
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
    }

    /**
     * Ignores the declared type and the annotations and returns whatever the parser gives, so the
     * parser must produce an object of the type the API method declares.
     */
    static class ParserConverterFactory extends Converter.Factory {
        private final ResponseBodyParser parser;

        ParserConverterFactory(ResponseBodyParser parser) {
            this.parser = parser;
        }

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            return new Converter<ResponseBody, Object>() {
                @Override
                public Object convert(ResponseBody value) throws IOException {
                    return parser.parse(value);
                }
            };
        }
    }

    static class LiveDataCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Returning null makes Retrofit try its other adapters, so methods that return Call
            // still work.
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
            // The return type must be declared with its type arguments, as LiveData<Resource2<X>>;
            // X becomes the type the body is decoded into.
            Type resourceType = getParameterUpperBound(0, (ParameterizedType) returnType);
            if (getRawType(resourceType) != Resource2.class) {
                throw new IllegalArgumentException("LiveData must hold a Resource2");
            }
            final Type bodyType = getParameterUpperBound(0, (ParameterizedType) resourceType);
            return new CallAdapter<Object, LiveData<Resource2<Object>>>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public LiveData<Resource2<Object>> adapt(Call<Object> call) {
                    final MutableLiveData<Resource2<Object>> data = new MutableLiveData<>();
                    // LiveData allows setValue only on the main thread, so API methods must be
                    // invoked there. Observers see LOADING first, and enqueue starts the request
                    // at once rather than when the LiveData is observed.
                    data.setValue(Resource2.loading(null));
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            // A non-2xx reply becomes ERROR with an HttpException and no data. The
                            // status is stored in both cases; for example, a 404 reply gives ERROR
                            // with code 404.
                            Resource2<Object> resource = response.isSuccessful() ? Resource2.success(response.body())
                                    : Resource2.error(new retrofit2.HttpException(response), null);
                            resource.code = response.code();
                            data.postValue(resource);
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            // Network failures and converter exceptions arrive here, and code
                            // stays 0 because no reply status is known.
                            data.postValue(Resource2.error(t, null));
                        }
                    });
                    return data;
                }
            };
        }
    }
}
