package es.jalberen.jobinpro.mvp.activity;

/**
 * Common presenter contract: start attaches the view (and usually loads its data), dropView
 * detaches it so late callbacks find no view.
 */
public interface BasePresenter {

    void start(Object view);

    void dropView();
}
