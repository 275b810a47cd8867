/*
 * Holds the shared EMMAController that subclasses reach through getEMMAController; the no-argument
 * constructor leaves it null.
 */
package io.emma.android.controllers;

public class EMMABaseController {

    private EMMAController emmaController;

    /*package*/ EMMABaseController() {}

    /*package*/ EMMABaseController(EMMAController emmaController) {
        this.emmaController = emmaController;
    }

    protected EMMAController getEMMAController() {
        return emmaController;
    }
}
