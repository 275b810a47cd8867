/*
 * Contract between the splash screen and its presenter. The View shows messages and the server
 * label and offers five navigation targets. The Presenter loads the environment, runs auto-login
 * and handles the result of the terms screen.
 */
package es.jalberen.jobinpro.splash;

import android.content.Intent;

import androidx.annotation.Nullable;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;

public interface SplashContract {

    interface View extends BaseView<SplashContract.Presenter> {
        void showError(@Nullable String mes);
        void setServer(String string);
        void goToHome();
        void goToSignIn();
        void goToMaintenance();
        void goToMinSdk();
        void goToTerms();
    }

    interface Presenter extends BasePresenter {
        void getCurrentEnvironment ();
        void startAutoLogin ();
        /**
         * data may be null. Only requestCode and resultCode decide what happens.
         */
        void onSplashResult (int requestCode, int resultCode, @Nullable Intent data);
    }
}
