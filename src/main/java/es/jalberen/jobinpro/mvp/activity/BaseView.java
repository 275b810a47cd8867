package es.jalberen.jobinpro.mvp.activity;

/**
 * Marker for the views of a contract; T is the presenter type that drives the view.
 */
public interface BaseView<T> {
}
