/*
 * Splits the image-picking screen into a View, which does the Android work such as prompts,
 * intents, progress and returning the result, and a Presenter, which picks what to do and handles
 * the image.
 */
package es.jalberen.jobinpro.getImage;

import android.net.Uri;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;

import java.io.File;
import java.util.List;

public interface GetImageContract {

    interface View extends BaseView<Presenter> {

        /**
         * caso is a choice code: 10, 11 or 12.
         */
        void checkPermissions(int caso);
        void returnData(String uri);
        void launchCamera(Uri uri);
        void launchGallery();
        void showProgress();
        void hideProgress();
        void showError();

    }

    interface Presenter extends BasePresenter {
        void checkCase(int caso);
        List<String> getPermissions();
        void promptBudget();
        void getFromGallery();
        void getFromCamera();
        void getImageCamera();
        void getImageGallery(Uri uri);
        void compressImage(String uri);
        File createImageFile();
    }

}
