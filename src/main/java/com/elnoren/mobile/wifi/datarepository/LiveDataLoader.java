/*
 * Runs fetchData on an RxJava io thread and publishes its Resource2 result on the main thread into
 * a single MediatorLiveData, which every load call returns. load records the key, disposes of the
 * previous subscription, calls onPreExecute (by default this posts a loading state) and then
 * subscribes. A delivered value is posted as the result. An error is posted as an error resource,
 * and both error and completion then call onFinished. postResult drops a value equal to the
 * current one, so observers are not notified twice with the same resource.
 */
package com.elnoren.mobile.wifi.datarepository;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MediatorLiveData;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.elnoren.library.network.Resource2;
import com.elnoren.reader.util.StringUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class LiveDataLoader<Params, Result> {
    private Params params;

    /**
     * Subscription from the latest load; disposing it at the next load stops an older request from
     * posting over a newer one.
     */
    private Disposable disposable;

    /**
     * One LiveData shared by all loads, so an observer attached to an earlier load's return value
     * also receives later results.
     */
    private final MediatorLiveData<Resource2<Result>> liveData = new MediatorLiveData<>();

    @MainThread
    protected void postResult(final Resource2<Result> result) {

        // setValue must run on the main thread. Values are compared with StringUtil.isEqual, so
        // posting loading twice in a row notifies observers only once.
        if (!StringUtil.isEqual(liveData.getValue(), result)) {
            liveData.setValue(result);
        }

    }

    /**
     * Runs on the caller's thread before the fetch starts. Because postResult uses setValue, load
     * must be called from the main thread.
     */
    protected void onPreExecute(Params key) {
        postResult(Resource2.<Result>loading(null));
    }

    /**
     * Called on an io thread. Anything it throws reaches onError and becomes an error resource
     * with null data.
     */
    @NonNull
    @WorkerThread
    protected abstract Resource2<Result> fetchData(Params key);


    /**
     * Called on the main thread after either a delivered result or an error.
     */
    protected void onFinished() {
    }
    private Observable observable = Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
        @Override
        public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
            emitter.onNext(fetchData(params));
            emitter.onComplete();
        }
    }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

    /**
     * Performs the asynchronous load operation of the task.
     *
     * @param key The key to be used for fetching data.
     */
    public final LiveData<Resource2<Result>> load(Params key) {
        this.params = key;
        // Captured as final so the background subscribe fetches with this call's key, even if a
        // later load changes params.
        final Params requestKey = key;
        if (disposable != null) {
            disposable.dispose();
        }
        // onPreExecute runs synchronously before the subscription, so the loading state is always
        // posted ahead of this call's result.
        onPreExecute(key);

        Observable.create(new ObservableOnSubscribe<Resource2<Result>>() {
            @Override
            public void subscribe(ObservableEmitter<Resource2<Result>> emitter) throws Exception {
                emitter.onNext(fetchData(requestKey));
                emitter.onComplete();
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Observer<Resource2<Result>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Kept so the next load can dispose this request.
                        disposable = d;
                    }

                    @Override
                    public void onNext(Resource2<Result> resultResource2) {
                        onResult(resultResource2);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No value is delivered on error, so observers see the error resource in
                        // place of the loading state.
                        postResult(Resource2.<Result>error(e, null));
                        onFinished();
                    }

                    @Override
                    public void onComplete() {
                        onFinished();
                    }

                    public void onResult(final Resource2<Result> result) {

                        postResult(result);
                    }
                });

        // Returned at once, before the fetch has finished; the results arrive later through
        // observers.
        return liveData;
    }
}
