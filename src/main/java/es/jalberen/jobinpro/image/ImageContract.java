/*
 * Declares the image gallery's view operations; its presenter adds nothing to the base contract.
 */
package es.jalberen.jobinpro.image;

import es.jalberen.jobinpro.mvp.activity.BasePresenter;
import es.jalberen.jobinpro.mvp.activity.BaseView;

public interface ImageContract {

    // Presenter
    interface Presenter extends BasePresenter{

    }

    /**
     * ImageActivity implements these and calls setImages before setViewPagerController.
     */
    interface View extends BaseView<Presenter>{

        void setImages();

        void setViewPagerController();

        void goBack();

    }
}
