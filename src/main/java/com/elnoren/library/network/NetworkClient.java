package com.elnoren.library.network;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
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

    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static NetworkClient getInstance() {
        return instance;
    }

    public Retrofit baseUrl(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new LiveDataCallAdapterFactory())
                .build();
    }

    static class LiveDataCallAdapterFactory extends CallAdapter.Factory {

        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            if (getRawType(returnType) != LiveData.class) {
                return null;
            }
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
                    data.setValue(Resource2.loading(null));
                    call.enqueue(new Callback<Object>() {
                        @Override
                        public void onResponse(Call<Object> call, Response<Object> response) {
                            if (response.isSuccessful()) {
                                data.postValue(Resource2.success(response.body()));
                            } else {
                                data.postValue(Resource2.error(new retrofit2.HttpException(response), null));
                            }
                        }

                        @Override
                        public void onFailure(Call<Object> call, Throwable t) {
                            data.postValue(Resource2.error(t, null));
                        }
                    });
                    return data;
                }
            };
        }
    }
}
