/*
 * Contract between the fixed-job screens and their presenter. The shared View covers progress,
 * errors and moving on, while ImagesView and SignatureView add what only one screen needs. A
 * single Presenter type serves both screens, so it casts its view to the screen-specific type
 * where it needs one.
 */
package es.jalberen.jobinpro.jobFixed;

import android.content.Intent;
import android.graphics.Bitmap;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;

import java.util.List;

public interface JobFixedContract {

    interface View extends BaseView<Presenter> {

        void showProgress();

        void hideProgress();

        void showError();

        void goToNext();
    }

    interface ImagesView extends View {

        void setImages(List<String> imagesList);

        void promptDeleteImage(int adapterPosition);

        void showImagesError();

        void goToTakePhoto();
    }

    interface SignatureView extends View {

        void showSignatureError();
    }

    interface Presenter extends BasePresenter {

        void getJobFixed(String job);

        void getNewImage();

        void promptDeleteImage(int adapterPosition);

        void deleteImage(int adapterPosition);

        void checkImagesNext();

        void checkSignatureNext(Bitmap bitmap);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
