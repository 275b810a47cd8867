/*
 * Decides where the app goes after the splash. start shows the environment name, then after 500 ms
 * runs auto-login, which checks the network, maintenance, minimum version, the current user,
 * whether that user is active, and whether the terms need accepting again. Each outcome ends in
 * one navigation call or an error message on the view. mView is shared by all callbacks and set to
 * null by dropView, but only getCurrentEnvironment, startAutoLogin and onSplashResult check it.
 */
package es.jalberen.jobinpro.splash;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.parse.Parse;
import com.parse.ParseObject;

import es.jalberen.jobinpro.R;
import es.jalberen.jobinpro.data.SashidoData;
import es.jalberen.jobinpro.data.SashidoRepository;
import es.jalberen.jobinpro.resources.parse.ParseSession;
import es.jalberen.jobinpro.resources.tracking.Emma;
import es.jalberen.jobinpro.resources.tracking.Mixpanel;

import io.emma.android.utils.EMMAUtils;

public class SplashPresenter implements SplashContract.Presenter {

    private final SashidoRepository mRepository;
    private SplashContract.View mView;
    private Context mContext;

    /**
     * The view given here is replaced by the object passed to start.
     */
    SplashPresenter(@NonNull SashidoRepository repository, @NonNull SplashContract.View view, Context context) {
        mRepository = repository;
        mView = view;
        mContext = context;
    }

    @Override
    public void start(Object object) {
        // The argument is cast, so anything that is not a SplashContract.View throws
        // ClassCastException.
        mView = (SplashContract.View) object;
        getCurrentEnvironment();
        // The Handler is tied to the calling thread's looper, the main thread when called from
        // onCreate. The 500 ms delay keeps the splash visible before routing.
        new Handler().postDelayed(this::startAutoLogin,500);
    }

    @Override
    public void dropView() {
        mView = null;
    }

    @Override
    public void onSplashResult (int requestCode, int resultCode, @Nullable Intent data) {
        // 1700 matches SplashActivity.goToTerms. A cancelled or other result does nothing and
        // leaves the splash on screen.
        if(requestCode == 1700 && resultCode == Activity.RESULT_OK && mView != null){
            mView.goToHome();
        }
    }

    @Override
    public void getCurrentEnvironment () {
        if(mView != null) {
            mView.setServer(mRepository.getEnvironment());
        }
    }

    @Override
    public void startAutoLogin () {
        if (mView != null) {
            if(EMMAUtils.isNetworkAvailable(Parse.getApplicationContext())) {
                // Maintenance is checked first, so a server in maintenance wins even when the app
                // version is also too old.
                if(mRepository.serverInMaintenance()){
                    mView.goToMaintenance();
                } else if(!mRepository.serverMinVersion()){
                    mView.goToMinSdk();
                } else {
                    checkUser();
                }
            } else {
                // With no network only a message is shown. There is no retry, so the splash stays
                // on screen.
                mView.showError(Parse.getApplicationContext().getString(R.string.noInternet));
            }
        }
    }

    /**
     * Runs a chain of asynchronous repository calls, each starting inside the previous one's
     * success branch. The order is: current user, active check, tracking and update, then the
     * terms check.
     */
    private void checkUser() {
        mRepository.getCurrentUser(new SashidoData.SearchFirstCallback() {
            @Override
            public void success(ParseObject user) {
                // Only an active user goes on to tracking and navigation. An inactive one is
                // logged out.
                mRepository.isActiveUser(new SashidoData.ConditionCallback() {
                    @Override
                    public void resultTrue() {
                        // Tracking, the user update and the Firebase installation update are
                        // started before the terms check, and nothing waits for them.
                        Mixpanel.trackUserMixpanel(mContext,user);
                        Emma.trackUserEmma(user);
                        mRepository.updateUser();
                        ParseSession.updateFirebaseInstallation(mContext);
                        // If the terms need accepting again, the terms screen opens and the final
                        // routing waits for onSplashResult. Otherwise the app goes straight home.
                        mRepository.needUpdateTerms(new SashidoData.ConditionCallback() {
                            @Override
                            public void resultTrue() {
                                mView.goToTerms();
                            }

                            @Override
                            public void resultFalse() {
                                mView.goToHome();
                            }

                            @Override
                            public void error() {
                                mView.showError(mContext.getString(R.string.error2));
                            }
                        });
                    }

                    @Override
                    public void resultFalse() {
                        // The message is shown first, then the session is ended. Sign-in opens
                        // only after logout succeeds, and a logout error leaves the splash showing
                        // an error.
                        mView.showError(mContext.getString(R.string.userNotActive));
                        mRepository.logOut(new SashidoData.RegularCallback() {
                            @Override
                            public void success() {
                                mView.goToSignIn();
                            }

                            @Override
                            public void error() {
                                mView.showError(mContext.getString(R.string.error2));
                            }
                        });
                    }

                    @Override
                    public void error() {
                        mView.showError(mContext.getString(R.string.error2));
                    }
                });
            }

            @Override
            public void error() {
                // Any failure to read the current user, including no one being logged in, is
                // treated as signed out and goes to sign-in.
                mView.goToSignIn();
            }
        });
    }
}
